/*
 * Builds a horizontal two-pane widget: a fixed-width RecyclerView menu on the left, a blank
 * spacer, and a HeaderListView content list that fills the rest. Callers install each pane's
 * adapter with a listener that binds its rows, and both panes read the same linkage type and
 * selected menu position. In Linkage mode, tapping a menu row scrolls the content to the index
 * stored under LINKAGE_CONTENT_SIZE, and each sticky header change moves the menu to the
 * LINKAGE_MENU_POSITION stored in that content row. In RL mode, tapping a menu row appends the
 * list stored under KEY_LINKAGE_CONTENT to the content. setLinkageType must come before
 * setContentLinkageAdapter, because the sticky header hook is chosen there.
 */
package com.bellebex.ultimatefram.view.recycleview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;

import widget.header.HeaderListAdapter;
import widget.header.HeaderListView;

import java.util.List;
import java.util.Map;

/**
 * 一个可联动的 RecyclerView listview
 */
public class LinkageRecyclerView extends LinearLayout {

    /**
     * 标记Item在Menu中的位置
     */
    public static final String LINKAGE_MENU_POSITION = "linkage_menu";
    /**
     * 标记Item在ContentListView中的第一个子项在listview中的位置
     */
    public static final String LINKAGE_CONTENT_SIZE = "linkage_content";
    /**
     * 只限RLLinkage 类型使用的键值  标记该Menu 子项 中的数据对象集合
     */
    public static final String KEY_LINKAGE_CONTENT = "key_linkage_content";
    /**
     * Kept from the constructor and used to build the child views in initView and both adapters.
     */
    private final Context mContext;

    public enum LinkageType {
        // RL 联动
        RL,
        // 内容 listview 滚动联动
        Linkage;
    }

    private RecyclerView mMenuListView;
    private HeaderListView mContentListView;
    private MenuAdapter mMenuAdapter;
    /**
     * Read when the content adapter is installed, on every menu click and on every getHeaderId
     * call, so a change part way through affects those paths at different times.
     */
    private LinkageType mLinkageType = LinkageType.Linkage;
    private ContentLinkageAdapter mContentLinkageAdapter;
    private OnContentLinkageDataChangeListener mContentLinkageDataChangeListener;
    private OnMenuDataChangeListener mMenuDataChangeListener;
    private UltimateRecycleAdapter.OnItemClickListener mMenuItemClickListener;
    /**
     * Set to the old selection just before it changes, so scrollMenuTo can rebind the row that
     * loses its highlight.
     */
    private int mMenuPreviousPosition;
    /**
     * Starts at 0, so the first menu row is highlighted on first bind. MenuAdapter.convert
     * compares each bound position against it.
     */
    private int mMenuSelectPosition;
    /**
     * Resource id given as the background of the selected menu row; every other row gets
     * transparent.
     */
    private int mSelectMenuDrawable = android.R.color.white;

    public LinkageRecyclerView(Context context) {
        this(context, null);
    }

    public LinkageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        mMenuListView = new RecyclerView(mContext);
        // The menu is 105dp wide and full height; its rows get a 0.5dp divider in c_c9c9c9.
        mMenuListView.setLayoutParams(new LayoutParams((int) ScreenInfo.dip2Px(105), LayoutParams.MATCH_PARENT));
        mMenuListView.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
        mMenuListView.addItemDecoration(new UltimateItemDecoration(getContext(), LinearLayout.VERTICAL, 0.5f, getResources().getColor(R.color.c_c9c9c9)));
        mMenuListView.setLayoutManager(new LinearLayoutManager(mContext));

        // A 10dp gap between the two lists; no content or background is set on it.
        View viewShade = new View(mContext);
        viewShade.setLayoutParams(new LayoutParams((int) ScreenInfo.dip2Px(10), LayoutParams.MATCH_PARENT));

        mContentListView = new HeaderListView(mContext);
        // Zero width with weight 1 gives the content list whatever width remains after the menu
        // and the spacer.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        params.topMargin = (int) ScreenInfo.dip2Px(6);
        mContentListView.setLayoutParams(params);

        // The order of addView sets the left-to-right order of the three children.
        addView(mMenuListView);
        addView(viewShade);
        addView(mContentListView);
    }

    /**
     * 设置Menu Adapter
     *
     * @param layoutId 布局文件资源Id
     * @param data     数据集合
     * @param listener Data change Listener
     */
    public void setMenuAdapter(int layoutId, List<Map<String, Object>> data, OnMenuDataChangeListener listener) {
        // With a null listener no adapter is created and mMenuAdapter stays as it was, so the
        // notify and insert methods that use it require an earlier successful call.
        if (listener == null) {
            UltimateLogger.d("Linkage menu listener is null");
            return;
        }
        this.mMenuDataChangeListener = listener;
        mMenuAdapter = new MenuAdapter(mContext, data, layoutId);
        mMenuListView.setAdapter(mMenuAdapter);
        // The internal MenuItemClickListener handles the linkage first, then forwards to any
        // listener set through setOnMenuItemClickListener.
        mMenuAdapter.setOnItemClickListener(new MenuItemClickListener());
    }

    /**
     * 设置联动内容Adapter
     *
     * @param contentLayoutId 联动内容 布局文件资源id
     * @param contentData     联动内容 数据源
     * @param headerLayoutId  联动内容 Header 布局资源Id
     * @param listener        Data Change Listener
     */
    public void setContentLinkageAdapter(int contentLayoutId, List<Map<String, Object>> contentData, int headerLayoutId, OnContentLinkageDataChangeListener listener) {
        if (listener == null) {
            UltimateLogger.d("Linkage content listener is null");
            return;
        }
        this.mContentLinkageDataChangeListener = listener;
        // headerLayoutId is the layout inflated for the sticky headers, and contentLayoutId is the
        // layout for ordinary rows.
        mContentLinkageAdapter = new ContentLinkageAdapter(mContext, contentData, contentLayoutId, headerLayoutId);
        mContentListView.setAdapter(mContentLinkageAdapter);
        // The sticky header hook is attached only if the type is Linkage at this moment; a later
        // setLinkageType call neither adds nor removes it.
        if (mLinkageType == LinkageType.Linkage)
            mContentListView.setOnStickyHeaderChangedListener(new OnContentLinkageChangeListener());
    }

    /**
     * {@link #setContentLinkageAdapter(int, List, int, OnContentLinkageDataChangeListener)} 这个方法中的数据集合发生变化  不需要传入menu数据
     */
    public void notifyDataSetChanged() {
        // Requires that setContentLinkageAdapter has installed an adapter.
        mContentLinkageAdapter.notifyDataSetChanged();
    }

    /**
     * 通知menu adapter notify 刷新
     */
    public void notifyMenuAdapterChange() {
        mMenuAdapter.notifyDataSetChanged();
    }

    /**
     * 通知当前菜单项数据刷新
     */
    public void notifyCurrentMenuItem() {
        // Rebinds only the selected row, for example after the caller changes that menu item's
        // data.
        mMenuAdapter.itemChange(mMenuSelectPosition);
    }

    /**
     * 通知某个菜单数据Item刷新
     *
     * @param position 菜单数据Item位置
     */
    public void notifyMenuItemChange(int position) {
        mMenuAdapter.itemChange(position);
    }

    /**
     * 插入一些Menu数据
     *
     * @param data 数据列表
     * @param addLast 是否将新数据放在最后
     */
    public void insertMenuData(List<Map<String, Object>> data, boolean addLast) {
        // Only the first new menu's KEY_LINKAGE_CONTENT list is appended to the content. For
        // example, inserting three menus where the first holds five content items appends those
        // five; the others' content is added only when they are clicked in RL mode.
        mMenuAdapter.insertAll(data, addLast);
        // 插入第一个菜单项的联动内容
        if (!UltimateUtils.isListEmpty(data)) {
            Map<String, Object> menu = data.get(0);
            if (menu.containsKey(KEY_LINKAGE_CONTENT))
                insertContentLinkageData((List) menu.get(KEY_LINKAGE_CONTENT), true);
        }
    }

    /**
     * 插入右侧联动数据
     *
     * @param data    数据List
     * @param addLast 是否添加在最后
     */
    public void insertContentLinkageData(List data, boolean addLast) {
        // The raw list is handed to CommonAdapter.addAllDatum, with addLast choosing whether it
        // goes at the end.
        mContentLinkageAdapter.addAllDatum(data, addLast);
    }

    /**
     * 获取Menu Adapter
     *
     * @return UltimateRecycleAdapter
     */
    public UltimateRecycleAdapter getMenuAdapter() {
        return mMenuAdapter;
    }

    /**
     * 获取联动内容Adapter
     *
     * @return CommonAdapter
     */
    public CommonAdapter getContentLinkageAdapter() {
        return mContentLinkageAdapter;
    }

    /**
     * 设置联动内容点击事件
     *
     * @param onItemClickListener OnItemClickListener
     */
    public void setOnContentLinkageItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mContentListView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 设置Menu 点击事件
     *
     * @param listener MenuItemClickListener
     */
    public void setOnMenuItemClickListener(UltimateRecycleAdapter.OnItemClickListener listener) {
        this.mMenuItemClickListener = listener;
    }

    /**
     * 设置联动类型
     *
     * @param type LinkageType 类型
     */
    public void setLinkageType(LinkageType type) {
        this.mLinkageType = type;
    }

    /**
     * 滚动菜单到对应Item
     *
     * @param position 位置
     */
    public void scrollMenuTo(int position) {
        // This records the selection, rebinds the old and new rows so the highlight moves, and scrolls.
        mMenuPreviousPosition = mMenuSelectPosition;
        this.mMenuSelectPosition = position;
        if (mMenuAdapter != null) {
            mMenuAdapter.itemChange(mMenuPreviousPosition);
            mMenuAdapter.itemChange(position);
        }
        mMenuListView.smoothScrollToPosition(position);
    }

    /**
     * 滚动联动内容列表到对应位置
     *
     * @param position 位置
     */
    public void scrollContentTo(int position) {
        mContentListView.scrollToPosition(position);
    }

    /**
     * 设置 菜单选定样式
     *
     * @param drawable 背景样式 也可以直接是一张背景图片
     */
    public void setSelectMenuDrawable(int drawable) {
        this.mSelectMenuDrawable = drawable;
    }

    /**
     * 获取当前menu 选定的view
     *
     * @return View 当前选定View
     */
    public View getMenuSelectView() {
        // getChildAt counts the attached child views starting from the first visible one, so the
        // index matches the adapter position only while the menu is scrolled to its top; past the
        // attached children it returns null.
        return mMenuListView.getChildAt(mMenuSelectPosition);
    }

    /**
     * 获取当前菜单选中的位置
     *
     * @return int 位置
     */
    public int getMenuSelectPosition() {
        return mMenuSelectPosition;
    }

    /**
     * 获取联动内容数据源
     *
     * @return List 数据
     */
    public List getContentData() {
        return mContentLinkageAdapter.getDatum();
    }

    /**
     * 获取Menu数据源
     *
     * @return List 数据
     */
    public List getMenuData() {
        return mMenuAdapter.getAdapterData();
    }

    /**
     * 设置联动内容空布局
     *
     * @param view 空布局View
     */
    public void setContentEmptyView(View view) {
        // The empty view is also added as a child of this LinearLayout, after the content list, so
        // it is laid out to the right of it with its own layout params.
        addView(view);
        mContentListView.setEmptyView(view);
    }

    /**
     * Menu item 默认动画支持
     *
     * @param hasAnnouncements 是否支持
     */
    public void setSupportAnimations(boolean hasAnnouncements) {
        ((SimpleItemAnimator) mMenuListView.getItemAnimator()).setSupportsChangeAnimations(hasAnnouncements);
    }

    /**
     * Binds menu rows. It sets the highlight from the shared selection, then lets the caller's
     * listener fill in the row.
     */
    private class MenuAdapter extends UltimateRecycleAdapter {

        public MenuAdapter(Context context, List data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        protected void convert(Object object, UltimateRecycleHolder holder, int position) {
            // The selected row gets mSelectMenuDrawable and every other row is reset to
            // transparent, so recycled holders never keep a stale highlight.
            if (mMenuSelectPosition == position)
                holder.setBackgroundResource(holder.getContentView(), LinkageRecyclerView.this.mSelectMenuDrawable);
            else
                holder.setBackgroundResource(holder.getContentView(), android.R.color.transparent);
            if (mMenuDataChangeListener != null)
                mMenuDataChangeListener.onMenuDataChange(object, holder, position);
        }
    }

    /**
     * Backs the content list. As a HeaderListAdapter it also supplies header ids and header views,
     * and all binding is delegated to the content listener.
     */
    private class ContentLinkageAdapter extends CommonAdapter implements HeaderListAdapter {

        private final int mResMenuId;

        public ContentLinkageAdapter(Context context, List dataList, int contentId, int menuId) {
            super(context, dataList, contentId);
            this.mResMenuId = menuId;
        }

        @Override
        public long getHeaderId(int position) {
            // In RL mode every row returns 0. In Linkage mode the caller's genHeaderId decides
            // which rows are grouped.
            return mLinkageType == LinkageType.Linkage ? mContentLinkageDataChangeListener.genHeaderId(position, getItem(position)) : 0;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // Header views are inflated from the header layout id passed as menuId, reusing
            // convertView through getViewHolder.
            Holder holder = getViewHolder(convertView, parent, mResMenuId);
            mContentLinkageDataChangeListener.onContentLinkageHeaderChange(getItem(position), holder, position);
            return holder.getContentView();
        }

        @Override
        public void convert(Object object, Holder holder, int position) {
            mContentLinkageDataChangeListener.onContentLinkageDataChange(object, holder, position);
        }
    }

    private class OnContentLinkageChangeListener implements HeaderListView.OnStickyHeaderChangedListener {
        @Override
        public void onStickyHeaderChanged(HeaderListView l, View header, int position, long id) {
            // The row at the new header's position must be a Map holding an Integer under
            // LINKAGE_MENU_POSITION. For example, a header at content position 12 whose map stores
            // 3 selects and scrolls to menu row 3.
            Map<String, Object> positionMap = (Map<String, Object>) mContentLinkageAdapter.getItem(position);
            scrollMenuTo((Integer) positionMap.get(LINKAGE_MENU_POSITION));
        }
    }

    private class MenuItemClickListener implements UltimateRecycleAdapter.OnItemClickListener {

        @Override
        public void onRecycleItemClickListener(Object object, View view, int previousPosition, long id, int itemViewType) {
            // previousPosition is the position of the row just clicked. Clicking the row that is
            // already selected does nothing, and the caller's listener is not told.
            if (mMenuSelectPosition != previousPosition) {
                mMenuPreviousPosition = mMenuSelectPosition;
                mMenuSelectPosition = previousPosition;
                // A full notify rebinds every visible row, so the old highlight is cleared and the
                // new one is drawn.
                notifyMenuAdapterChange();
                Map<String, Object> menu = (Map<String, Object>) object;
                // 执行滚动联动内容事件
                if (mLinkageType == LinkageType.Linkage) {
                    // LINKAGE_CONTENT_SIZE holds the content-list index of that menu's first item.
                    // For example, a menu whose items start at content index 8 stores 8, and the
                    // content scrolls to 8.
                    if (menu.containsKey(LINKAGE_CONTENT_SIZE))
                        scrollContentTo((Integer) menu.get(LINKAGE_CONTENT_SIZE));
                    else UltimateLogger.d("You need to add key LINKAGE_CONTENT_SIZE to menu adapter data," +
                            "so you can run normally.");
                } else if (mLinkageType == LinkageType.RL && menu.containsKey(KEY_LINKAGE_CONTENT)) {
                    // Appends to the end of the content; content already added by earlier clicks
                    // stays in the list.
                    insertContentLinkageData((List) menu.get(KEY_LINKAGE_CONTENT), true);
                }
                // The caller's listener runs only after the selection and the linkage have been
                // updated.
                if (mMenuItemClickListener != null) {
                    mMenuItemClickListener.onRecycleItemClickListener(object, view, previousPosition, id, itemViewType);
                }
            }
        }
    }

    /**
     * Item Data Change Listener
     */
    public interface OnMenuDataChangeListener {
        /**
         * Called for each menu row bind, after the highlight background has been set.
         */
        void onMenuDataChange(Object data, UltimateRecycleHolder holder, int position);
    }

    public interface OnContentLinkageDataChangeListener {
        void onContentLinkageDataChange(Object data, Holder holder, int position);

        /**
         * Consulted only in Linkage mode; the value it returns for a row is that row's sticky
         * header id.
         */
        long genHeaderId(int position, Object data);

        /**
         * Called each time a header view is bound, with the content row at the header's position.
         */
        void onContentLinkageHeaderChange(Object data, Holder holder, int position);
    }
}
