/*
 * Extends NestedScrollingParent with versions of the accept, start, pre-scroll, scroll and stop
 * callbacks that take an extra int type. Implementers get the type alongside the usual child,
 * target, axes and delta values.
 */
package unnamed;

import android.view.View;

import androidx.core.view.NestedScrollingParent;

public interface NestedScrollingParentCallbacks extends NestedScrollingParent {

    void onNestedScrollAccepted(
            View child,
            View target,
            int axes,
            int type);

    void onStopNestedScroll(View target, int type);

    void onNestedPreScroll(
            View target,
            int dx,
            int dy,
            int[] consumed,
            int type);

    void onNestedScroll(
            View target,
            int dxConsumed,
            int dyConsumed,
            int dxUnconsumed,
            int dyUnconsumed,
            int type);

    boolean onStartNestedScroll(
            View child,
            View target,
            int axes,
            int type);
}
