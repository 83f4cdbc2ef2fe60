package com.heinrichreimersoftware.materialdrawer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.heinrichreimersoftware.materialdrawer.structure.DrawerItem;
import com.heinrichreimersoftware.materialdrawer.structure.DrawerProfile;

/**
 * Stand-in for the material-drawer library's DrawerFrameLayout (not served): a DrawerLayout
 * whose left drawer is a plain column of a profile header, the items and, at the bottom, the fixed
 * items. The background colour's setter keeps the obfuscated name that its caller uses.
 */
public class DrawerFrameLayout extends DrawerLayout {

    private final LinearLayout drawer;
    private final LinearLayout items;
    private final LinearLayout fixedItems;

    public DrawerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawer = new LinearLayout(context);
        drawer.setOrientation(LinearLayout.VERTICAL);
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        fixedItems = new LinearLayout(context);
        fixedItems.setOrientation(LinearLayout.VERTICAL);
        drawer.addView(items, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        drawer.addView(fixedItems);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the inflated content, so the drawer is drawn above it.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, getResources().getDisplayMetrics());
        addView(drawer, new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
    }

    /** Sets the drawer's background colour. */
    public void c0(int color) {
        drawer.setBackgroundColor(color);
    }

    /** Adds the profile, shown as a header above the items. */
    public void addProfile(DrawerProfile profile) {
        TextView title = new TextView(getContext());
        title.setText(profile.getName());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        drawer.addView(title, 0);
    }

    /** Adds an item to the list. */
    public void addItem(DrawerItem item) {
        addItemView(items, item);
    }

    /** Adds an item to the fixed list at the bottom. */
    public void addFixedItem(DrawerItem item) {
        addItemView(fixedItems, item);
    }

    private void addItemView(final LinearLayout list, final DrawerItem item) {
        final int position = list.getChildCount();
        TextView view = new TextView(getContext());
        view.setText(item.getText());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setCompoundDrawablesWithIntrinsicBounds(item.getImage(), null, null, null);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setCompoundDrawablePadding(padding);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getListener() != null) {
                    item.getListener().onClick(item, position, -1);
                }
            }
        });
        list.addView(view);
    }
}
