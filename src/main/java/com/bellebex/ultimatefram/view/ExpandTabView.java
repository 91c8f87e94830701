/*
 * Builds a horizontal bar of equal-width toggle tabs, each of which opens a full-screen drop-down
 * popup holding one to three side-by-side list columns for drilling through nested data. Checking
 * a tab unchecks the others, stores its id in mExpandIndex and, unless the tab click listener
 * takes the click, shows that tab's popup; unchecking closes it. Each popup is built once per tab
 * id from mExpandItemRes and mExpandData and cached in mExpandPopupMap. Items are maps whose
 * DATA_RELEVANCE entry holds the list for the next column, and picking an item without children
 * closes the popup and reports the picked path. Layouts and data must be supplied before a tab is
 * first shown.
 */
package com.bellebex.ultimatefram.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.listview.adapter.SingleChooseAdapter;
import com.bellebex.ultimatefram.view.pupupwindow.UltimatePopupWindow;
import com.bellebex.ultimatefram.view.textview.ToggleTextView;
import com.bellebex.ultimatefram.view.textview.TypefaceTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A navigation bar，which hold tab
 *
 */
public class ExpandTabView extends LinearLayout implements ToggleTextView.OnCheckedChangeListener {
    /* Simple resolve data belong relevance HashMap<String, Object> key constant */
    public static final String DATA_RELEVANCE = "relevance";

    /* expand size */
    private float mTextSize = 50;
    /* expand color */
    private int mTextColor = Color.GRAY;
    /* default status color state list */
    private ColorStateList mTextColorStateList;

    /**
     * Tabs in the order they were added; setTabText and getTabText index this list, and the
     * checked-state helpers walk all of it.
     */
    private List<ToggleTextView> mToggleTv;//tab ToggleTextView

    /**
     * Popups keyed by tab id; show creates one on first use, and dismiss ignores ids that have
     * none yet.
     */
    private Map<Integer, ExpandPopupWindow> mExpandPopupMap;//popupwindow

    /**
     * When its onExpandTabClick returns true, the checked tab does not open its popup.
     */
    private OnTabClickListener mTabClickListener;//Tab click listener
    /**
     * Called for every bound list row, with the column index and the current tab id.
     */
    private OnExpandRecyclerDataChangeObserver mExpandDataChangeObserver;//PopupWindow listView data observer
    /**
     * Receives the picked path once an item without children is chosen.
     */
    private OnExpandListSelectListener mExpandListSelectListener;// PopupWindow listView data item click callback

    /**
     * Id of the tab whose checked state changed last; popups read it to pick their item layouts
     * and to label callbacks, so it must match the popup being built or shown.
     */
    private int mExpandIndex = -1;//default no value(like navigation index)
    /**
     * Indexed by tab id; each entry holds one layout id per column, left to right, with one to
     * three entries.
     */
    private int[][] mExpandItemRes;//expand data item res id
    /**
     * Indexed by tab id; each entry is the top-level item list shown in that tab's first column.
     */
    private List[] mExpandData;// expand data

    //display parry line between the expand list views
    private boolean mExpandParryVisibility = true;
    //display parry line after each navigation tab
    private boolean mNavigationParryVisibility = true;

    public ExpandTabView(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end in init, so the tab list and popup cache exist before any addTab call.
     */
    public ExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Lays tabs out in a row and creates the empty tab list and popup cache; the lint suppression
     * covers the Integer-keyed HashMap.
     */
    @SuppressLint("UseSparseArrays")
    private void init() {
        this.mExpandPopupMap = new HashMap<>();
        setOrientation(LinearLayout.HORIZONTAL);
        mToggleTv = new ArrayList<>();
    }

    /**
     * Set tab size
     *
     * @param size default 50
     */
    public void setTabTextSize(float size) {
        // Read only by addTab, so it affects tabs added after the call and leaves existing tabs
        // unchanged.
        this.mTextSize = size;
    }

    /**
     * Set default tab color
     *
     * @param color
     */
    public void setTabTextColor(int color) {
        // Used by addTab only when no color state list is set; tabs already added keep their
        // color.
        this.mTextColor = color;
    }

    /**
     * Set default tab color state list
     *
     * @param cl
     */
    public void setTabTextColorStateList(ColorStateList cl) {
        // Takes precedence over the plain color, again only for tabs added afterwards.
        this.mTextColorStateList = cl;
    }

    /**
     * Appends one tab per string in list order, so ids continue from the tabs already present.
     */
    public void addTab(ArrayList<String> values) {
        for (int index = 0; index < values.size(); index++) {
            addTab(values.get(index));
        }
    }

    /**
     * Appends at the end; getChildCount includes any parry lines, which addTab relies on when it
     * derives the tab id.
     */
    public void addTab(String value) {
        addTab(value, getChildCount());
    }

    public void addTab(int resId) {
        addTab(resId, getChildCount());
    }

    /**
     * Resolves the string resource and inserts it exactly like the String overload.
     */
    public void addTab(int resId, int location) {
        String temp = getResources().getString(resId);
        addTab(temp, location);
    }

    /**
     * Add tab,the tab typeface use ultimateIconfont
     *
     * @param value
     * @param location
     */
    public void addTab(String value, int location) {
        Context con = getContext();
        ToggleTextView ttv = new ToggleTextView(con);
        ttv.setTypefacePath("ultimateIconfont/iconfont.ttf");
        // Zero width with weight 1 makes every tab share the bar's width equally.
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        ttv.setLayoutParams(lp);
        ttv.setTextSize(mTextSize);
        ttv.setGravity(Gravity.CENTER);
        ttv.setText(value);
        ttv.update();
        if (mTextColorStateList != null)
            ttv.setTextColor(mTextColorStateList);
        else
            ttv.setTextColor(mTextColor);

        addView(ttv, location);
        // The parry line is appended at the end of the row, not beside location, so the id derived
        // below holds only when tabs are added at the end.
        if (mNavigationParryVisibility) {
            /* navigation parry line */
            View parry = new View(con);
            // One dp wide and full height, inset 8dp from the top and bottom.
            LayoutParams parryLp = new LayoutParams((int) ScreenInfo.dip2Px(1), LayoutParams.MATCH_PARENT);
            parryLp.setMargins(0, (int) ScreenInfo.dip2Px(8), 0, (int) ScreenInfo.dip2Px(8));
            parry.setLayoutParams(parryLp);
            parry.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
            addView(parry);
        }
        // The id is the tab's ordinal among tabs: with parries each earlier tab left two children,
        // so appending a third tab gives location 4 and id 2; without them location already is the
        // ordinal. This id indexes mExpandData, mExpandItemRes and mExpandPopupMap.
        int realId;
        if (location == 0)
            realId = 0;
        else {
            if (mNavigationParryVisibility)
                realId = location / 2;
            else
                realId = location;
        }
        ttv.setId(realId);
        // The bar itself reacts to the tab's checked changes through onCheckedChanged.
        ttv.setOnCheckedChangeListener(this);
        mToggleTv.add(ttv);
    }

    public void setTabText(String value, int location) {
        // Locations at or past the tab count are ignored; both the on and off texts are replaced
        // so the label is the same in either state.
        if (location < mToggleTv.size()) {
            ToggleTextView ttv = mToggleTv.get(location);
            ttv.setTextOff(value);
            ttv.setTextOn(value);
            ttv.update();
        }
    }

    public String getTabText(int location) {
        // Returns null when location is past the last tab or the tab has no text.
        if (location < mToggleTv.size()) {
            ToggleTextView ttv = mToggleTv.get(location);
            if (ttv.getText() != null)
                return mToggleTv.get(location).getText().toString();
        }
        return null;
    }

    /**
     * Compares ids, not references, so any tab sharing except's id also stays checked.
     */
    private void defaultStatusExcept(ToggleTextView except) {
        for (ToggleTextView ttv : mToggleTv) {
            if (except.getId() != ttv.getId())
                ttv.setChecked(false);
        }
    }

    /**
     * Unchecks every tab; the popup calls this when it closes to reset the whole bar.
     */
    private void defaultStatus() {
        for (ToggleTextView ttv : mToggleTv) {
            ttv.setChecked(false);
        }
    }

    @Override
    public void onCheckedChanged(ToggleTextView view, boolean isCheck) {
        int id = view.getId();
        // Other tabs are unchecked first so that at most one tab stays checked.
        defaultStatusExcept(view);
        // Set before show because the popup reads mExpandIndex when it builds its columns and
        // binds rows.
        mExpandIndex = id;
        if (view.isChecked()) {
            // A true return means the caller handles the click: no popup is shown, although the
            // tab stays checked.
            if (mTabClickListener != null && mTabClickListener.onExpandTabClick(id)) {
                // if true ,the click event not responsible to expandtabview,This handed to the outside
            } else {
                show(mExpandIndex);
            }
        } else {
            // Unchecking a tab closes its popup if one was built.
            dismiss(id);
        }
    }

    /**
     * Tab click listener
     *
     */
    public interface OnTabClickListener {
        /**
         * Return true to take over the click and keep the popup closed.
         */
        boolean onExpandTabClick(int index);
    }

    public void setOnTabClickListener(OnTabClickListener tabClickListener) {
        this.mTabClickListener = tabClickListener;
    }

    /**
     * PopupWindow expand data change observer, Obtain ListView data item
     * view,check item,set other OnClickListener etc.
     * 
     */
    public interface OnExpandRecyclerDataChangeObserver {
        /**
         * data is the row's item map, listIndex the column from 0 to 2 and tabIndex the tab id.
         */
        void onChange(Object data, Holder holder, int position,
                      int listIndex, int tabIndex);
    }

    public void setOnExpandDataChangeObserver(
            OnExpandRecyclerDataChangeObserver changeObserver) {
        this.mExpandDataChangeObserver = changeObserver;
    }

    /**
     * Popupwindow listView data item selected, return the selected data
     * 
     */
    public interface OnExpandListSelectListener {
        /**
         * data holds the item maps picked along the path; index is the tab id.
         */
        void onSelect(List<Object> data, int index);
    }

    public void setOnExpandListSelectListener(OnExpandListSelectListener selectListener) {
        this.mExpandListSelectListener = selectListener;
    }

    /**
     * Expand PopupWindow, up to 3 linked list panels
     * 
     */
    private class ExpandPopupWindow extends UltimatePopupWindow implements View.OnClickListener {
        /**
         * Top-level list for column 0, given once by show when the popup is created.
         */
        private List mData;
        /**
         * Layout id per column for this popup's tab; its length is the column count.
         */
        private int[] mItemRes;
        /**
         * Columns left to right, in the same order as mItemRes.
         */
        private List<ListView> mLvList;
        /**
         * Item maps picked along the current path, from the first column onward.
         */
        private List<Object> mSelectData;
        /**
         * Maps a column index to the last position picked in it; showAsDropDown uses it to restore
         * the next column.
         */
        private Map<Integer, Integer> mSelectPosition;

        public ExpandPopupWindow(Context context, int width, int height, boolean focusable) {
            super(context, width, height, focusable);
        }

        @SuppressLint("UseSparseArrays")
        @Override
        protected void initView() {
            // Takes the layouts of the tab in mExpandIndex, which must already hold this popup's
            // tab id. A null data array or layout array throws, more than three columns throw, and
            // an empty array leaves the popup without content.
            this.mItemRes = mExpandItemRes[mExpandIndex];
            if (mExpandData == null || mItemRes == null)
                throw new NullPointerException("The expand data or expand item is null");
            if (mItemRes.length > 3)
                throw new IllegalArgumentException("The biggest support 3 groups linked data");
            if (mItemRes.length <= 0 || mItemRes.length > 3)
                return;
            mLvList = new ArrayList<>();//save list views
            mSelectData = new ArrayList<>();// save selected data
            mSelectPosition = new HashMap<>();// save selected position of each list
            Context context = getContext();
            LinearLayout centerLl = new LinearLayout(context);
            centerLl.setOrientation(LinearLayout.VERTICAL);
            LinearLayout horizontalListLl = new LinearLayout(context);
            horizontalListLl.setOrientation(LinearLayout.HORIZONTAL);
            // Builds one equal-width column per layout id; the first two get fixed backgrounds and
            // a third keeps the default.
            for (int index = 0; index < mItemRes.length; index++) {
                ListView lv = new ListView(context);
                lv.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                lv.setVerticalScrollBarEnabled(false); // then hidden the scroll bar
                horizontalListLl.addView(lv);
                switch (index) {
                    case 0:
                        lv.setBackgroundColor(Color.WHITE);
                        break;
                    case 1:
                        lv.setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
                        break;
                }
                /* display parry line */
                if (index != mItemRes.length - 1 && mExpandParryVisibility) {
                    /* navigation parry line */
                    View parry = new View(context);
                    // Vertical one-dp divider between columns, skipped after the last column.
                    ViewGroup.LayoutParams parryLp = new ViewGroup.LayoutParams((int) ScreenInfo.dip2Px(1),LayoutParams.MATCH_PARENT);
                    parry.setLayoutParams(parryLp);
                    parry.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
                    horizontalListLl.addView(parry);
                }
                /* add list view to linked list */
                mLvList.add(lv);
            }
            // Stacks a top divider, the row of columns, a bottom divider and a close button whose
            // click dismisses the popup.
            View headerParry = new View(context);
            ViewGroup.LayoutParams hpLp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,(int) ScreenInfo.dip2Px(1));
            headerParry.setLayoutParams(hpLp);
            headerParry.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
            centerLl.addView(headerParry);
            centerLl.addView(horizontalListLl);
            View divider = new View(context);
            ViewGroup.LayoutParams pLp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,(int) ScreenInfo.dip2Px(1));
            divider.setLayoutParams(pLp);
            divider.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
            centerLl.addView(divider);
            TypefaceTextView close = new TypefaceTextView(context);
            close.setTypefacePath("ultimateIconfont/iconfont.ttf");
            close.setText(R.string.xe641);
            close.setTextColor(getResources().getColor(R.color.c_676767));
            close.setPadding(0, (int) ScreenInfo.dip2Px(3), 0,(int) ScreenInfo.dip2Px(3));
            close.setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams cLp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            close.setLayoutParams(cLp);
            close.setOnClickListener(this);
            close.setBackgroundColor(Color.WHITE);
            centerLl.addView(close);
            // The container is made focusable so it can receive key events for the key listener
            // set on it.
            centerLl.setOnKeyListener(this);
            centerLl.setFocusable(true);
            centerLl.setFocusableInTouchMode(true);
            setContentView(centerLl);
        }

        @Override
        protected void initEvent() {
            /* events are set in initView */
        }

        @Override
        public void onClick(View v) {
            dismiss();
        }

        @Override
        public void onDismiss() {
            // After the popup closes, every tab in the bar is unchecked.
            super.onDismiss();
            defaultStatus();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void showAsDropDown(View parent) {
            // Shows the window first, then sizes the column row and fills each column.
            super.showAsDropDown(parent);
            if (mLvList != null && mLvList.size() > 0) {
                ListView lv = mLvList.get(0);
                // More than 10 top-level items caps the column row at 200dp; with 10 or fewer it
                // wraps its content.
                if (mData.size() > 10)
                    ((ViewGroup) lv.getParent()).setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) ScreenInfo.dip2Px(200)));
                else
                    ((ViewGroup) lv.getParent()).setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
                // Columns are filled left to right, so column index-1 already has its adapter when
                // column index reads the item picked in it.
                for (int index = 0; index < mLvList.size(); index++) {
                    if (index == 0)
                        setListAdapter(index, mData);
                    else {
                        // A pick stored for the previous column restores that item's children in
                        // this column.
                        if (mSelectPosition.containsKey(index - 1)) {
                            int position = mSelectPosition.get(index - 1);
                            setListAdapter(index, (List<Object>) ((Map<String, Object>) mLvList.get(index - 1).getItemAtPosition(position)).get(DATA_RELEVANCE));
                        } else {
                            // With no stored selection, the column shows the list reached by
                            // following the first item at each level from the top.
                            int batch = 0;
                            // For column 2 relevance is 1: obj starts as the children of mData's
                            // item 0, and one loop step moves it to the children of that list's
                            // item 0.
                            int relevance = index-1;
                            List<Object> obj = (List<Object>) ((Map<String, Object>) mData.get(0)).get(DATA_RELEVANCE);
                            while (batch < relevance) {
                                batch++;
                                obj = (List<Object>) ((Map<String, Object>) obj.get(0)).get(DATA_RELEVANCE);
                            }
                            setListAdapter(index, obj);
                        }
                    }
                }
            }
        }

        /**
         * Expand ListView set data
         * 
         */
        public void setData(List data) {
            this.mData = data;
        }

        /**
         * Set the corresponding ListView data adapter
         * 
         * @param dataIndex
         *            :The corresponding expand list on the left-to-right order
         *            to start
         * @param data
         *            :Need to add/set a data
         */
        protected void setListAdapter(int dataIndex, List data) {
            // The click listener is replaced on every call so that it carries this column's index.
            ListView lv = mLvList.get(dataIndex);
            lv.setOnItemClickListener(new ExpandRelevanceItemClickListener(dataIndex));
            // Reuses the column's adapter by swapping its data; only the first fill creates an
            // adapter with this column's layout.
            if (lv.getAdapter() != null)
                ((ExpandListAdapter) lv.getAdapter()).resetData(data);
            else {
                ExpandListAdapter mListAdapter = new ExpandListAdapter(getContext(), new ArrayList<>(), mItemRes[dataIndex], dataIndex);
                mListAdapter.addAllDatum(data);
                lv.setAdapter(mListAdapter);
            }
        }

        /**
         * PopupWindow relevance data ListView adapter
         * 
         */
        private class ExpandListAdapter extends SingleChooseAdapter {
            /**
             * Column index passed on to the observer.
             */
            private final int mIndex;

            public ExpandListAdapter(Context context, List data, int resId, int index) {
                super(context, data, resId);
                this.mIndex = index;
            }

            /**
             * The picked row gets the light grey background and the rest a zero color, after which
             * the observer may bind the row further.
             */
            @Override
            public void convert(Object data, Holder holder, int position, boolean isCheck) {
                /* default data item background color */
                if (isCheck)
                    holder.setBackgroundColor(holder.getContentView(), getResources().getColor(R.color.c_f5f5f5));
                else
                    holder.setBackgroundColor(holder.getContentView(), 0);
                if (mExpandDataChangeObserver != null)
                    mExpandDataChangeObserver.onChange(data, holder, position,
                            mIndex, mExpandIndex);
            }

        }

        /**
         * Related to the behavior sequence list view click
         * 
         */
        private class ExpandRelevanceItemClickListener implements AdapterView.OnItemClickListener {
            /**
             * Column this listener serves.
             */
            private final int mIndex;

            public ExpandRelevanceItemClickListener(int index) {
                this.mIndex = index;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                /* get data(relevance type item) */
                Map<String, Object> temp = (Map<String, Object>) parent
                        .getItemAtPosition(position);
                /* select item position data */
                ((ExpandListAdapter) parent.getAdapter()).chooseItem(position);
                /* select back end to clear select data, new data exchange, return to a data */
                if (mIndex == 0)
                    mSelectData.clear();
                // Only a click in the first column clears the path, so each pick in a deeper
                // column is appended to what was recorded since then.
                mSelectPosition.put(mIndex,position);
                mSelectData.add(temp);
                // An item with a non-empty child list fills the next column and keeps the popup
                // open; any other item ends the pick, closes the popup and reports the path with
                // the tab id.
                if (temp.containsKey(DATA_RELEVANCE)
                        && !UltimateUtils.isListEmpty((List) temp.get(DATA_RELEVANCE))) {
                    setListAdapter(mIndex + 1, (List) temp.get(DATA_RELEVANCE));
                } else {
                    dismiss();
                    if (mExpandListSelectListener != null)
                        /* return dat by back end */
                        mExpandListSelectListener.onSelect(mSelectData,
                                mExpandIndex);
                }
            }
        }

    }

    /**
     * Set whether the parry line after each navigation tab is displayed
     * 
     */
    public void setNavigationParryVisible(boolean cons) {
        // Read by addTab both for drawing and for deriving tab ids, so set it before adding tabs;
        // mixing settings breaks the location/2 id mapping.
        this.mNavigationParryVisibility = cons;
    }

    /**
     * expand popupwindow display
     * 
     */
    public void show(int index) {
        // Builds each tab's popup once, full screen and focusable, with that tab's data at that
        // moment.
        if (mExpandPopupMap.get(index) == null) {
            ExpandPopupWindow epw = new ExpandPopupWindow(getContext(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
            epw.setAnimationStyle(R.style.TransTopAnim);
            epw.setColorBackGroundDrawable("#000000", 76);
            epw.setData(mExpandData[index]);
            mExpandPopupMap.put(index, epw);
        }
        // Opens the popup below this bar.
        mExpandPopupMap.get(index).showAsDropDown(this);
    }

    /**
     * expand popupwindow close
     * 
     */
    public void dismiss(int index) {
        // Does nothing for a tab whose popup was never shown.
        if (mExpandPopupMap.get(index) != null)
            mExpandPopupMap.get(index).dismiss();
    }

    /**
     * Set the expand data item resource id, one array per tab, each array
     * supports at most 3 items
     * 
     * some sample data
     * setExpandItemRes({R.layout.item1},{R.layout.item2},{R.layout.item3});
     */
    public void setExpandItemRes(int[]... list) {
        // Indexed by tab id; must be set before any tab's popup is first built.
        this.mExpandItemRes = list;
    }

    /**
     * Set the expand data, one list per tab
     * 
     * some sample data setExpandData(list1,list2,list3);
     */
    public void setExpandData(List... list) {
        // Indexed by tab id; must be set before any tab's popup is first built.
        this.mExpandData = list;
    }

    /**
     * Get expand data
     * 
     * @return
     */
    public List[] getExpandData() {
        return this.mExpandData;
    }

    /**
     * Replace the expand data of one tab
     * 
     * @param index
     *            :expand data array index
     * @param obj
     */
    public void updateData(int index, List obj) {
        // The popup takes this entry only when show first builds it, so a popup already cached
        // keeps its earlier list.
        mExpandData[index] = obj;
    }

}
