/*
 * Extends StickyListHeadersListView with a setAdapter overload for HeaderListAdapter and a
 * sticky-header listener that receives this HeaderListView instead of the library's list type, so
 * callers need no cast.
 */
package widget.header;

import android.content.Context;
import android.view.View;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * StickyListHeadersListView that takes a HeaderListAdapter and reports sticky-header changes with
 * itself as the list.
 */
public class HeaderListView extends StickyListHeadersListView {

public interface OnStickyHeaderChangedListener {

	public void onStickyHeaderChanged(HeaderListView l, View header, int itemPosition, long headerId);
}

public HeaderListView(Context context) {
	super(context);
}

/**
 * An overload, not an override: the inherited setAdapter for other StickyListHeadersAdapter types
 * is still callable.
 */
public void setAdapter(HeaderListAdapter adapter) {
	super.setAdapter(adapter);
}

public void setOnStickyHeaderChangedListener(final OnStickyHeaderChangedListener listener) {
	// Each call installs a new library listener that forwards the header, item position and header
	// id unchanged.
	super.setOnStickyHeaderChangedListener(new StickyListHeadersListView.OnStickyHeaderChangedListener() {

		@Override
		public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
			listener.onStickyHeaderChanged(HeaderListView.this, header, itemPosition, headerId);
		}
	});
}

/**
 * Jumps to the row without animation.
 */
public void scrollToPosition(int position) {
	setSelection(position);
}
}
