/*
 * Wraps a HeaderListAdapter so each row is a WrapperView holding the inner item view, plus a
 * header view when the row starts a new run of header ids. Most queries pass straight to the
 * wrapped adapter. Its data observer forwards changes to this adapter's own observers through
 * super calls. This class's notify methods call the wrapped adapter, whose observer then calls
 * back here. Headers that rows no longer need go into a pool and are reused for later headers. The
 * wrapped adapter must be a BaseAdapter for the casts in the notify and drop-down methods.
 */
package widget.header;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;

import java.util.LinkedList;
import java.util.List;

/**
 * List adapter to wrap another one with headers.
 */
class HeaderWrapperAdapter extends BaseAdapter implements HeaderListAdapter {
/**
 * Listener for header clicks.
 */
interface OnHeaderClickListener {

	public void onHeaderClick(View v, int itemPosition, long headerId);
}

/**
 * The wrapped adapter.
 */
HeaderListAdapter wrappedAdapter;

private final Context context;
/**
 * Pool of header views taken from rows that share the previous row's header. It is cleared on
 * invalidation because those views were built for the old data.
 */
private final List<View> recycledViews = new LinkedList<>();

private OnHeaderClickListener headerClickListener;
private Drawable divider;
private int dividerHeight;

/**
 * An observer on the wrapped adapter to propagate
 * datasets changes and invalidations.
 */
private DataSetObserver dataSetObserver = new DataSetObserver() {

	@Override
	public void onInvalidated() {
		recycledViews.clear();

		// Calls super to reach this adapter's own observers. Calling this.notifyDataSetInvalidated
		// would go back to the wrapped adapter and loop back here.
		HeaderWrapperAdapter.super.notifyDataSetInvalidated();
	}

	@Override
	public void onChanged() {
		HeaderWrapperAdapter.super.notifyDataSetChanged();
	}
};

HeaderWrapperAdapter(Context context, HeaderListAdapter wrappedAdapter) {
	this.context = context;
	this.wrappedAdapter = wrappedAdapter;

	// Listen to changes of the wrapped adapter
	wrappedAdapter.registerDataSetObserver(dataSetObserver);
}

void setDivider(Drawable divider, int dividerHeight) {
	this.divider = divider;
	this.dividerHeight = dividerHeight;
	// Goes through the wrapped adapter, whose observer calls back so the list redraws with the new
	// divider.
	notifyDataSetChanged();
}

@Override
public boolean areAllItemsEnabled() {
	return wrappedAdapter.areAllItemsEnabled();
}

@Override
public boolean isEnabled(int position) {
	return wrappedAdapter.isEnabled(position);
}

@Override
public int getCount() {
	return wrappedAdapter.getCount();
}

@Override
public Object getItem(int position) {
	return wrappedAdapter.getItem(position);
}

@Override
public long getItemId(int position) {
	return wrappedAdapter.getItemId(position);
}

@Override
public boolean hasStableIds() {
	return wrappedAdapter.hasStableIds();
}

@Override
public int getItemViewType(int position) {
	return wrappedAdapter.getItemViewType(position);
}

@Override
public int getViewTypeCount() {
	return wrappedAdapter.getViewTypeCount();
}

@Override
public boolean isEmpty() {
	return wrappedAdapter.isEmpty();
}

/**
 * Puts the row's header in the pool, with its visibility reset to VISIBLE so a reused header is
 * not left hidden.
 */
private void recycleView(WrapperView wv) {
	View view = wv.header;
	if (view != null) {
		view.setVisibility(View.VISIBLE);
		recycledViews.add(view);
	}
}

private View obtainHeaderView(WrapperView wv, final int position) {
	// Uses the wrapper's own header first, then a pooled one, and otherwise null so the inner
	// adapter creates a new view.
	View convertView = wv.header == null ? pollRecycledView() : wv.header;

	final View header = wrappedAdapter.getHeaderView(position, convertView, wv);

	// Check for null
	if (header == null) {
		throw new NullPointerException("Header view must not be null.");
	}

	header.setClickable(true);
	// The listener is replaced on each bind and captures the current position, so a reused header
	// reports the row it was last bound to.
	header.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (headerClickListener != null) {
				// The header id is looked up when the click happens, not when the header is bound.
				long headerId = wrappedAdapter.getHeaderId(position);

				headerClickListener.onHeaderClick(v, position, headerId);
			}
		}
	});

	return header;
}

private View pollRecycledView() {
	if (recycledViews.size() > 0) {
		return recycledViews.remove(0);
	}
	return null;
}

/**
 * Row 0 always gets a header. For example, with header ids [7, 7, 9], positions 0 and 2 get
 * headers and position 1 does not.
 */
private boolean isSameHeader(int position) {
	return position != 0
			&& wrappedAdapter.getHeaderId(position) == wrappedAdapter.getHeaderId(position - 1);
}

@Override
public View getHeaderView(int position, View convertView, ViewGroup parent) {
	return wrappedAdapter.getHeaderView(position, convertView, parent);
}

@Override
public long getHeaderId(int position) {
	return wrappedAdapter.getHeaderId(position);
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
	return getWrapperView(position, convertView, parent);
}

public WrapperView getWrapperView(int position, View convertView, ViewGroup parent) {
	// Recycle WrapperView passed via convertView
	WrapperView wv;

	if (convertView == null) {
		wv = new WrapperView(context);
	} else {
		// A convertView passed here must be a WrapperView made by this adapter, or the cast fails.
		wv = (WrapperView) convertView;
	}

	// Get convertView of inner View and supply it to getView()
	View itemView = wrappedAdapter.getView(position, wv.item, parent);
	View headerView = null;

	if (isSameHeader(position)) {
		recycleView(wv);
	} else {
		headerView = obtainHeaderView(wv, position);
	}

	// Check if we can reuse WrapperView

	// Store checkable state inside WrapperView if it is checkable
	if (itemView instanceof Checkable && !(wv instanceof CheckableWrapperView)) {
		wv = new CheckableWrapperView(context);
	} else if (!(itemView instanceof Checkable) && wv instanceof CheckableWrapperView) {
		wv = new WrapperView(context);
	}

	wv.update(itemView, headerView, divider, dividerHeight);

	return wv;
}

/**
 * Sets the header click listener.
 *
 * @param headerClickListener The header click listener to use.
 */
public void setOnHeaderClickListener(OnHeaderClickListener headerClickListener) {
	this.headerClickListener = headerClickListener;
}

@Override
public boolean equals(Object o) {
	// equals and hashCode below both delegate to the wrapped adapter.
	return wrappedAdapter.equals(o);
}

@Override
public View getDropDownView(int position, View convertView, ViewGroup parent) {
	return ((BaseAdapter) wrappedAdapter).getDropDownView(position, convertView, parent);
}

@Override
public int hashCode() {
	return wrappedAdapter.hashCode();
}

@Override
public void notifyDataSetChanged() {
	((BaseAdapter) wrappedAdapter).notifyDataSetChanged();
}

@Override
public void notifyDataSetInvalidated() {
	((BaseAdapter) wrappedAdapter).notifyDataSetInvalidated();
}

@Override
public String toString() {
	return wrappedAdapter.toString();
}
}
