/*
 * Popup holding a ListView. Row binding and item clicks are handed to outside listeners. showItems
 * wraps the list in a CommonAdapter whose convert calls ConvertListener, and a row click calls the
 * ItemClickCallback held in the holder. The holder adds a caller-chosen position to each click, so
 * one callback can tell apart several popups or triggers.
 */
package com.solmeza.ztx.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.UltimatePopupWindow;
import com.solmeza.ztx.R;

import java.util.List;
import java.util.Map;

/**
 * 包含ListView的PopupWindow,list用CommonAdapter实现
 * 设置ConvertListener,用于实现list的Convert方法
 */
public class SelectPopup extends UltimatePopupWindow implements AdapterView.OnItemClickListener {

	private ListView listView;
	private ItemClickListenerHolder itemClickListener;
	private ConvertListener convertListener;
	/**
	 * Set only by the four-argument constructor. The no-argument one leaves it null, and showItems
	 * passes it to the adapter.
	 */
	private Context context;

	/**
	 * 初始化容器
	 *
	 * @param layoutId 布局
	 * @param width    宽度
	 * @param height   高度
	 */
	public SelectPopup(Context context, int layoutId, int width, int height) {
		super(context, layoutId, width, height, true);
		this.context = context;
	}

	public SelectPopup() {
		super(null, 0, 0, 0);
	}

	@Override
	public void initView() {
		// Any layout given to the constructor must contain R.id.ultimate_lv.
		listView = (ListView) findViewById(R.id.ultimate_lv);
	}

	@Override
	public void initEvent() {
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// With no holder set, clicks are ignored. Otherwise the row index and the holder's stored
		// position are both passed on.
		if (itemClickListener != null) {
			itemClickListener.callback.onItemClick2(this, parent, view,
					position, id, itemClickListener.position);
		}
	}

	public void setItemClickListener(ItemClickListenerHolder itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * An inner, non-static class, so it must be created from a popup instance (popup.new
	 * ItemClickListenerHolder(...)).
	 */
	public class ItemClickListenerHolder {
		ItemClickCallback callback;
		int position;

		public ItemClickListenerHolder(ItemClickCallback callback, int position) {
			super();
			this.callback = callback;
			this.position = position;
		}

	}

	public interface ItemClickCallback {
		/**
		 * listPosition is the clicked row, and position is the value stored in the holder.
		 */
		void onItemClick2(SelectPopup popup, AdapterView<?> parent, View view,
				int listPosition, long id, int position);
	}

	public void setConvertListener(ConvertListener convertListener) {
		this.convertListener = convertListener;
	}


	/**
	 * A null list keeps the current adapter. Each other call replaces it with a new adapter over
	 * the given row layout.
	 */
	public void showItems(List<Map<String, Object>> list, int layoutId) {
		if (list != null) {
			ItemAdapter adapter = new ItemAdapter(context, list, layoutId);
			listView.setAdapter(adapter);
		}
	}

	public interface ConvertListener {
		void convert2(Object data, Holder holder, int position);
	}

	private class ItemAdapter extends CommonAdapter {

		public ItemAdapter(Context context, List mData, int itemLayoutId) {
			super(context, mData, itemLayoutId);
		}

		@Override
		public void convert(Object data, Holder holder, final int position) {
			// convertListener is read each time a row is bound, so a listener set after showItems
			// still applies to rows bound later. Without one, rows keep their inflated content.
			if (convertListener != null) {
				convertListener.convert2(data, holder, position);
			}
		}

	}

}
