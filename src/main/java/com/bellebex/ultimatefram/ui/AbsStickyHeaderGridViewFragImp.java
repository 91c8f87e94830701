/*
 * Contract for a list fragment showing a StickyHeaderGridView. On top of ListFragImp, it builds,
 * sets and returns the StickyHeaderGridAdapter, exposes the grid and its
 * ReloadStickyHeaderGridView, and takes item click, long-click and header click listeners. The
 * type parameters let each getter return the caller's own subclass.
 */
package com.bellebex.ultimatefram.ui;

import android.widget.AdapterView;

import com.bellebex.ultimatefram.view.gridview.ReloadStickyHeaderGridView;
import com.bellebex.ultimatefram.view.gridview.StickyHeaderGridView;
import com.bellebex.ultimatefram.view.gridview.adapter.StickyHeaderGridAdapter;

/**
 * 具备粘性头部功能的GridView的UI接口操作定义类型
 */
public interface AbsStickyHeaderGridViewFragImp extends ListFragImp {

	public <HLV extends StickyHeaderGridView> HLV getStickyHeaderGridView();

	public <RHLV extends ReloadStickyHeaderGridView> RHLV getReloadStickyHeaderListView();

	public <SHA extends StickyHeaderGridAdapter> SHA getAdapter();

	public void setAdapter(StickyHeaderGridAdapter adapter);

	public <SHA extends StickyHeaderGridAdapter> SHA buildAdapter();

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener);

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener);

	/**
	 * StickyHeaderGridView calls this listener with the header id of the section whose header was
	 * tapped.
	 */
	public void setOnHeaderItemClickListener(StickyHeaderGridView.OnHeaderClickListener listener);

}
