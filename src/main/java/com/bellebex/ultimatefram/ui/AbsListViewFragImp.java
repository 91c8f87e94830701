/*
 * Contract for a list fragment built on an AbsListView. On top of the ListFragImp operations, it
 * builds, sets and returns the CommonAdapter, gives access to the AbsListView and its
 * ReloadAbsListView, and takes item click and long-click listeners and the scroll bar switch. The
 * generic getters let callers receive the adapter or view typed as their own subclass.
 */
package com.bellebex.ultimatefram.ui;

import android.widget.AbsListView;
import android.widget.AdapterView;

import com.bellebex.ultimatefram.view.listview.ReloadAbsListView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;

/**
 * 基于AbsListView的UI接口操作定义类型
 */
public interface AbsListViewFragImp extends ListFragImp {

	public <BA extends CommonAdapter> BA buildAdapter();

	public void setAdapter(CommonAdapter adapter);

	public <BA extends CommonAdapter> BA getAdapter();

	public <ALV extends AbsListView> ALV getAbsListView();

	public <RALV extends ReloadAbsListView> RALV getReloadAbsListView();

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener);

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener);

	public void setVerticalScrollBarEnabled(boolean enable);

}
