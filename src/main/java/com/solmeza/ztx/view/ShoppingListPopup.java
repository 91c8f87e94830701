/*
 * Bottom popup that lists the cart items, each with minus and plus buttons. showWithItems takes
 * the values of the caller's map, puts them in the adapter and shows the popup at the top of the
 * given view. Count changes go to a GoodsDetailPopup.CountListener, which must be set through
 * setListener before any click, because the click handlers call it without a null check. The clean
 * button tells the listener and then closes the popup.
 */
package com.solmeza.ztx.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.UltimatePopupWindow;
import com.solmeza.ztx.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * comment: 购物车列表
 */
public class ShoppingListPopup extends UltimatePopupWindow implements View.OnClickListener {

    /**
     * 改变商品数量接口
     */
    private GoodsDetailPopup.CountListener listener;

    /**
     * Null until initEvent creates it, and showWithItems depends on it.
     */
    private ShoppingListAdapter adapter;

    public ShoppingListPopup(Context context, int height) {
        super(context, R.layout.lay_shopping_list_popup, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent() {
        setOnClick(this, R.id.tv_clean);
        setAnimationStyle(R.style.DialogTransBottomAnim);
        // Black background at alpha 0x7F, about half opaque.
        setColorBackGroundDrawable("#000000", 0x7F);
        View polygon = findViewById(R.id.polygon);
        int w = Compatible.compatibleSize(38);
        int h = Compatible.compatibleSize(30);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
        // Centres the arrow under a point 13dp plus half of a 165-unit width from the left. For
        // example, with 13dp as 26px and compatibleSize returning 165 and 38, the margin is 26 +
        // 82 - 19 = 89, where 165/2 uses integer division.
        params.leftMargin = (int) (ScreenInfo.dip2Px(13.0F) + Compatible.compatibleSize(165) / 2 - (w / 2));
        polygon.setLayoutParams(params);
        ListView listView = (ListView) findViewById(R.id.lv);
        // The list starts empty and is filled by showWithItems.
        listView.setAdapter(adapter = new ShoppingListAdapter(getContext(), new ArrayList(), R.layout.lay_shopping_list_popup_item));

    }

    @Override
    public void onClick(View v) {
        // Only tv_clean is registered with this listener, so every click here is the clean action:
        // the listener is told first, then the popup closes.
        listener.onDismiss2();
        dismiss();//清空购物车
    }

    /**
     * The map keys are ignored and only the values become rows, in the map's iteration order.
     */
    public void showWithItems(View view, Map<Map<String, Object>, Map<String, Object>> items) {
        List list = new ArrayList();
        for (Map.Entry<Map<String, Object>, Map<String, Object>> item : items.entrySet())
            list.add(item.getValue());
        adapter.addAllDatum(list, true);
        showAtTop(view);
    }

    private class ShoppingListAdapter extends CommonAdapter {

        public ShoppingListAdapter(Context context, List list, int layoutResId) {
            super(context, list, layoutResId);
        }

        @Override
        protected void convert(Object objItem, Holder holder, final int position) {
            // The handlers below read "num" right after changeCount, relying on the listener
            // updating this same map.
            final Map<String, Object> item = (Map<String, Object>) objItem;
            holder.setText(R.id.tv_name, item.get("title"));
            // Visibility is set in both branches because holder views are reused between rows.
            if (UltimateUtils.isEmpty(item.get("attribute_name"))) {
                holder.setVisibility(R.id.tv_specifications, View.GONE);
            } else {
                holder.setText(R.id.tv_specifications, item.get("attribute_name"));
                holder.setVisibility(R.id.tv_specifications, View.VISIBLE);
            }
            // Shows the price as, for example, "¥ 12.5".
            holder.setText(R.id.tv_price, String.format("¥ %s", item.get("now_price")));
            holder.setText(R.id.tv_count, item.get("num"));
            holder.setOnClickListener(R.id.tv_ic_minus, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.changeCount(false, item);
                    // "num" must hold an Integer or this cast fails. When the count reaches 0 the
                    // row is removed, and removing the last row closes the popup.
                    if (((Integer) item.get("num")).intValue() == 0) {
                        itemRemove(position);
                        if (getCount() == 0) {
                            dismiss();
                        }
                    } else
                        notifyDataSetChanged();
                }
            });
            holder.setOnClickListener(R.id.tv_ic_plus, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list redraws only when the listener reports that the increase succeeded.
                    if (listener.changeCount(true, item)) {//是否成功加一
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * 设置改变商品数量接口
     */
    public void setListener(GoodsDetailPopup.CountListener listener) {
        this.listener = listener;
    }

}
