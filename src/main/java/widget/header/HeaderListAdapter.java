package widget.header;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Adapter of a HeaderListView: besides the rows it gives each position a header id and a header
 * view. Rows that share a header id share one header.
 */
public interface HeaderListAdapter extends StickyListHeadersAdapter {
}
