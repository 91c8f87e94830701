/*
 * Sets up a refreshable RecyclerView from the lay_material_recyclerview layout, where a
 * CompatPtrFrame container handles pull-to-refresh in place of a SwipeRefreshLayout. initViews
 * wires the list's padding, floating button, empty stub and a default vertical divider. Every
 * refresh call goes to mPtrFrameLayout, and mIsRefresh records whether a refresh is running: this
 * view registers itself as a refresh listener to set it true, and onRefreshComplete clears it. The
 * scrollbar style is read by reflection from a private field of UltimateRecyclerView.
 */
package com.bellebex.ultimatefram.view.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.CompatPtrFrame;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;
import com.marshalchen.ultimaterecyclerview.ui.floatingactionbutton.FloatingActionButton;

import java.lang.reflect.Field;

public class UltimateMaterialRecyclerView extends UltimateRefreshRecyclerView implements OnRefreshListener {

    private CompatPtrFrame mPtrFrameLayout;
    /**
     * These two values are compared against the reflected mScrollbarsStyle in setScrollbars.
     */
    private final int SCROLLBARS_VERTICAL = 1;
    private final int SCROLLBARS_HORIZONTAL = 2;

    public UltimateMaterialRecyclerView(Context context) {
        super(context);
    }

    public UltimateMaterialRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UltimateMaterialRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout directly to this view.
        View parent = inflater.inflate(R.layout.lay_material_recyclerview, this);
        mPtrFrameLayout = (CompatPtrFrame) findViewById(R.id.store_house_ptr_frame);
        mRecyclerView = (RecyclerView) parent.findViewById(R.id.ultimate_list);

        setScrollbars();
        // mSwipeRefreshLayout is cleared because the refresh gesture is handled by
        // mPtrFrameLayout.
        mSwipeRefreshLayout = null;

        if (mRecyclerView != null) {
            mRecyclerView.setClipToPadding(mClipToPadding);
            // -1.1f is the value meaning no uniform padding was given, in which case the four
            // per-side values are used.
            if (mPadding != -1.1f) {
                mRecyclerView.setPadding(mPadding, mPadding, mPadding, mPadding);
            } else {
                mRecyclerView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
            }
        }

        defaultFloatingActionButton = (FloatingActionButton) parent.findViewById(R.id.defaultFloatingActionButton);

        setDefaultScrollListener();

        mEmpty = (ViewStub) parent.findViewById(R.id.emptyview);
        mFloatingButtonViewStub = (ViewStub) parent.findViewById(R.id.floatingActionViewStub);
        // The layout ids are set before any inflation. The empty view is inflated only for a
        // non-zero mEmptyId, and the GONE on the stub then passes to the inflated view, so it
        // starts hidden.
        mEmpty.setLayoutResource(mEmptyId);
        mFloatingButtonViewStub.setLayoutResource(mFloatingButtonId);
        if (mEmptyId != 0) {
            mEmptyView = mEmpty.inflate();
        }
        mEmpty.setVisibility(GONE);

        // 默认竖直滚动
        addItemDecoration(new DividerItemDecoration(getContext(), 1));
    }

    @Override
    protected void setScrollbars() {
        try {
            // 通过反射读取父类私有的滚动条样式
            Field mScrollbarsStyleMID = UltimateRecyclerView.class.getDeclaredField("mScrollbarsStyle");
            mScrollbarsStyleMID.setAccessible(true);
            int style = mScrollbarsStyleMID.getInt(this);
            switch (style) {
                case SCROLLBARS_VERTICAL:
                    mRecyclerView.setVerticalScrollBarEnabled(true);
                    break;
                case SCROLLBARS_HORIZONTAL:
                    mRecyclerView.setHorizontalScrollBarEnabled(true);
                    break;
                default:
                    //ignore other values
                    break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The caller's listener is added first and this view second, and this view's onRefresh sets
     * mIsRefresh. Each call adds both again.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        mPtrFrameLayout.addOnRefreshListener(listener);
        mPtrFrameLayout.addOnRefreshListener(this);
    }

    public void onRefreshComplete() {
        // The flag is cleared before the frame is told to close its refresh header.
        mIsRefresh = false;
        mPtrFrameLayout.onRefreshComplete();
    }

    @Override
    public void autoRefresh() {
        // Calling this with no argument is the same as autoRefresh(true).
        autoRefresh(true);
    }

    @Override
    public void autoRefresh(boolean atOnce) {
        mPtrFrameLayout.autoRefresh(atOnce);
    }

    @Override
    public void setRefreshEnable(boolean refreshable) {
        // Both the base class and the frame get the flag, so each one's refresh state stays in
        // step.
        super.setRefreshEnable(refreshable);
        mPtrFrameLayout.setRefreshEnable(refreshable);
    }

    @Override
    public void onRefresh() {
        mIsRefresh = true;
    }
}
