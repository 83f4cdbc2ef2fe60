package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the material-drawer library's drawer item (not served), under the obfuscated
 * name and method names that the app calls: an image, a text and a click listener.
 */
public class aj {

    public interface a {
        void a(aj item, int position, int subPosition);
    }

    private Drawable image;
    private String text;
    private a listener;

    /** Sets the image. */
    public aj o(Drawable image) {
        this.image = image;
        return this;
    }

    /** Sets the text. */
    public aj t(String text) {
        this.text = text;
        return this;
    }

    /** Sets the click listener. */
    public aj s(a listener) {
        this.listener = listener;
        return this;
    }

    public Drawable getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public a getListener() {
        return listener;
    }
}
