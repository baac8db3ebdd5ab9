/*
 * Caches child views by id in a SparseArray stored as the root view's tag, so repeated lookups on
 * the same root skip findViewById. The root's tag must be unset or already this array, because any
 * other tag type fails the cast. Ids that are not found are not cached.
 */
package com.dormetor.buy.today50off.util;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View root, int id) {

        SparseArray<View> viewHolder = (SparseArray<View>) root.getTag();

        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            root.setTag(viewHolder);
        }

        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = root.findViewById(id);

            if (childView != null) {
                viewHolder.put(id, childView);
            }
        }

        return (T) childView;
    }

}
