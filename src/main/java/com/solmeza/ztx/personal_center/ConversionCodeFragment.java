/*
 * Lists the signed-in user's conversion codes by reusing the RecommendShopFragment list screen and
 * overriding its request, parsing, row layout and empty view. openUrl posts the session id to the
 * cdKeyTwo endpoint, onConnComplete turns the JSON array into maps for the adapter, and
 * convertItem binds each row's title. Tapping a row turns that row's map back into JSON and opens
 * ConversionCodeFrag with it. The left bar button and the Back key both finish with RESULT_OK and
 * no data.
 */
package com.solmeza.ztx.personal_center;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.CustomItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.shopping.RecommendShopFragment;

import java.util.List;
import java.util.Map;

/**
 * 兑换码表
 */
public class ConversionCodeFragment extends RecommendShopFragment {
    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Whatever decoration is current after super.initEvent is removed first, so only the one
        // added on the next line applies to this list.
        recyclerView.removeItemDecoration(recyclerView.getCurrentItemDecoration());
        recyclerView.addItemDecoration(new CustomItemDecoration(getActivity(), 1, 0));
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle(R.string.text_my_conversion_code);
        setOnFlexibleClickListener();
    }

    @Override
    public void buildEmptyView() {
        // The empty layout is set and shown here, and its two text views get this screen's own
        // icon glyph and "no conversion code yet" message.
        recyclerView.setEmptyView(R.layout.lay_empty_list);
        recyclerView.showEmptyView();
        View tv_empty = recyclerView.getEmptyView();
        TextView tv_ic = (TextView) tv_empty.findViewById(R.id.tv_ic);
        TextView tv_text = (TextView) tv_empty.findViewById(R.id.text1);
        tv_text.setText(R.string.text_not_have_yet_consumption_conversion_code);
        tv_ic.setText(R.string.text_ic_preferential);
    }

    @Override
    public void openUrl() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/user/index/cdKeyTwo"
                , new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()})
                , false);
    }

    @Override
    public void onConnComplete(String content, int flag, Object... params) {
        // The pull-to-refresh state is ended before parsing, so the spinner stops even when the
        // array comes back empty.
        recyclerView.onRefreshComplete();
        // Each map holds only these four keys; convertItem and the detail screen can read nothing
        // else from a row.
        List<Map<String, Object>> data = JsonFormat.formatArray(content, "title", "cdkey", "order_sn",
                "order_type");
        adapter.insertAll(data, true);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_conversion_code_item;
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        // Only the image view's size is adjusted here; the row's text comes from the title key
        // alone.
        Compatible.compatSize(holder.getView(R.id.iv_img), 100);
        Map<String, Object> data = (Map<String, Object>) item;
        holder.setText(R.id.tv_shop_name, data.get("title"));
    }

    @Override
    public void onLeftClickListener() {
        setActivityResult(Activity.RESULT_OK, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the down event of Back is consumed and returns true; the matching up event and
        // every other key go to the parent's handler.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            onLeftClickListener();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onRecycleItemClickListener(Object item, View v, int position, long value, int type) {
        // The clicked row's map is encoded as a JSON string so it can travel as the s_data
        // argument of the detail fragment.
        replaceFragment(new ConversionCodeFrag().setArgument(new String[]{"s_data"}, new Object[]{JsonFormat.decodeJsonObject((Map<String, Object>) item)}), true);
    }
}
