/*
 * Base adapter over the library's UltimateViewAdapter that holds a typed data list and an optional
 * map of sticky-header items, and moves each adapter position down by one slot when a custom
 * header view is set. getItemViewType keeps type 1 for the custom header and types 2 and 3 for the
 * load-more footer; onCreateViewHolder passes those types to the parent and inflates every other
 * type from the item layout. onBindViewHolder binds only data rows, through the subclass's
 * convert, plays a scale-in animation the first time a position beyond the furthest one reached is
 * bound, and attaches the click listeners. Sticky headers get their ids from convertHeaderId and
 * their items from mHeaderDatum.
 */
package com.bellebex.ultimatefram.view.recycleview.adapter;

import android.animation.Animator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.bellebex.ultimatefram.util.UltimateUtils;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * 这个与平常的{@linkplain BaseAdapter}的不同之处就在于,这个使用的是 {@linkplain RecyclerView}及其相关的
 */
public abstract class UltimateRecycleAdapter<T> extends UltimateViewAdapter {
    public static final String HEADER_ID = "headerId";
    /**
     * The caller's list itself, not a copy; the insert, clear and remove methods change it in
     * place.
     */
    protected final List<T> mDatum;
    /**
     * Null when the three-argument constructor is used; the three-argument insertAll needs it to
     * be non-null.
     */
    private final Map<Integer, T> mHeaderDatum;
    private final int mResItemID;
    private final int mResHeaderItemId;
    /**
     * Length in milliseconds of each item animation.
     */
    private final int mDuration = 300;
    private final Interpolator mInterpolator = new LinearInterpolator();
    /**
     * The highest position that has been animated; it starts at -1 so that position 0 animates.
     */
    private int mLastPosition = -1;
    protected final Context mContext;
    protected final LayoutInflater mInflater;

    public UltimateRecycleAdapter(Context context, List<T> mDatum, int layoutResId) {
        this(context, mDatum, layoutResId, null, 0);
    }

    public UltimateRecycleAdapter(Context context, List<T> mDatum, int layoutResId, Map<Integer, T> mHeaderDatum, int headerLayoutResId) {
        this.mContext = context;
        this.mDatum = mDatum;
        this.mResItemID = layoutResId;
        this.mHeaderDatum = mHeaderDatum;
        this.mResHeaderItemId = headerLayoutResId;
        this.mInflater = LayoutInflater.from(new WeakReference<>(mContext).get());
    }

    @Override
    public int getAdapterItemCount() {
        return mDatum.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer test comes first, so in a one-row list with both a header and a footer,
        // position 0 is treated as the footer.
        if (position == getItemCount() - 1 && customLoadMoreView != null) {
            return isLoadMoreChanged ? 3 : 2;
        } else if (position == 0 && customHeaderView != null) {
            return 1;
        } else {
            // Subclasses override getViewType for more row layouts and must avoid 1, 2 and 3,
            // which onCreateViewHolder sends to the parent.
            return getViewType(position);
        }
    }

    protected int getViewType(int position) {
        return 0;
    }

    public boolean isHeaderOfFooter(int position) {
        // The starting value is replaced in every branch.
        boolean result = true;
        if (position == getItemCount() - 1 && customLoadMoreView != null) {
            result = true;
        } else if (position == 0 && customHeaderView != null) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public void removeAll() {
        if (mHeaderDatum != null) {
            mHeaderDatum.clear();
        }
        // The header map is cleared without any notification; only the removal of data rows is
        // notified.
        clear(mDatum);
    }

    @Override
    public void clear(List data) {
        // The size is read before clearing; with a header and 5 items, removal is notified for 5
        // positions starting at position 1.
        int previousCount = data.size();
        data.clear();
        // 有header时占用第一个位置，移除范围从位置1开始
        notifyItemRangeRemoved(customHeaderView == null ? 0 : 1, previousCount);
    }

    public void insert(T item) {
        // Appends by passing the data size as the position.
        insert(item, mDatum.size());
    }

    public void clear() {
        removeAll();
    }

    public void insert(T item, int position) {
        super.insert(mDatum, item, position);
    }

    public void insertAll(List<T> items, boolean isReset) {
        // Notifies a full data change, so no per-item insert events are sent.
        if (isReset) mDatum.clear();
        mDatum.addAll(items);
        notifyDataSetChanged();
    }

    public void insertAll(List<T> items) {
        insertAll(items, false);
    }

    /**
     * 用来进行粘性添加的时候，需要添加header
     */
    public void insertAll(List<T> items, Map<Integer, T> headerItems, boolean isReset) {
        if (isReset) {
            mDatum.clear();
            // mHeaderDatum must exist here and below.
            mHeaderDatum.clear();
        }
        mDatum.addAll(items);
        mHeaderDatum.putAll(headerItems);
        notifyDataSetChanged();
    }

    public void itemRemove(int position) {
        super.remove(mDatum, position);
    }

    public void itemChange(int position, T item) {
        if (mDatum.size() > 0) {
            // position is an adapter position; with a header, position 3 replaces data index 2
            // while position 3 is notified.
            mDatum.remove(customHeaderView == null ? position : position - 1);
            mDatum.add(customHeaderView == null ? position : position - 1, item);
            notifyItemChanged(position);
        }
    }

    public void itemChange(int position) {
        notifyItemChanged(position);
    }

    public Object getItem(int position) {
        // With a header, adapter position 1 maps to data index 0.
        if (customHeaderView != null) {
            position--;
        }
        //Adapter默认的位置，都是从0开始的，由于ultimateRecycler默认添加了customView,故其实位置是错乱的，是从子view开始算起的
        return mDatum != null && position < mDatum.size() ? mDatum.get(position) : "";
    }

    public List<T> getAdapterData() {
        return mDatum;
    }

    protected Animator[] getItemAnimations(RecyclerView.ViewHolder holder) {
        // Subclasses override this to replace the default scale-in animation.
        return getAdapterAnimations(holder.itemView, UltimateViewAdapter.AdapterAnimationType.ScaleIn);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new UltimateRecycleHolder(view, this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The reserved header and footer types are built by the parent.
        if (viewType == 2 || viewType == 1 || viewType == 3) {
            return super.onCreateViewHolder(parent, viewType);
        }
        return onCreateUltimateHolder(parent, viewType);
    }

    protected RecyclerView.ViewHolder onCreateUltimateHolder(ViewGroup parent, int viewType) {
        // Every other view type uses the same item layout unless a subclass overrides this method.
        return new UltimateRecycleHolder(LayoutInflater.from(parent.getContext()).inflate(mResItemID, parent, false), this);
    }

    @Override
    @Deprecated
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Always returns null; holders come from the two-argument overload.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final UltimateRecycleHolder ultimateRecycleHolder = (UltimateRecycleHolder) holder;
        // With a header and 5 data items, positions 1 to 5 are bound and position 0 or anything
        // above 5 is not; without a header, positions 0 to 4 are bound.
        if (position >= getItemCount() ||
                (customHeaderView != null ?
                        position > getAdapterItemCount() :
                        position >= getAdapterItemCount()) ||
                customHeaderView != null && position <= 0) {
            // footer 或者 header，不绑定数据
        } else {
            // getItem applies the header shift; the holder's layout position is what convert
            // receives.
            convert((T) getItem(position), ultimateRecycleHolder, ultimateRecycleHolder.getLayoutPosition());
        }
        // Only positions beyond the furthest one animated so far play the animation, so scrolling
        // back does not replay it; other rows go through ViewHelper.clear instead.
        if (position > mLastPosition) {
            Animator[] animators = getItemAnimations(ultimateRecycleHolder);
            for (Animator anim : animators) {
                anim.setDuration(mDuration).start();
                anim.setInterpolator(mInterpolator);
            }
            mLastPosition = position;
        } else {
            com.marshalchen.ultimaterecyclerview.animators.internal.ViewHelper.clear(ultimateRecycleHolder.itemView);
        }
        // No click listener goes on the header row or, when a footer exists, on the last row.
        if (mItemListener != null && !(customHeaderView != null && ultimateRecycleHolder.getLayoutPosition() < 1)
                && !(customLoadMoreView != null && ultimateRecycleHolder.getLayoutPosition() >= getItemCount() - 1)) {

            ultimateRecycleHolder.getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, so it follows rows that have
                    // moved since binding.
                    int position = ultimateRecycleHolder.getLayoutPosition();
                    mItemListener.onRecycleItemClickListener(getItem(position), v, position,
                            ultimateRecycleHolder.getItemId(), ultimateRecycleHolder.getItemViewType());
                }
            });
        }
        if (mItemLongListener != null && !(customHeaderView != null && ultimateRecycleHolder.getLayoutPosition() < 1)
                && !(customLoadMoreView != null && ultimateRecycleHolder.getLayoutPosition() >= getItemCount() - 1)) {

            ultimateRecycleHolder.getContentView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = ultimateRecycleHolder.getLayoutPosition();
                    mItemLongListener.onRecycleItemLongClickListener(getItem(position), v, position,
                            ultimateRecycleHolder.getItemId(), ultimateRecycleHolder.getItemViewType());
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });
        }
    }

    /**
     * 返回一个粘性头部的id，item为空时返回-1
     */
    @Override
    public long generateHeaderId(int position) {
        long result = -1;
        // The empty string that getItem returns past the end of the data makes the id -1.
        if (!UltimateUtils.isEmpty(getItem(position))) {
            result = convertHeaderId(position, getItem(position));
        }
        return result;
    }

    /**
     * 进行粘性头的处理，由子类返回头部的id
     */
    protected long convertHeaderId(int position, Object item) {
        // Every position gets -1 unless a subclass overrides this method.
        return -1;
    }

    @Override
    public UltimateRecycleHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Needs a header layout id from the five-argument constructor; the shorter constructor
        // leaves it as 0.
        return new UltimateRecycleHolder(mInflater.inflate(mResHeaderItemId, parent, false), this);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final UltimateRecycleHolder holder = (UltimateRecycleHolder) viewHolder;
        Object item = "";
        if (UltimateUtils.isMapEmpty(mHeaderDatum)) {
            item = "";
        } else {
            // A position with no key in the map gives a null item.
            item = mHeaderDatum.get(position);
        }
        convertHeader(item, holder, position);
        if (mHeaderListener != null) {
            final Object finalItem = item;
            holder.getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position and id are read when the click happens.
                    mHeaderListener.onRecycleHeaderClick(finalItem, holder.getLayoutPosition(), holder.getItemId());
                }
            });
        }
        if (mHeaderLongListener != null) {
            final Object finalItem = item;
            holder.getContentView().setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    mHeaderLongListener.onRecycleHeaderLongClick(finalItem, holder.getLayoutPosition(), holder.getItemId());
                    return false;
                }
            });
        }
    }

    protected void convertHeader(Object item, UltimateRecycleHolder holder, int position) {

    }

    private OnHeaderClickListener mHeaderListener;
    private OnHeaderLongClickListener mHeaderLongListener;
    private OnItemClickListener mItemListener;
    private OnItemLongClickListener mItemLongListener;

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        this.mHeaderListener = listener;
    }

    public void setOnHeaderLongClickListener(OnHeaderLongClickListener listener) {
        this.mHeaderLongListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mItemLongListener = listener;
    }

    public interface OnHeaderLongClickListener {
        public void onRecycleHeaderLongClick(Object item, int position, long headerId);
    }

    public interface OnHeaderClickListener {
        public void onRecycleHeaderClick(Object item, int position, long headerId);
    }

    public interface OnItemClickListener {
        public void onRecycleItemClickListener(Object item, View view, int position, long itemId, int viewType);
    }

    public interface OnItemLongClickListener {
        public void onRecycleItemLongClickListener(Object item, View view, int position, long itemId, int viewType);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // The data is swapped before the parent handles the move, using the adapter positions
        // unchanged.
        swapPositions(mDatum, fromPosition, toPosition);
        super.onItemMove(fromPosition, toPosition);
    }

    /**
     * Fills one data row; the item is already adjusted for the header offset.
     */
    protected abstract void convert(T item, UltimateRecycleHolder holder, int position);
}
