/*
 * Wraps a pull-to-refresh PtrFrameLayout with fixed settings, a MaterialHeader and a list of
 * refresh listeners. The constructor's init applies the settings, then the header, then the
 * handler. The handler allows a pull only while refresh is enabled and the content is at its top;
 * onRefreshBegin then arms a timeout, and onRefresh sets isRefresh and calls each listener in the
 * order they were added. Callers end the refresh with onRefreshComplete, which clears isRefresh
 * and closes the header; the timeout calls it too if nobody else does.
 */
package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.bellebex.ultimatefram.R;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CompatPtrFrame extends PtrFrameLayout {

    /**
     * refresh listeners
     */
    private final List<OnRefreshListener> mRefreshList = new ArrayList<>();


    private boolean isRefresh;

    /**
     * refresh enable
     */
    private boolean mRefreshEnable;

    private final Runnable mRefreshTimeout = new Runnable() {
        @Override
        public void run() {
            onRefreshComplete();
        }
    };

    public CompatPtrFrame(Context context) {
        this(context, null);
    }

    public CompatPtrFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompatPtrFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setPtrFrameBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
        initFrameSet();
        buildHeaderView();
        prepareRefreshHandler();
        disableWhenHorizontalMove(true);
        try {
            // The library keeps this field private, so it is set by reflection to the device's
            // scaled touch slop; if the lookup or write fails, the stack trace is printed and the
            // library's value stays.
            Field mPagingTouchSlop = PtrFrameLayout.class.getDeclaredField("mPagingTouchSlop");
            mPagingTouchSlop.setAccessible(true);
            mPagingTouchSlop.setInt(this, ViewConfiguration.get(getContext()).getScaledTouchSlop());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置BaseSetting参数
     */
    private void initFrameSet() {
        setPullToRefresh(false);
        setKeepHeaderWhenRefresh(true);
        // A resistance of 3.1 moves the header about a third of the finger distance, and a ratio
        // of 1.2 means the header must be pulled to 1.2 times its own height before release starts
        // a refresh.
        setResistance(3.1f);
        setRatioOfHeaderHeightToRefresh(1.2f);
        setDurationToClose(200);
        setDurationToCloseHeader(1000);
        setLoadingMinTime(100);
    }

    /**
     * header view
     */
    private void buildHeaderView(){
        MaterialHeader mHeaderView = new MaterialHeader(getContext());
        mHeaderView.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        // The header needs the frame reference, and it is registered as a UI handler so it
        // receives pull-position updates for its animation.
        mHeaderView.setPtrFrameLayout(this);
        int[] colors = getResources().getIntArray(R.array.c_array_light);
        mHeaderView.setColorSchemeColors(colors);
        addPtrUIHandler(mHeaderView);
        setHeaderView(mHeaderView);
    }

    private void prepareRefreshHandler(){
        setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return mRefreshEnable && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Closes the refresh 10000 ms after it begins, whether or not a listener called
                // onRefreshComplete. A new refresh restarts the timeout.
                frame.removeCallbacks(mRefreshTimeout);
                frame.postDelayed(mRefreshTimeout, 10000);
                onRefresh();
            }
        });
    }

    @Deprecated
    public void setOnRefreshListener(OnRefreshListener listener){
        addOnRefreshListener(listener);
    }

    /**
     * A null listener is ignored; the same listener added twice is kept twice and called twice.
     * Adding any listener switches refresh on.
     */
    public void addOnRefreshListener(OnRefreshListener listener){
        if (listener != null){
            mRefreshList.add(listener);
            setRefreshEnable(true);
        }
    }

    protected void onRefresh(){
        isRefresh = true;
        for (OnRefreshListener listener : mRefreshList) {
            listener.onRefresh();
        }
    }

    public void onRefreshComplete(){
        isRefresh = false;
        refreshComplete();
    }

    public void setRefreshEnable(boolean refreshEnable){
        mRefreshEnable = refreshEnable;
    }

    public void setPtrFrameBackgroundColor(int color){
        setBackgroundColor(color);
    }


    public boolean isRefreshEnable() {
        return mRefreshEnable;
    }

    public boolean isRefresh(){
        return isRefresh;
    }
}
