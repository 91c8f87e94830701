/*
 * Wraps a HeaderListView inside the pull-to-refresh container and remembers the most recently
 * added header and footer views. The constructor builds the list through the overridable
 * buildStickyHeaderListView and adds it as a child at full width and wrapped height. Every
 * forwarding method relies on mLv having been set during construction. The empty view is placed
 * beside this container in its parent rather than inside it.
 */
package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import widget.header.HeaderListAdapter;
import widget.header.HeaderListView;

/**
 * Puts the list inside the CompatPtrFrame container and forwards the adapter, header/footer, empty
 * view and click listener calls to it.
 */
public class ReloadStickyHeaderListView extends CompatPtrFrame {

    private HeaderListView mLv;
    /**
     * Only the last view passed to addHeaderView is kept, and removeHeaderView does not change
     * this reference; the footer field works the same way.
     */
    private View mCurrentHeaderView;
    private View mCurrentFooterView;

    public ReloadStickyHeaderListView(Context context) {
        this(context, null);
    }

    public ReloadStickyHeaderListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReloadStickyHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mLv = buildStickyHeaderListView();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLv.setLayoutParams(lp);

        addView(mLv);
    }

    /**
     * This is called from the constructor, so an override runs before the subclass's own field
     * initializers have been applied.
     */
    protected HeaderListView buildStickyHeaderListView() {
        return new HeaderListView(getContext());
    }

    public void setAdapter(HeaderListAdapter adapter) {
        mLv.setAdapter(adapter);
    }

    public HeaderListView getStickyHeaderListView() {
        return mLv;
    }

    public void addHeaderView(View headerView) {
        mCurrentHeaderView = headerView;
        mLv.addHeaderView(headerView);
    }

    public void addFooterView(View footerView) {
        mCurrentFooterView = footerView;
        mLv.addFooterView(footerView);
    }

    public void removeHeaderView(View headerView) {
        mLv.removeHeaderView(headerView);
    }

    public void removeFooterView(View footerView) {
        mLv.removeFooterView(footerView);
    }

    public View getEmptyView() {
        return mLv.getEmptyView();
    }

    public void setEmptyView(int layoutId) {
        LayoutInflater lf = LayoutInflater.from(getContext());
        // Inflating with this view as root but attachToRoot false gives the view layout params of
        // this container's type without adding it here; setEmptyView then replaces those params.
        View emptyView = lf.inflate(layoutId, this, false);
        setEmptyView(emptyView);
    }

    public void setEmptyView(View emptyView) {
        // This view must already be attached to a ViewGroup parent. The empty view copies this
        // container's layout params so that it takes the same kind of slot in that parent.
        ViewGroup parent = (ViewGroup) getParent();
        emptyView.setLayoutParams(getLayoutParams());
        parent.addView(emptyView);
        mLv.setEmptyView(emptyView);
    }

    public View getListHeaderView() {
        return this.mCurrentHeaderView;
    }

    public View getListFooterView() {
        return this.mCurrentFooterView;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mLv.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mLv.setOnItemLongClickListener(listener);
    }

    public void setOnHeaderClickListener(HeaderListView.OnHeaderClickListener headerClickListener){
        mLv.setOnHeaderClickListener(headerClickListener);
    }
}
