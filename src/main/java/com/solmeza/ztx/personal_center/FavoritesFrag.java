/*
 * Lists the user's favourite shops in a swipe list and offers one delete action per row. openUrl
 * loads the list. Deleting posts with request code 1, and onConnComplete answers that by loading
 * the list again. Any other reply fills the adapter. Leaving through the back key or the left bar
 * button reports RESULT_OK to the calling activity.
 */
package com.solmeza.ztx.personal_center;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RatingBar;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateSwipeListFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenu;
import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuCreator;
import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuItem;
import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuListView;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig.ServerUrl;
import com.solmeza.ztx.shopping.ShopCenterFragment;
import com.solmeza.ztx.shopping.detail.ShopPagerFrag;

import java.util.Map;

/**
 * <p>Description:我的收藏</p>
 */
public class FavoritesFrag extends UltimateSwipeListFrag implements AdapterView.OnItemClickListener,OnRefreshListener,SwipeMenuListView.OnMenuItemClickListener{
    /**
     * Taken from the superclass in initEvent; every callback below works through it.
     */
    private CommonAdapter adapter;
    @Override
    public void initEvent(Bundle savedInstanceState) {
        // The superclass is set up first, so getAdapter returns the list's adapter.
        super.initEvent(savedInstanceState);
        adapter = getAdapter();
        setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu, int position) {
                SwipeMenuItem item = new SwipeMenuItem(getActivity());
                item.setBackground(R.color.c_ef4437);
                item.setWidth(85);
                item.setTitle(R.string.text_delete);
                item.setTitleColor(getResources().getColor(android.R.color.white));
                item.setTitleSize(55);
                menu.addMenuItem(item);
            }
        });
        setOnMenuItemClickListener(this);
        setOnItemClickListener(this);
        setOnRefreshListener(this);
    }

    @Override
    public void openUrl() {
        openUrl(ServerUrl.baseUrl + "/shop/Collect/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
    }

    @Override
    public void onConnComplete(String returnInfo, int what, Object[] object) {
        // request code 1: a favourite was deleted, reload the list
        if (what == 1)
            openUrl();
        else {
            // Ends the pull-to-refresh state before new rows are added; the parsed array carries
            // each field that convertItem and onItemClick read.
            onRefreshComplete();
            adapter.addAllDatum(JsonFormat.formatArray(returnInfo, "id", "shop_name","shop_logo","address","count","sum","score","show_type","send_price","sale_sum"), true);
        }
    }

    @Override
    public void onConnError(String returnInfo, int errorNo, Object[] errorData) {
        // Only error number 0 runs the base handling and empties the list; other error numbers are
        // ignored.
        if(errorNo == 0) {
            super.onConnError(returnInfo, errorNo, errorData);
            adapter.clear();
        }
    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_favorites);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_surrounding_item;
    }

    @Override
    protected void convertItem(Object item, Holder holder, int position) {
        // Sizes the shop image to 300 by 240 on every bind, because holders are reused.
        Compatible.compatSize(holder.getView(R.id.iv_shop_img), 300, 240);
        Map<String, Object> data = (Map<String, Object>) item;
        holder.setImageViewByAddress(data.get("shop_logo"),R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        holder.setText(R.id.tv_shop_name, data.get("shop_name"));
        holder.setText(R.id.tv_comments, getString(R.string.text_f_comments, data.get("count")));
        holder.setText(R.id.tv_address, data.get("address"));
        // Distance is always hidden in favourites, even though the shared row layout has it.
        holder.setVisibility(R.id.tv_distance, View.GONE);
        ((RatingBar) holder.getView(R.id.rating)).setRating(Float.valueOf(data.get("score").toString()));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back press is consumed after the result is set; other keys and the key-up event go
        // to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            setActivityResult(Activity.RESULT_OK, null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLeftClickListener() {
        setActivityResult(Activity.RESULT_OK, null);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The row's id is sent as shop_id; request code 1 makes onConnComplete reload the list
        // instead of parsing the reply as rows.
        Map<String, Object> data = (Map<String, Object>) adapter.getItem(position);
        switch (index) {
            case 0://删除
                openUrl(ServerUrl.baseUrl+"/shop/Collect/delete", new RequestParams(new String[]{"sess_id", "shop_id"}, new String[]{getSessId(), data.get("id").toString()}), 1);
                break;
        }
        // Returning false leaves the menu's default closing behaviour to the list view.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> data = (Map<String, Object>) parent.getItemAtPosition(position);
        // show_type 1 opens the shop centre with s_id, while 2 and 3 open the shop pager with
        // s_shop_id. Any other value does nothing.
        switch (data.get("show_type").toString()) {
            case "1":
                //进入商店
                replaceFragment(new ShopCenterFragment().setArgument(new String[]{"s_id"}, new Object[]{data.get("id")}), true);
                break;
            case "2":
            case "3":
                replaceFragment(new ShopPagerFrag().setArgument(new String[]{"s_shop_id"}, new Object[]{data.get("id")}), true);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh simply reloads the full list.
        openUrl();
    }
}
