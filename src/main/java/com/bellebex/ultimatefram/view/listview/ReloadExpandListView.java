/*
 * Uses an ExpandableListView as the list inside ReloadAbsListView, so only expandable adapters are
 * accepted, and the group and child styling calls forward to it.
 */
package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

public class ReloadExpandListView extends ReloadListView {

    /**
     * Assigned in buildAbsListView during superclass construction; because the field has no
     * initializer, that value is not overwritten when this class's own initialization runs.
     */
    private ExpandableListView mLv;

    public ReloadExpandListView(Context context) {
        this(context, null);
    }

    public ReloadExpandListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReloadExpandListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected AbsListView buildAbsListView() {
        mLv = new ExpandableListView(getContext());
        return mLv;
    }

    public void setGroupIndicator(Drawable drawable){
        mLv.setGroupIndicator(drawable);
    }

    public void setChildDivider(Drawable drawable){
        mLv.setChildDivider(drawable);
    }

    public void setAdapter(ExpandableListAdapter adapter){
        mLv.setAdapter(adapter);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The plain list-adapter path is closed; callers must pass an ExpandableListAdapter to the
        // other overload.
        throw new UnsupportedOperationException("please set ExpandableListAdapter");
    }


    @Override
    public ExpandableListView getAbsListView() {
        return mLv;
    }
}
