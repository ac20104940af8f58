package h3;

public class Feature {
    public String title = "";
}
