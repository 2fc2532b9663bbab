package com.teltano.loochadroid.utils;

import android.view.View;

public class ViewUtils {

    private static final String TAG = ViewUtils.class.getSimpleName();

    /**
     * Is this point within the child's frame?
     *
     * @return Whether hte point is with in the child's frame.
     */
    public static boolean isPointInView(final View child, final int x, final int y) {
        // Coordinates are in the parent's space; right and bottom edges are exclusive.
        return (child != null) && (x >= child.getLeft()) && (x < child.getRight())
                && (y >= child.getTop()) && (y < child.getBottom());
    }


    public static boolean isPointInViewOnScreen(View view, int x, int y) {
        boolean retval = false;
        if (view != null) {

            // Get the location of the view on the screen.
            int[] location = new int[2];
            // Compares against screen coordinates, so x and y must be raw screen positions such as
            // MotionEvent.getRawX.
            view.getLocationOnScreen(location);

            // If the point is in the view, return true.
            int left = location[0];
            int right = location[0] + view.getWidth();
            int top = location[1];
            int bottom = location[1] + view.getHeight();
            retval = (x >= left) && (x < right) && (y >= top) && (y < bottom);
        }
        return retval;
    }
}
