package drawertext;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.StringRes;

/**
 * A text of the side menu (an item's name, a badge), given either as a string or as a string
 * resource; the resource is read when the text is shown.
 */
public class ArticleItem {

    private final String text;
    private final int textRes;

    public ArticleItem(String text) {
        this.text = text;
        this.textRes = -1;
    }

    public ArticleItem(@StringRes int textRes) {
        this.text = null;
        this.textRes = textRes;
    }

    public String getText() {
        return text;
    }

    /**
     * The string resource of this text, -1 for a text given as a string.
     */
    public int getTextRes() {
        return textRes;
    }

    /**
     * The text to show: the string, else the resource's string, else null.
     */
    public String getText(Context context) {
        if (text != null) {
            return text;
        }
        if (textRes != -1) {
            return context.getString(textRes);
        }
        return null;
    }

    public void applyTo(TextView textView) {
        textView.setText(getText(textView.getContext()));
    }

    @Override
    public String toString() {
        return text != null ? text : String.valueOf(textRes);
    }
}
