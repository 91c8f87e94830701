/*
 * Extends the library recycler view so that it always starts with a vertical divider, keeps its
 * own list of the item decorations added to it, shows a default load-more footer and manages
 * swipe-to-refresh state. setOnLoadMoreListener inflates the footer and keeps its progress bar and
 * text, which onLoadMore and onLoadMoreError later update, so it must be called before either of
 * them. Refresh state is held in mIsRefresh: autoRefresh sets it together with the swipe layout,
 * and the wrapped refresh listener sets it and arms a timer that stops a refresh still running
 * after 10000 ms. Reflection reads and writes two private fields of the parent,
 * showLoadMoreItemNum and isLoadingMore.
 */
package com.bellebex.ultimatefram.view.recycleview;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 上拉加载全功能 RecyclerView
 */
public class UltimateRefreshRecyclerView extends UltimateRecyclerView {

    /**
     * Every decoration added through addItemDecoration, placed at the index given or appended;
     * created on the first add, so it is null until then.
     */
    private List<RecyclerView.ItemDecoration> mItemDecorations;
    /**
     * The decoration most recently added, whatever index it was inserted at.
     */
    private RecyclerView.ItemDecoration mCurrentItemDecoration;
    /**
     * Set by autoRefresh and by the wrapped refresh listener, and read by the timeout runnable to
     * decide whether a refresh still needs stopping.
     */
    protected boolean mIsRefresh;
    /**
     * Read only when setDefaultOnRefreshListener runs, so a change has no effect on a swipe layout
     * that is already set up.
     */
    protected boolean mRefreshEnable = true;
    private ProgressBar mFooterProBar;
    private TextView mFooterText;

    public UltimateRefreshRecyclerView(final Context context) {
        this(context, null);
    }

    public UltimateRefreshRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UltimateRefreshRecyclerView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);

    }

    @Override
    protected void initViews() {
        // The parent's setup runs first, then one vertical divider is added, so every instance
        // starts with one tracked decoration.
        super.initViews();
        addItemDividerDecoration(getContext());
    }

    @Override
    public void addItemDividerDecoration(Context context) {
        addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST));

    }

    @Override
    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        // An index of -1 selects the append branch of the two-argument overload, so the tracked
        // list keeps the same order as the parent.
        addItemDecoration(decor, -1);
    }

    @Override
    public void addItemDecoration(RecyclerView.ItemDecoration decor, int index) {
        // The parent receives the decoration before it is recorded; ArrayList.add throws for an
        // index above the tracked list's size.
        super.addItemDecoration(decor, index);
        if (mItemDecorations == null) mItemDecorations = new ArrayList<>();
        if (index < 0) {
            mItemDecorations.add(decor);
        } else {
            mItemDecorations.add(index, decor);
        }
        mCurrentItemDecoration = decor;
    }

    public RecyclerView.ItemDecoration getCurrentItemDecoration() {
        return mCurrentItemDecoration;
    }

    public List<RecyclerView.ItemDecoration> getItemDecorations() {
        return mItemDecorations;
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    public void setSelection(int position) {
        // Requires a layout manager to be set already.
        getLayoutManager().scrollToPosition(position);
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        // 添加默认footer
        View footer = LayoutInflater.from(getContext()).inflate(R.layout.lay_load_more, null);
        // These two views are kept for onLoadMore and onLoadMoreError, which use them without a
        // null check.
        mFooterProBar = (ProgressBar) footer.findViewById(R.id.pro_bar);
        mFooterText = (TextView) footer.findViewById(R.id.tv_footer);
        reenableLoadmore(footer);
        // setup onLoadMoreListener
        super.setOnLoadMoreListener(new LoadMoreListenerInner(onLoadMoreListener));
    }

    public View getLoadMoreView() {
        RecyclerView.Adapter adapter = getAdapter();
        View footerView = null;
        if (adapter != null && adapter instanceof UltimateViewAdapter) {
            // Null when there is no adapter or the adapter is not an UltimateViewAdapter.
            footerView = ((UltimateViewAdapter) adapter).getCustomLoadMoreView();
        }
        return footerView;
    }

    public void addFooterView(View footView) {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter == null || !(adapter instanceof UltimateViewAdapter)) return;
        ((UltimateViewAdapter) adapter).setCustomLoadMoreView(footView);
        // 添加假footer，即占位的
        try {
            // Writes 0 into the parent's private showLoadMoreItemNum through reflection; if the
            // field cannot be found or set, the error is only printed and the custom footer stays
            // in place.
            Field field = UltimateRecyclerView.class.getDeclaredField("showLoadMoreItemNum");
            field.setAccessible(true);
            field.setInt(this, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View getFooterView() {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter == null || !(adapter instanceof UltimateViewAdapter)) return null;
        return ((UltimateViewAdapter) getAdapter()).getCustomLoadMoreView();
    }

    public View getHeaderView() {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter == null || !(adapter instanceof UltimateViewAdapter)) return null;
        // Returns the first child of the custom header container, not the container itself.
        return ((UltimateViewAdapter) getAdapter()).getCustomHeaderView().getChildAt(0);
    }

    public void onLoadMore() {
        // The footer fields exist only after setOnLoadMoreListener has run.
        mFooterProBar.setVisibility(View.VISIBLE);
        mFooterText.setText(R.string.text_load_more);
    }

    public void onLoadMoreError(String desc) {
        // 加载错误时需要将状态还原
        try {
            Field field = UltimateRecyclerView.class.getDeclaredField("isLoadingMore");
            field.setAccessible(true);
            // The reset happens only while the parent still reports a load in progress, so a call
            // made after loading has ended leaves the footer as it is.
            boolean isLoadingMore = field.getBoolean(this);
            if (isLoadingMore) {
                field.setBoolean(this, false);
                mFooterProBar.setVisibility(View.GONE);
                // Hides the spinner and shows desc, or the no-more text when UltimateUtils.isEmpty
                // reports desc as empty.
                mFooterText.setText(UltimateUtils.isEmpty(desc) ? getResources().getString(R.string.text_no_more) : desc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adjusts the count the parent reports before passing it to the caller's listener.
     */
    private class LoadMoreListenerInner implements OnLoadMoreListener {
        private final OnLoadMoreListener mLoadMoreListener;

        public LoadMoreListenerInner(OnLoadMoreListener onLoadMoreListener) {
            this.mLoadMoreListener = onLoadMoreListener;
        }

        @Override
        public void loadMore(int itemsCount, int maxLastVisiblePosition) {
            // Worked example: itemsCount 12 gives 11, and 10 when the adapter also has a custom
            // header.
            int position = itemsCount - 1;
            RecyclerView.Adapter adapter = getAdapter();
            if (adapter instanceof UltimateViewAdapter) {
                View headerView = ((UltimateViewAdapter) adapter).getCustomHeaderView();
                if (headerView != null) {
                    position--;
                }
            }
            // A result of 0 or less means there are no data rows, so the caller is not asked to
            // load more.
            if (position > 0) {
                mLoadMoreListener.loadMore(position, maxLastVisiblePosition);
            }
        }
    }

    public void setOnItemClickListener(UltimateRecycleAdapter.OnItemClickListener mItemClickListener) {
        if (getAdapter() instanceof UltimateRecycleAdapter) {
            ((UltimateRecycleAdapter) getAdapter()).setOnItemClickListener(mItemClickListener);
        }
    }

    @Override
    public void setDefaultOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        // A null custom listener makes the overload below install this listener directly.
        setDefaultOnRefreshListener(null, listener);
    }

    public void setDefaultOnRefreshListener(OnRefreshListener listener, SwipeRefreshLayout.OnRefreshListener... listeners) {
        // 支持setter方法动态设置刷新功能
        if (this.mRefreshEnable && mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(true);
            if (defaultSwipeToDismissColors != null && defaultSwipeToDismissColors.length > 0) {
                mSwipeRefreshLayout.setColorSchemeColors(defaultSwipeToDismissColors);
            } else {
                // Falls back to the light colour array when no default colours are set.
                setDefaultSwipeToRefreshColorScheme(getResources().getIntArray(R.array.c_array_light));
            }
            // A non-null custom listener is wrapped with the timeout and the varargs are ignored;
            // otherwise the first vararg is used, or null when none is given.
            mSwipeRefreshLayout.setOnRefreshListener(listener == null ?
                    (listeners.length > 0 ? listeners[0] : null) : new MySwipeRefreshListener(listener));
        }

    }

    /**
     * Marks the view as refreshing, starts a stop timer and then calls the custom listener.
     */
    private class MySwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        private final OnRefreshListener mListener;
        /**
         * Created on the first refresh; new Handler() binds to the Looper of the thread that calls
         * onRefresh.
         */
        private Handler mTimeoutHandler;
        private final Runnable mTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Does nothing if autoRefresh(false) already ended the refresh before the delay
                // ran out.
                if (mIsRefresh) {
                    autoRefresh(false);
                }
            }
        };

        public MySwipeRefreshListener(OnRefreshListener listener) {
            this.mListener = listener;
        }

        @Override
        public void onRefresh() {
            mIsRefresh = true;
            // 10秒后若仍在刷新则自动停止
            if (mTimeoutHandler == null) mTimeoutHandler = new Handler();
            // Removing the pending runnable first means a repeated pull restarts the 10000 ms
            // countdown instead of adding a second timer.
            mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
            mTimeoutHandler.postDelayed(mTimeoutRunnable, 10000);

            if (mListener != null) {
                mListener.onRefresh();
            }
        }
    }

    public void setFloatingButtonRes(int resId) {
        // The layout is set on the view stub before showing, since a ViewStub uses it only if it
        // has not been inflated yet.
        mFloatingButtonId = resId;
        mFloatingButtonViewStub.setLayoutResource(mFloatingButtonId);
        showFloatingButtonView();
    }

    @Deprecated
    @Override
    public final void setRefreshing(boolean mRefreshing) {
        super.setRefreshing(mRefreshing);
    }

    public void autoRefresh() {
        autoRefresh(true);
    }

    public void autoRefresh(boolean isRefresh) {
        // The flag is updated even when the swipe layout is null.
        mIsRefresh = isRefresh;
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(isRefresh);
        }
    }

    public boolean isRefreshEnable() {
        return mRefreshEnable;
    }

    public void setRefreshEnable(boolean mRefreshEnable) {
        // Takes effect only at the next setDefaultOnRefreshListener call.
        this.mRefreshEnable = mRefreshEnable;
    }

    public boolean isRefresh() {
        return mIsRefresh;
    }

}
