package unnamed;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/** Scales a loaded image to the given size; a size of 0 keeps the image as it is. */
public class ResizeTransformation implements Transformation {

    private final int width;
    private final int height;

    public ResizeTransformation(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (width <= 0 || height <= 0) {
            return source;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        if (scaled != source) {
            source.recycle();
        }
        return scaled;
    }

    @Override
    public String key() {
        return "resize-" + width + "x" + height;
    }
}
