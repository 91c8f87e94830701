/*
 * Shows a bottom-anchored action sheet made of colored text rows in a RecyclerView, an optional
 * title above them and a separate cancel row. Items added through setIOSListData and addListItem
 * collect in one list that show() binds. The adapter is created on the first non-empty show and
 * only refreshed after that, and the list is sized to at most six rows. The adapter picks each
 * row's background from its position and from whether a title is shown. A row click dismisses the
 * dialog before reporting the item, its position and the dialog tag.
 */
package com.bellebex.ultimatefram.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;

import java.util.ArrayList;
import java.util.List;

public class IOSListDialog extends IOSDialog implements View.OnClickListener {
    /**
     * Row height before screen scaling, shared by the title, every list row and the visible-list
     * height; because it is a constant, it is already set when builder() runs from the superclass
     * constructor.
     */
    private final int IOS_LIST_ITEM_HEIGHT = 115;
    /**
     * Set only by setTitleText; it tells the adapter that the first row sits under a title and so
     * takes no top background.
     */
    private boolean mIsShowTitle;

    private RecyclerView mlv;
    private TextView tvCancel;
    private TextView tvTitle;

    private ArrayList<IOSListItem> mListDatum;
    private IOSListAdapter mAdapter;

    private OnIOSItemClickListener mIOSItemClickListener;

    public IOSListDialog(final Context context, final int themeResId) {
        super(context, themeResId);
    }

    protected IOSListDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public IOSListDialog(Context context) {
        this(context, R.style.DialogTransBottomStyle);
    }

    @Override
    protected IOSListDialog builder() {
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.lay_ios_list_dialog, null));

        mlv = findView(R.id.ultimate_recycler_view);
        mlv.setHasFixedSize(false);
        mlv.setLayoutManager(new LinearLayoutManager(getContext()));

        tvTitle = findView(R.id.tv_title);
        tvCancel = findView(R.id.tv_cancel);

        tvCancel.setOnClickListener(this);

        Compatible.compatHeight(new View[]{tvTitle, tvCancel}, new int[]{IOS_LIST_ITEM_HEIGHT, 120});
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        final Window window = getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        // Zero offsets with bottom gravity pin the sheet to the bottom edge, centered
        // horizontally.
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(lp);
        return this;
    }

    public IOSListDialog setTitleText(final String title) {
        mIsShowTitle = true;
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public IOSListDialog setCancelText(final String cancel) {
        tvCancel.setText(cancel);
        return this;
    }

    public IOSListDialog setCancelTextColor(final int color) {
        tvCancel.setTextColor(color);
        return this;
    }

    private void createData() {
        if (mListDatum == null) {
            mListDatum = new ArrayList<IOSListItem>();
        }
    }

    public IOSListDialog setIOSListData(List<IOSListItem> iosData) {
        createData();
        // This appends rather than replaces; a null list throws NullPointerException from addAll.
        mListDatum.addAll(iosData);
        return this;
    }

    public IOSListDialog addListItem(final String text, final int color) {
        createData();
        mListDatum.add(new IOSListItem(text, color));
        return this;
    }

    public IOSListDialog clear() {
        if (mListDatum != null) {
            // The adapter is kept, so the next show() only refreshes it; an empty list after clear
            // keeps the dialog from showing.
            mListDatum.clear();
        }
        return this;
    }

    @Override
    public void show() {
        showIOSListItem();

        // With no items, or none ever added, the dialog is not shown at all.
        if (mAdapter != null && !UltimateUtils.isListEmpty(mListDatum)) {
            super.show();
        }
    }

    private void showIOSListItem() {
        if (mListDatum == null) {
            return;
        }
        // The adapter is built once from the first non-empty list and is given this same list
        // object; later shows only notify it of changes.
        if (mAdapter == null && !UltimateUtils.isListEmpty(mListDatum)) {
            mAdapter = new IOSListAdapter(getContext(), mListDatum, 0);
            mlv.setAdapter(mAdapter);
        } else if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        // at most six rows are visible; longer lists scroll
        final ViewGroup.LayoutParams lp = mlv.getLayoutParams();
        if (mListDatum.size() >= 6) {
            // Example at scale 1.5: three items give 3 * 115 * 1.5 = 517 after truncation, while
            // eight items are capped at 6 * 115 * 1.5 = 1035.
            lp.height = (int) (ScreenInfo.getScale() * IOS_LIST_ITEM_HEIGHT * 6);
        } else {
            lp.height = (int) (ScreenInfo.getScale() * IOS_LIST_ITEM_HEIGHT * mListDatum.size());
        }
        mlv.setLayoutParams(lp);
    }

    @Override
    public final void onClick(View v) {
        // Only the cancel row is wired to this method; it dismisses without any item callback, and
        // because it is final, subclasses can't change it.
        dismiss();
    }

    public IOSListDialog setOnIOSItemClickListener(final OnIOSItemClickListener listener) {
        mIOSItemClickListener = listener;
        return this;
    }

    /**
     * Called after the dialog is dismissed, with the clicked row's data, its TextView, its
     * position at click time and the dialog's tag.
     */
    public interface OnIOSItemClickListener {
        void onIOSItemClick(IOSListItem itemData, TextView view, int position, Object tag);
    }

    /**
     * item data
     */
    public static class IOSListItem {
        private final String mText;
        private final int mColor;

        public IOSListItem(final String text, final int color) {
            mText = text;
            mColor = color;
        }

        public int getColor() {
            return mColor;
        }

        public String getText() {
            return mText;
        }
    }

    /**
     * adapter
     */
    private class IOSListAdapter extends UltimateRecycleAdapter<IOSListDialog.IOSListItem> {
        public IOSListAdapter(final Context context, final List<IOSListItem> data, final int holderType) {
            super(context, data, holderType);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateUltimateHolder(ViewGroup parent, int viewType) {
            final TextView tv = new TextView(parent.getContext());
            // Rows are built in code rather than inflated, each one IOS_LIST_ITEM_HEIGHT high
            // after scaling, which matches the height used in showIOSListItem.
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (IOS_LIST_ITEM_HEIGHT * ScreenInfo.getScale())));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(45));
            return new UltimateRecycleHolder(tv, this);
        }

        @Override
        protected void convert(final IOSListItem iosListItem, final UltimateRecycleHolder holder, final int position) {
            final TextView tv = (TextView) holder.getContentView();
            tv.setText(iosListItem.mText);
            // An item color of 0 is treated as unset and replaced by the c_037BFF resource color.
            holder.setTextColor(tv, iosListItem.mColor == 0 ? mContext.getResources().getColor(R.color.c_037BFF) : iosListItem.mColor);

            // Holds the row count from getAdapterItemCount(), which is compared against the row's
            // layout position to pick the background.
            final int lastPosition = getAdapterItemCount();
            final int pos = holder.getLayoutPosition();

            // A lone row is the bottom piece under a title, or a single self-contained piece when
            // there is no title.
            if (lastPosition == 1) {
                if (mIsShowTitle) {
                    tv.setBackgroundResource(R.drawable.bg_selector_bottom);
                } else {
                    tv.setBackgroundResource(R.drawable.bg_selector_single);
                }

            } else {
                // With a title, every row but the last is a middle piece; without one, three rows
                // get top, mid and bottom in that order.
                if (mIsShowTitle) {
                    if (pos < lastPosition - 1) {
                        tv.setBackgroundResource(R.drawable.bg_selector_mid);
                    } else {
                        tv.setBackgroundResource(R.drawable.bg_selector_bottom);
                    }
                } else {
                    if (pos == 0) {
                        tv.setBackgroundResource(R.drawable.bg_selector_top);
                    } else if (pos < lastPosition - 1) {
                        tv.setBackgroundResource(R.drawable.bg_selector_mid);
                    } else {
                        tv.setBackgroundResource(R.drawable.bg_selector_bottom);
                    }
                }
            }

            // The listener is read when a row is bound, so a listener set after rows are bound
            // only takes effect when they are bound again.
            if (mIOSItemClickListener != null) {
                holder.setOnClickListener(tv, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        // The position is read from the holder at click time rather than taken
                        // from binding, so it reflects any move since the row was bound.
                        mIOSItemClickListener.onIOSItemClick(iosListItem, tv, holder.getLayoutPosition(), getTag());
                    }
                });
            }
        }
    }
}
