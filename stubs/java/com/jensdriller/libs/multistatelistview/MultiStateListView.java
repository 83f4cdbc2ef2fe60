// Stand-in for the jensdriller MultiStateListView library (not served): a ListView with an empty,
// an error and a loading state view; l() shows the empty state, m() the error state and n() the
// loading state. The state view stands in for the list while the adapter has no rows.
package com.jensdriller.libs.multistatelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MultiStateListView extends ListView {

    private final View emptyView;
    private final View errorView;
    private final View loadingView;

    public MultiStateListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyView = text(context, "Nothing to show");
        errorView = text(context, "Something went wrong");
        loadingView = new ProgressBar(context);
    }

    private static View text(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        return view;
    }

    /** Shows the empty state. */
    public void showEmptyView() {
        show(emptyView);
    }

    /** Shows the error state. */
    public void showErrorView() {
        show(errorView);
    }

    /** Shows the loading state. */
    public void showLoadingView() {
        show(loadingView);
    }

    private void show(View state) {
        if (state.getParent() == null && getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            parent.addView(state, parent.indexOfChild(this), new ViewGroup.LayoutParams(getLayoutParams()));
        }
        for (View view : new View[] {emptyView, errorView, loadingView}) {
            view.setVisibility(GONE);
        }
        setEmptyView(state);
    }
}
