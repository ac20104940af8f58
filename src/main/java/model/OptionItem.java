package model;

/**
 * One choice of an option chip group.
 */
public class OptionItem {
    public String title = "";
    public boolean selected = false;
}
