/*
 * Places a material recycler view, inflated from a layout, under a letter side bar pinned to the
 * right and centred vertically. Touching a letter scrolls the list to the first item whose
 * SIDE_KEY value, after UltimateUtils.matchA_Z, starts with that letter. This works only when the
 * adapter is an UltimateRecycleAdapter whose items are Maps; any other adapter leaves the list
 * where it is. Letters, colour and size are passed on to the side bar.
 */
package com.bellebex.ultimatefram.view.recycleview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 带字母侧边栏的 RecyclerView
 */
public class UltimateSideMaterialRecyclerView extends RelativeLayout implements SideBar.OnTouchingLetterChangedListener {
    private UltimateMaterialRecyclerView mUltimateRecycler;
    private SideBar mSideBar;

    public UltimateSideMaterialRecyclerView(Context context) {
        this(context, null);
    }

    public UltimateSideMaterialRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UltimateSideMaterialRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both constructors that reach the parent call init, so the child views are built however
        // the view is created.
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UltimateSideMaterialRecyclerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.lay_simple_material_ultimate_recycle_view, this);
        // The inflated layout must contain ultimate_recycler_view of this type.
        mUltimateRecycler = (UltimateMaterialRecyclerView) findViewById(R.id.ultimate_recycler_view);
        mSideBar = new SideBar(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        mSideBar.setLayoutParams(params);
        // Added after the inflated layout, so the side bar is drawn above the list.
        addView(mSideBar);
        mSideBar.setOnTouchingLetterChangedListener(this);
    }

    @Override
    public void onTouchingLetterChanged(String param) {
        //该字母首次出现的位置
        int index = getPositionForSection(param.charAt(0));
        // -1 means no item matched or the adapter is of another type.
        if (index != -1) {
            mUltimateRecycler.getLayoutManager().scrollToPosition(index);
        }
    }

    public static final String SIDE_KEY = "ultimate_side";

    /**
     * Scans the data in order and returns the first data index that matches; with items starting
     * A, B, B and section 'B' the result is 1.
     */
    public int getPositionForSection(int section) {
        int result = -1;
        RecyclerView.Adapter adapter = mUltimateRecycler.getAdapter();
        if (adapter instanceof UltimateRecycleAdapter) {
            List dataList = ((UltimateRecycleAdapter) adapter).getAdapterData();
            for (int i = 0; i < dataList.size(); i++) {
                // Each item must be a Map, and matchA_Z must return a value whose string is not
                // empty, since charAt(0) is read from it.
                Map map = (Map)dataList.get(i);
                Object side = map.get(SIDE_KEY);
                side = UltimateUtils.matchA_Z(side);
                String sortStr = side.toString();
                char firstChar = sortStr.charAt(0);
                if (firstChar == section) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    public void addLetter(char letter) {
        mSideBar.addLetter(letter);
    }

    public void addLetter(List<Character> letters) {
        mSideBar.addLetter(letters);
    }

    public void setLetterColor(int color) {
        mSideBar.setLetterColor(color);
    }

    public void setLetterSize(float size) {
        mSideBar.setLetterSize(size);
    }
}
