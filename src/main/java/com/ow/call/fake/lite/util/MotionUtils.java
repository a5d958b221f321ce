/*
 * Hit-testing helpers that map touch coordinates to ListView positions and child views, and test
 * whether a point falls inside a view's bounds.
 */
package com.ow.call.fake.lite.util;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class MotionUtils {
    public static View getListItemView(ListView listView, MotionEvent e1) {
        int x = (int) e1.getX();
        int y = (int) e1.getY();
        int motionPosition = listView.pointToPosition(x, y);
        // Children exist only for visible rows, so the child index is the position minus the first
        // visible position. Position 12 with first visible 10 gives child 2. A miss
        // (INVALID_POSITION, -1) gives a negative index, for which getChildAt returns null.
        return listView.getChildAt(motionPosition - listView.getFirstVisiblePosition());
    }
    public static View getListItemView(ListView listView, int position) {
        return listView.getChildAt(position - listView.getFirstVisiblePosition());
    }

    public static int getListItemPosition(ListView listView, MotionEvent e1) {
        int x = (int) e1.getX();
        int y = (int) e1.getY();
        return listView.pointToPosition(x, y);
    }

    public static boolean isInRectArea(int x, int y, View view) {
        if (view == null) {
            return false;
        }
        Rect r = new Rect();
        // getHitRect is in the parent's coordinates, so x and y must be relative to the view's
        // parent.
        view.getHitRect(r);
        return r.contains(x, y);
    }

    public static boolean isInRectArea(MotionEvent ev, View view) {
        if (view == null || ev == null) {
            return false;
        }
        // Event coordinates are relative to the view that received the event, so this test holds
        // only when that view is the parent of view.
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        Rect r = new Rect();
        view.getHitRect(r);
        return r.contains(x, y);
    }
}
