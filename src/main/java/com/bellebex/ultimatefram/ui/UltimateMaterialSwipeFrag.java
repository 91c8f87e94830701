/*
 * Material recycler fragment whose rows are wrapped in a SwipeLayout. buildAdapter always builds a
 * SwipeRecycleAdapter and keeps it for setMode. That adapter creates holders through the
 * subclass's onCreateHolder or the parent's default, and lets buildSwipe configure each row's
 * SwipeLayout. It keeps open and closed rows in a SwipeItemManagerImpl that is refreshed on every
 * bind.
 */
package com.bellebex.ultimatefram.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.swipe.SwipeItemManagerImpl;
import com.marshalchen.ultimaterecyclerview.swipe.SwipeItemManagerInterface;
import com.marshalchen.ultimaterecyclerview.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p> Class: 在Material的基础上实现RecycleView的Swipe多重功能 </p>
 * <p/>
 * 需要布局文件中控件的id为
 * <p>&lt;pre&gt;<p/>
 * lay_swipe:com.marshalchen.ultimaterecyclerview.swipe.SwipeLayout<p/>
 * tv_swipe_public:TextView<p/>
 * tv_swipe_del:TextView<p/>
 * <p>&lt;/pre&gt;<p/>
 */
public abstract class UltimateMaterialSwipeFrag extends UltimateMaterialRecyclerFrag<Object> {
    /**
     * Null until buildAdapter runs; setMode before that throws NullPointerException.
     */
    private SwipeRecycleAdapter swipeRecycleAdapter;

    @Override
    public <RA extends UltimateRecycleAdapter> RA buildAdapter() {
        swipeRecycleAdapter = new SwipeRecycleAdapter(getActivity(), new ArrayList(), getItemViewRes());
        return (RA) swipeRecycleAdapter;
    }

    public void setMode(SwipeItemManagerInterface.Mode mode) {
        swipeRecycleAdapter.setMode(mode);
    }

    /**
     * Called once per created holder. The default drags from the right edge with the LayDown show
     * mode, and subclasses may override it to change either.
     */
    protected void buildSwipe(SwipeLayout swipeLayout) {
        swipeLayout.setDragEdge(SwipeLayout.DragEdge.Right);
        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
    }

    private class SwipeRecycleAdapter extends SimpleRecyclerAdapter implements SwipeItemManagerInterface {
        /**
         * Tracks swipe state for this adapter's rows by position; every SwipeItemManagerInterface
         * method below only forwards to it.
         */
        private final SwipeItemManagerImpl mItemManger = new SwipeItemManagerImpl(this);

        public SwipeRecycleAdapter(Context context, List data, int defLayoutItemId) {
            super(context, data, defLayoutItemId);
        }

        public SwipeRecycleAdapter(Context context, List data, int defLayoutItemId, Map extraData, int extraItemId) {
            super(context, data, defLayoutItemId, extraData, extraItemId);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateUltimateHolder(ViewGroup parent, int viewType) {
            UltimateRecycleHolder holder = (UltimateRecycleHolder) UltimateMaterialSwipeFrag.this.onCreateHolder(parent, viewType, this);
            // A null from the subclass falls back to the parent's holder. Either way the holder's
            // swipeLayout must exist, since buildSwipe dereferences it.
            if (holder == null) {
                holder = (UltimateRecycleHolder) super.onCreateUltimateHolder(parent, viewType);
            }
            SwipeLayout swipeLayout = holder.swipeLayout;
            UltimateMaterialSwipeFrag.this.buildSwipe(swipeLayout);
            return holder;
        }

        @Override
        protected void convert(final Object object, UltimateRecycleHolder holder, final int position) {
            // Rebinds the recycled holder's swipe state to its new position before the parent
            // fills in the content.
            mItemManger.updateConvertView(holder, position);
            super.convert(object, holder, position);
        }

        @Override
        public void openItem(int position) {
            mItemManger.openItem(position);
        }

        @Override
        public void closeItem(int position) {
            mItemManger.closeItem(position);
        }

        @Override
        public void closeAllExcept(SwipeLayout layout) {
            mItemManger.closeAllExcept(layout);
        }

        @Override
        public List<Integer> getOpenItems() {
            return mItemManger.getOpenItems();
        }

        @Override
        public List<SwipeLayout> getOpenLayouts() {
            return mItemManger.getOpenLayouts();
        }

        @Override
        public void removeShownLayouts(SwipeLayout layout) {
            mItemManger.removeShownLayouts(layout);
        }

        @Override
        public boolean isOpen(int position) {
            return mItemManger.isOpen(position);
        }

        @Override
        public Mode getMode() {
            return mItemManger.getMode();
        }

        @Override
        public void setMode(Mode mode) {
            mItemManger.setMode(mode);
        }
    }
}
