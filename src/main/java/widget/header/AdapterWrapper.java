/*
 * Puts a BaseAdapter in front of a single HeaderListAdapter, so the list view sees a plain
 * BaseAdapter while rows, sticky headers and change notifications all come from the inner adapter.
 * The wrapper keeps no state of its own beyond that one reference.
 */
package widget.header;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter that AnimatedHeaderListView hands to the list in place of the caller's adapter; every
 * call goes to the wrapped adapter.
 */
public class AdapterWrapper extends BaseAdapter implements HeaderListAdapter {

/**
 * Set once in the constructor and read by every method.
 */
private final HeaderListAdapter innerAdapter;

/**
 * Package-private, so only code in widget.header can create a wrapper.
 */
AdapterWrapper(HeaderListAdapter innerAdapter) {
	this.innerAdapter = innerAdapter;
}

@Override
public View getHeaderView(int position, View convertView, ViewGroup parent) {
	return innerAdapter.getHeaderView(position, convertView, parent);
}

@Override
public long getHeaderId(int position) {
	return innerAdapter.getHeaderId(position);
}

/**
 * Passed through instead of BaseAdapter's default, which reports every item as enabled.
 */
@Override
public boolean areAllItemsEnabled() {
	return innerAdapter.areAllItemsEnabled();
}

@Override
public boolean isEnabled(int position) {
	return innerAdapter.isEnabled(position);
}

@Override
public void registerDataSetObserver(DataSetObserver observer) {
	// Observers are registered on the wrapped adapter, so its changes reach the list directly.
	innerAdapter.registerDataSetObserver(observer);
}

/**
 * Removal also happens on the inner adapter, where registerDataSetObserver added the observer, so
 * the same observer object must be passed.
 */
@Override
public void unregisterDataSetObserver(DataSetObserver observer) {
	innerAdapter.unregisterDataSetObserver(observer);
}

@Override
public int getCount() {
	return innerAdapter.getCount();
}

@Override
public Object getItem(int position) {
	return innerAdapter.getItem(position);
}

@Override
public long getItemId(int position) {
	return innerAdapter.getItemId(position);
}

@Override
public boolean hasStableIds() {
	return innerAdapter.hasStableIds();
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
	return innerAdapter.getView(position, convertView, parent);
}

/**
 * Types and the type count both come from the inner adapter, so the two stay consistent for view
 * recycling.
 */
@Override
public int getItemViewType(int position) {
	return innerAdapter.getItemViewType(position);
}

@Override
public int getViewTypeCount() {
	return innerAdapter.getViewTypeCount();
}

@Override
public boolean isEmpty() {
	return innerAdapter.isEmpty();
}
}
