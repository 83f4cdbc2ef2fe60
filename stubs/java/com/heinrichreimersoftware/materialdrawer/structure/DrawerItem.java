package com.heinrichreimersoftware.materialdrawer.structure;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the material-drawer library's drawer item (not served): an image, a text and a
 * click listener.
 */
public class DrawerItem {

    public interface OnItemClickListener {
        void onClick(DrawerItem item, int position, int subPosition);
    }

    private Drawable image;
    private String text;
    private OnItemClickListener listener;

    /** Sets the image. */
    public DrawerItem setImage(Drawable image) {
        this.image = image;
        return this;
    }

    /** Sets the text. */
    public DrawerItem setTextPrimary(String text) {
        this.text = text;
        return this;
    }

    /** Sets the click listener. */
    public DrawerItem setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public Drawable getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public OnItemClickListener getListener() {
        return listener;
    }
}
