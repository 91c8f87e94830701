/*
 * Adds a scrolling list to the pull-to-refresh frame, along with load-more at the end of the list,
 * a parallax header and fan-out of scroll events. A subclass supplies the AbsListView through
 * buildAbsListView, which the constructor calls before initReloadAbsListView. This view registers
 * itself as the list's OnScrollListener and, after its own handling, forwards each scroll event to
 * the listeners in mOnScrollListener. onScroll records the last visible position and the total
 * count. When the list then stops at its end, onScrollStateChanged shows a footer and calls the
 * load-more listener, and the caller answers with onLoadMoreComplete or onLoadMoreError.
 */
package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.gridview.HeaderGridView;

import java.util.ArrayList;
import java.util.List;

public abstract class ReloadAbsListView extends CompatPtrFrame implements OnScrollListener {

    private final List<OnScrollListener> mOnScrollListener = new ArrayList<>();

    /**
     * loadMore utils
     */
    private View mLoadMoreView;
    private ProgressBar proBar;
    private TextView tvFooter;
    private String loadMore,noMoreData;
    private boolean isError;

    /**
     * loadMore param, default disable loadMore
     */
    private boolean mIsLoading, mLoadMoreEnable;
    /**
     * mLastVisibleItem is one past the last visible position, so it equals mTotalItemCount exactly
     * when the last item is on screen.
     */
    private int mLastVisibleItem;
    private int mTotalItemCount;
    private ReloadAbsListView.OnLoadMoreListener mLoadListener;

    private AbsListView mALv;
    private View mALvHeaderView, mALvFooterView;
    private boolean mIsHeaderParallaxScroll;

    public ReloadAbsListView(Context context) {
        this(context, null);
    }

    public ReloadAbsListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReloadAbsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        initReloadAbsListView(attrs, defStyleAttr);
    }

    private void init(){
        mALv = buildAbsListView();
        ViewGroup.LayoutParams alvLp = new ViewGroup.LayoutParams(-1, -1);
        mALv.setLayoutParams(alvLp);
        setAbsListViewBackgroundColor(Color.WHITE);
        addView(mALv);
    }

    public void setAdapter(ListAdapter adapter){
        mALv.setAdapter(adapter);
    }

    public ListAdapter getAdapter(){
        return mALv.getAdapter();
    }

    public void setEmptyView(@LayoutRes int emptyViewRes){
        View emptyView = LayoutInflater.from(getContext()).inflate(emptyViewRes, this, false);
        setEmptyView(emptyView);
    }

    /**
     * This view must already be attached to a parent ViewGroup. The empty view copies this view's
     * layout params and is added to that parent as a sibling, and the list then shows or hides it
     * according to its adapter.
     */
    public void setEmptyView(View v){
        ViewGroup parent = (ViewGroup) getParent();
        v.setLayoutParams(getLayoutParams());
        parent.addView(v);
        mALv.setEmptyView(v);
    }

    public View getEmptyView(){
        return mALv.getEmptyView();
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        mALv.setVerticalScrollBarEnabled(enabled);
    }

    @Override
    public void setScrollBarStyle(int style){
        mALv.setScrollBarStyle(style);
    }

    public void addOnScrollListener(OnScrollListener onScrollListener){
        // The first added listener installs this view as the list's scroll listener; later ones
        // only join the list. Passing this view itself only installs it and never stores it, so
        // forwarding cannot call back into itself. The argument must not be null, since equals is
        // called on it.
        if (UltimateUtils.isListEmpty(mOnScrollListener)){
            mALv.setOnScrollListener(this);
        }
        if (!onScrollListener.equals(this)){
            mOnScrollListener.add(onScrollListener);
        }
    }

    public void setAbsListViewBackgroundColor(int color){
        mALv.setBackgroundColor(color);
    }


    @SuppressWarnings("unchecked")
    public <ALV extends AbsListView> ALV getAbsListView(){
        return (ALV) mALv;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        mALv.setOnItemClickListener(listener);
    }
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener){
        mALv.setOnItemLongClickListener(listener);
    }

    public void addHeaderView(View v){
        if (mALv instanceof ListView){
            ListView lv = (ListView) mALv;
            // Only the last added header is kept, and that is the one the parallax effect moves.
            mALvHeaderView = v;
            lv.addHeaderView(v);
        } else if(mALv instanceof HeaderGridView){
            HeaderGridView hlv = (HeaderGridView) mALv;
            mALvHeaderView = v;
            hlv.addHeaderView(v);
        }else {
            UltimateLogger.d(mALv.getClass().getSimpleName() + " not support to add header.");
        }
    }

    public void addParallaxView(View v){
        addHeaderView(v);
        addOnScrollListener(this);
        mIsHeaderParallaxScroll = true;
    }

    public void addFooterView(View v){
        if (mALv instanceof ListView){
            ListView lv = (ListView) mALv;
            mALvFooterView = v;
            lv.addFooterView(v);
        }else {
            UltimateLogger.d(mALv.getClass().getSimpleName() + " not support to add footer.");
        }
    }

    public void removeHeaderView(View v){
        if (mALv instanceof ListView){
            ((ListView) mALv).removeHeaderView(v);
        }
    }

    public void removeFooterView(View v){
        if (mALv instanceof ListView){
            ((ListView) mALv).removeFooterView(v);
        }
    }

    protected abstract AbsListView buildAbsListView();

    protected abstract void initReloadAbsListView(AttributeSet attrs, int defStyleAttr);

    public View getAbsFooterView(){
        return mALvFooterView;
    }

    public View getAbsHeaderView(){
        return mALvHeaderView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // For example, with positions 15 to 19 visible out of 20, mLastVisibleItem is 20 and
        // matches the total, so once scrolling stops a load starts, unless one is already running
        // or a pull refresh is in progress.
        if (mLoadMoreEnable && mTotalItemCount == mLastVisibleItem
                && scrollState == OnScrollListener.SCROLL_STATE_IDLE
                && !mIsLoading && !isRefresh()) {
            if (mLoadListener != null) {
                addLoadMoreView();
                proBar.setVisibility(View.VISIBLE);
                tvFooter.setText(loadMore == null ? (loadMore = getContext().getString(R.string.text_load_more)) : loadMore);
                mIsLoading = true;
                isError = false;
                mLoadListener.onLoadMore();
                // mIsLoading stays true until onLoadMoreComplete or onLoadMoreError, so no second
                // load starts before then. The footer is taken down 10 seconds later unless an
                // error has been reported in the meantime.
                postRemoveLoadMoreView();
            }
        }
        for (OnScrollListener listener : mOnScrollListener) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mLastVisibleItem = firstVisibleItem + visibleItemCount;
        mTotalItemCount = totalItemCount;
        //header parallax scroll, default false
        if (mALvHeaderView != null && mIsHeaderParallaxScroll && firstVisibleItem == 0){
            int scrollY = getScrollY(view);
            scrollHeader(scrollY);
        }
        for (OnScrollListener listener : mOnScrollListener) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private int getScrollY(AbsListView view){
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        }
        // Once the list is scrolled, the first child's top is zero or negative, so negating it
        // gives the distance scrolled past it; with no children the offset is 0.
        return -(c.getTop());
    }

    private void scrollHeader(int scrollY){
        // With a scroll of 90 and a header 60 high, headerY is max(-90, -60) = -60 and the final
        // translation is 60 / 3 = 20. The header therefore moves down by a third of the scroll,
        // capped at a third of its height.
        float headerY = Math.max(-scrollY, -mALvHeaderView.getHeight());
        mALvHeaderView.setTranslationY(headerY);
        mALvHeaderView.setTranslationY(-headerY / 3);
    }

    /**
     * call onLoadMoreError
     */
    public void onLoadMoreError(){
        // Ignored while load-more is disabled. On error the footer stays with the no-more text and
        // no spinner, and mIsLoading is cleared so the next idle stop at the end tries again.
        if (mLoadMoreEnable){
            isError = true;
            mIsLoading = false;
            dispatchLoadError();
        }
    }

    /**
     * add loadMore, default disable
     */
    private void addLoadMoreView(){
        if (mALv instanceof ListView){
            // After a failed load the footer is still there, so it is taken off before it is added.
            ((ListView) mALv).removeFooterView(mLoadMoreView);
            ((ListView) mALv).addFooterView(mLoadMoreView);
        }else {
            UltimateLogger.d(mALv.getClass().getSimpleName() + " not support to add loadMore view.");
        }
    }

    private void postRemoveLoadMoreView(){
        final long time = 10000;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                removeLoadMore();
            }
        }, time);
    }

    private void removeLoadMore() {
        // After an error the footer keeps showing the error text until the next load attempt
        // replaces it.
        if (!isError){
            if (mALv instanceof ListView) {
                ((ListView) mALv).removeFooterView(mLoadMoreView);
            }
        }
    }

    /**
     * set load more enable,default is disable
     */
    public void setLoadMoreEnable(boolean isEnable){
        mLoadMoreEnable = isEnable;
    }

    /**
     * set load more listener
     */
    public void setOnLoadMoreListener(ReloadAbsListView.OnLoadMoreListener listener){
        //default enable loadMore
        setLoadMoreEnable(true);
        mLoadListener = listener;
        // Reaching the end of the list is seen through this view's scroll callbacks.
        addOnScrollListener(this);
        // The footer and its text and progress views exist only after this call, and the load-more
        // paths that use them assume it has run.
        mLoadMoreView = LayoutInflater.from(getContext()).inflate(R.layout.lay_load_more, this, false);
        tvFooter = (TextView) mLoadMoreView.findViewById(R.id.tv_footer);
        proBar = (ProgressBar) mLoadMoreView.findViewById(R.id.pro_bar);
    }

    private void dispatchLoadError(){
        proBar.setVisibility(View.GONE);
        // Both footer strings are read from resources on first use and then cached in their
        // fields.
        tvFooter.setText(noMoreData == null ? (noMoreData = getContext().getString(R.string.text_no_more)) : noMoreData);
    }

    public void onLoadMoreComplete(){
        mIsLoading = false;
        removeLoadMore();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
