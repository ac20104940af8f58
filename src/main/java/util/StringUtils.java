package util;

import android.widget.EditText;

public class StringUtils {
    // the trimmed text of an input, "" when it has none
    public static String getText(EditText input) {
        return input.getText() == null ? "" : input.getText().toString().trim();
    }
}
