/*
 * Draws a stroked three-bar icon that morphs into an arrow as progress moves from 0 to 1. The
 * constructor reads colour, stroke, gap, spin, size and bar lengths from the theme's
 * DrawerArrowToggle style, and most setters store a new value and invalidate only when it differs.
 * draw rebuilds one Path each frame by interpolating bar lengths, head angle and offsets with lerp
 * at the current progress. It then translates the canvas and, depending on direction, spin and
 * flipped, rotates it before stroking.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.R;
import androidx.core.graphics.drawable.DrawableCompat;

public class DrawerArrowDrawable extends Drawable {

    private static final float ARROW_ANGLE = (float) Math.toRadians(45);
    private final Paint paint = new Paint();
    private final Path path = new Path();
    private final int size;
    private float startSize;
    private float arrowSize;
    private float endSize;
    private float gap;
    private float progress;
    /**
     * Half the stroke width times cos 45 degrees; a width of 4 gives about 1.41.
     */
    private float arrowOffset;
    private boolean spin;

    private boolean flipped = false;
    // 0: never reversed, 1: always reversed, 2: reversed in RTL, 3: reversed in LTR
    private int direction = 2;

    public DrawerArrowDrawable(Context context) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setAntiAlias(true);

        // Unset attributes read as 0, or as true for spinBars.
        TypedArray typedArray =
                context
                        .getTheme()
                        .obtainStyledAttributes(
                                null, R.styleable.DrawerArrowToggle, R.attr.drawerArrowStyle, R.style.Base_Widget_AppCompat_DrawerArrowToggle);
        setColor(typedArray.getColor(R.styleable.DrawerArrowToggle_color, 0));
        setStrokeWidth(typedArray.getDimension(R.styleable.DrawerArrowToggle_thickness, 0));
        setSpin(typedArray.getBoolean(R.styleable.DrawerArrowToggle_spinBars, true));
        setGap(
                Math.round(typedArray.getDimension(R.styleable.DrawerArrowToggle_gapBetweenBars, 0)));
        size = typedArray.getDimensionPixelSize(R.styleable.DrawerArrowToggle_drawableSize, 0);
        startSize = Math.round(typedArray.getDimension(R.styleable.DrawerArrowToggle_barLength, 0));
        arrowSize = Math.round(typedArray.getDimension(R.styleable.DrawerArrowToggle_arrowHeadLength, 0));

        // Unlike the other lengths, the shaft length is not rounded.
        endSize = typedArray.getDimension(R.styleable.DrawerArrowToggle_arrowShaftLength, 0);
        typedArray.recycle();
    }

    /**
     * t of 0 gives a and t of 1 gives b; lerp(10, 20, 0.25) is 12.5. t is not clamped.
     */
    private static float lerp(float a, float b, float t) {
        return a + t * (b - a);
    }

    public void setStrokeWidth(float width) {
        if (paint.getStrokeWidth() != width) {
            paint.setStrokeWidth(width);
            arrowOffset = (float) ((width / 2f) * Math.cos(ARROW_ANGLE));
            invalidateSelf();
        }
    }

    public void setColor(int color) {
        if (color != paint.getColor()) {
            paint.setColor(color);
            invalidateSelf();
        }
    }

    public void setGap(float gap) {
        if (gap != this.gap) {
            this.gap = gap;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        boolean reverse;
        // Any value other than 0, 1 or 3 takes the right-to-left test.
        switch (direction) {
            case 0:
                reverse = false;
                break;
            case 1:
                reverse = true;
                break;
            case 3:
                reverse =
                        DrawableCompat.getLayoutDirection(this)
                                == View.LAYOUT_DIRECTION_LTR;
                break;
            default:
                reverse =
                        DrawableCompat.getLayoutDirection(this)
                                == View.LAYOUT_DIRECTION_RTL;
                break;
        }
        // Diagonal of a square with side arrowSize: an arrowSize of 6 gives about 8.49.
        float arrowHeadBarLength = (float) Math.sqrt(arrowSize * arrowSize * 2);
        float headBarLength = lerp(startSize, arrowHeadBarLength, progress);
        float shaftLength = lerp(startSize, endSize, progress);
        // Rounded, and cut from both ends of the shaft.
        float shaftCut = Math.round(lerp(0, arrowOffset, progress));
        float headAngle = lerp(0, ARROW_ANGLE, progress);
        // Not reversed, the rotation runs from -180 to 0 degrees; reversed, it runs from 0 to 180.
        float canvasRotation = lerp(reverse ? 0 : -180, reverse ? 180 : 0, progress);

        // At progress 1 with a length of 8.49 this gives (6, 6); at 0 it is (headBarLength, 0), a
        // flat bar.
        float rightLineX = Math.round(headBarLength * Math.cos(headAngle));
        float rightLineY = Math.round(headBarLength * Math.sin(headAngle));

        path.rewind();
        // Start at the center
        float strokeWidth = paint.getStrokeWidth();
        float verticalGap = gap + strokeWidth;
        // A gap of 3 and a stroke of 2 give 5 at progress 0, falling to minus arrowOffset at 1.
        float topBottomBarOffset = lerp(verticalGap, -arrowOffset, progress);
        float leftEdge = -shaftLength / 2.0f;
        path.moveTo(leftEdge + shaftCut, 0.0f);
        path.rLineTo(shaftLength - shaftCut * 2, 0.0f);
        path.moveTo(leftEdge, topBottomBarOffset);
        path.rLineTo(rightLineX, rightLineY);
        path.moveTo(leftEdge, -topBottomBarOffset);
        path.rLineTo(rightLineX, -rightLineY);

        path.close();

        // restore undoes the translation and rotation before any later drawing on this canvas.
        canvas.save();
        // Half the height left after three strokes and two gaps, truncated to an even value:
        // height 24, stroke 2 and gap 3 give (24 - 6 - 6) / 4 = 3, doubled to 6, so centerY is 12.
        float topSpace = (int) ((bounds.height() - 3 * strokeWidth - 2 * gap) / 4) * 2;
        float centerY = topSpace + (strokeWidth * 1.5f + gap);
        canvas.translate(bounds.centerX(), centerY);
        // With spin, the rotation is negated when exactly one of flipped and reverse is true.
        if (spin) {
            canvas.rotate(canvasRotation * ((flipped ^ reverse) ? -1 : 1));
        } else if (reverse) {
            canvas.rotate(180f);
        }
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * Not clamped; draw uses the value directly as the lerp factor.
     */
    public void setProgress(float progress) {
        if (this.progress != progress) {
            this.progress =
                    progress;
            invalidateSelf();
        }
    }

    public void setSpin(boolean spin) {
        if (this.spin != spin) {
            this.spin = spin;
            invalidateSelf();
        }
    }

    public void setFlipped(boolean flipped) {
        if (this.flipped != flipped) {
            this.flipped =
                    flipped;
            invalidateSelf();
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        if (alpha != paint.getAlpha()) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    /**
     * Unlike the other setters, this invalidates even when the filter is unchanged.
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }
}
