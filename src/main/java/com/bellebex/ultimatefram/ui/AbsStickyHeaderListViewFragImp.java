/*
 * Declares what a fragment with a sticky-header list exposes: its header list view and reloadable
 * wrapper, getting, setting and building its adapter, and registering item, long-click and header
 * click listeners.
 */
package com.bellebex.ultimatefram.ui;

import android.widget.AdapterView;

import com.bellebex.ultimatefram.view.listview.ReloadStickyHeaderListView;
import com.bellebex.ultimatefram.view.listview.adapter.StickyHeaderListAdapter;

import widget.header.HeaderListView;

/**
 * 具备粘性头部功能的ListView的UI接口操作定义类型
 */
public interface AbsStickyHeaderListViewFragImp extends ListFragImp {

	/**
	 * The caller picks the type parameter, so the result is cast unchecked to that type, and a
	 * wrong choice fails with ClassCastException at the call site.
	 */
	public <HLV extends HeaderListView> HLV getStickyHeaderListView();

	public <RHLV extends ReloadStickyHeaderListView> RHLV getReloadStickyHeaderListView();

	public <SHA extends StickyHeaderListAdapter> SHA getAdapter();
	
	public void setAdapter(StickyHeaderListAdapter adapter);
	
	public <SHA extends StickyHeaderListAdapter> SHA buildAdapter();
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener);

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener);

	public void setOnHeaderItemClickListener(HeaderListView.OnHeaderClickListener listener);
	
}
