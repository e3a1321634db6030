/*
 * Serves items by position and leaves building each item's View to subclasses; the count is zero
 * when no list was given.
 */
package com.renrano.communityuser.view;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class FlowAdapter<T> {

    private List<T> mList;

    public FlowAdapter(List<T> list) {
        this.mList = list;
    }

    public FlowAdapter(T[] ts) {
        // Copies the array, so later edits to the array are not seen.
        mList = new ArrayList<T>(Arrays.asList(ts));
    }

    public FlowAdapter() {
    }

    public T getItem(int position) {
        return mList.get(position);
    }

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    abstract public View getView(int position);

}
