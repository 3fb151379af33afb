/*
 * Slides a BottomNavigationView out of sight while nested content scrolls forward and back in when
 * it scrolls back, as a CoordinatorLayout behavior. CoordinatorLayout first asks
 * onStartNestedScroll whether to follow a scroll, then hands each pre-scroll delta to
 * onNestedPreScroll, which picks hide or show from its sign.
 */
package fenranor.com.lorindaasellerapp.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomNavigationBehavior extends CoordinatorLayout.Behavior<BottomNavigationView> {

    public BottomNavigationBehavior() {
    }

    /**
     * CoordinatorLayout needs this two-argument constructor to create the behavior when a layout
     * names it in XML.
     */
    public BottomNavigationBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, BottomNavigationView child, View dependency) { // Defining dependency instance as FrameLayout
        return dependency instanceof FrameLayout;
    }
    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, BottomNavigationView child, View target, int dx, int dy, int[] consumed) {
        // Zero dy changes nothing, and consumed stays untouched, so the scrolling child still gets
        // the whole delta.
        if (dy < 0) {
            showBottomNavigationView(child);
        } else if (dy > 0) {
            hideBottomNavigationView(child);
        }
    }
    public void hideBottomNavigationView(BottomNavigationView view) { // Hide Bottom Navigation View
        // Moves the bar down by its own height, e.g. a 56px bar goes to translationY 56.
        view.animate().translationY(view.getHeight());
    }
    public void showBottomNavigationView(BottomNavigationView view) { // Show Bottom Navigation View
        view.animate().translationY(0);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, BottomNavigationView child, View directTargetChild, View target, int axes) {
        // Exact equality, so a scroll reporting both axes at once is not followed.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL; // Vertical scroll is allowed
    }
}
