/*
 * Holds what one image load needs: uri, cache key, target size, scale types, downloader,
 * downloader extra and decoding options. The constructor takes the scale type and downloader extra
 * from DisplayImageOptions. It copies that object's decoding options field by field into a new
 * BitmapFactory.Options, so later changes to the options passed in do not reach this load. The
 * getters return the stored values; getDecodingOptions hands out that copy itself.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class ImageLoadingInfo {

    private final String uri;
    private final String cacheKey;
    private final ImageSize targetSize;
    private final ImageScaleType scaleType;
    private final ViewScaleType viewScaleType;
    private final ImageDownloader downloader;
    private final Object extraForDownloader;
    private final BitmapFactory.Options decodingOptions;

    public ImageLoadingInfo(String uri, String cacheKey, ImageSize targetSize,
                            ViewScaleType viewScaleType, ImageDownloader downloader, DisplayImageOptions options) {
        this.uri = uri;
        this.cacheKey = cacheKey;
        this.targetSize = targetSize;
        this.scaleType = options.getImageScaleType();
        this.viewScaleType = viewScaleType;
        this.downloader = downloader;
        this.extraForDownloader = options.getExtraForDownloader();
        this.decodingOptions = new BitmapFactory.Options();
        // getDecodingOptions must not return null, since copyOptions reads its fields directly.
        copyOptions(options.getDecodingOptions(), this.decodingOptions);
    }

    /**
     * Fields not listed here keep their BitmapFactory.Options defaults.
     */
    private void copyOptions(BitmapFactory.Options original, BitmapFactory.Options clone) {
        clone.inDensity = original.inDensity;
        clone.inDither = original.inDither;
        clone.inInputShareable = original.inInputShareable;
        clone.inJustDecodeBounds = original.inJustDecodeBounds;
        clone.inPreferredConfig = original.inPreferredConfig;
        clone.inPurgeable = original.inPurgeable;
        clone.inSampleSize = original.inSampleSize;
        clone.inScaled = original.inScaled;
        clone.inScreenDensity = original.inScreenDensity;
        clone.inTargetDensity = original.inTargetDensity;
        // The temp storage array is shared by reference, not duplicated.
        clone.inTempStorage = original.inTempStorage;

        // Newer fields are copied only on API 10 and on API 11 or later. They go through
        // TargetApi-annotated methods so that the field access stays behind the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) copyApi10Options(original, clone);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) copyApi11Options(original, clone);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    private void copyApi10Options(BitmapFactory.Options original, BitmapFactory.Options clone) {
        clone.inPreferQualityOverSpeed = original.inPreferQualityOverSpeed;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void copyApi11Options(BitmapFactory.Options original, BitmapFactory.Options clone) {
        // The reuse bitmap is shared by reference, so both options objects point at the same one.
        clone.inBitmap = original.inBitmap;
        clone.inMutable = original.inMutable;
    }

    /**
     * Returns the internal copy, so any change a caller makes affects this load.
     */
    public BitmapFactory.Options getDecodingOptions() {
        return decodingOptions;
    }

    public ImageDownloader getDownloader() {
        return downloader;
    }

    public Object getExtraForDownloader() {
        return extraForDownloader;
    }

    public String getUri() {
        return uri;
    }

    public ImageScaleType getScaleType() {
        return scaleType;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public ImageSize getTargetSize() {
        return targetSize;
    }

    public ViewScaleType getViewScaleType() {
        return viewScaleType;
    }
}
