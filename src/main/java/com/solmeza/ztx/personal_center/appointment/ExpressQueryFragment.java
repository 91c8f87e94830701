/*
 * Shows the tracking page for one shipment. A header holds the courier logo, tracking number,
 * courier name and current state, and the list of tracking events follows it. openUrl reads the
 * courier name and tracking number from the arguments and posts them with the session id.
 * onConnComplete maps the state code to a Chinese label, fills the list from the data array and
 * loads exp_photo into the header logo. Rows are styled as a timeline, with one highlighted entry
 * and a vertical line centred on each dot.
 */
package com.solmeza.ztx.personal_center.appointment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.service.NotifyListFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 物流查询
 */
public class ExpressQueryFragment extends NotifyListFragment {
    private ImageView logoView;
    private TextView statusView;
    private String expressName, orderNumber;
    /**
     * Maps the state string from the response to a display label: an empty state maps to 无, and a
     * code not listed here yields null from get.
     */
    private Map<String, String> statusNames = new HashMap<>();

    public ExpressQueryFragment() {
        statusNames.put("0", "在途");
        statusNames.put("1", "揽件");
        statusNames.put("2", "疑难");
        statusNames.put("3", "签收");
        statusNames.put("4", "退签");
        statusNames.put("5", "派件");
        statusNames.put("6", "退回");
        statusNames.put("", "无");
    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_express_query);
    }

    /**
     * Left empty so this screen sets no empty view of its own.
     */
    @Override
    public void buildEmptyView() {
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Passing null clears the row click handler.
        setOnItemClickListener(null);
        // Removes the divider currently installed on the list.
        recyclerView.removeItemDecoration(recyclerView.getCurrentItemDecoration());

        // Inflated without a parent because it is attached below as the list's parallax header.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.lay_express_query_header, null);
        logoView = (ImageView) headerView.findViewById(R.id.iv_img);
        Compatible.compatSize(logoView, 150);
        statusView = (TextView) headerView.findViewById(R.id.tv_logistics_status);
        // expressName and orderNumber are assigned only in openUrl, so this text shows whatever
        // openUrl has stored by the time the header is built.
        setText(new View[]{
                        headerView.findViewById(R.id.tv_express_order_num),
                        headerView.findViewById(R.id.tv_express_company)
                },
                new Object[]{
                        "物流单号 : " + orderNumber,
                        expressName
                });
        recyclerView.setParallaxHeader(headerView);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_express_query_item;
    }

    @Override
    public void openUrl() {
        // Both arguments are kept in fields because the header text reuses them.
        Map<String, Object> map = getArgument(new String[]{"s_express_name", "s_orderNum"});
        expressName = (String) map.get("s_express_name");
        orderNumber = (String) map.get("s_orderNum");
        openUrl(AppConfig.ServerUrl.baseUrl + "/service/express/searchOnline",
                new RequestParams(new String[]{"sess_id", "express_name", "orderNum"},
                        new String[]{getSessId(), expressName, orderNumber})
                , false);
    }

    @Override
    public void onConnComplete(String json, int method, Object[] format) {
        recyclerView.onRefreshComplete();
        Map<String, Object> baseMap = JsonFormat.formatJson(json, new String[]{
                "ischeck", "status", "condition", "state", "data", "exp_photo"
        });
        // state is looked up as a string key in statusNames; a code that is not listed there gives
        // null.
        setText(statusView, getString(R.string.text_f_logistics_state, statusNames.get(baseMap.get("state"))));
        // Each element of data becomes a map with time, context and ftime; convertItem displays
        // context and ftime.
        adapter.insertAll(JsonFormat.formatArray(baseMap.get("data"),
                new String[]{"time", "context", "ftime"}), true);

        UltimateImageLoaderHelper.loadImage(baseMap.get("exp_photo"), logoView);
    }

    @Override
    public void convertItem(Object o, UltimateRecycleHolder holder, int pos) {
        Map<String, Object> map = (Map<String, Object>) o;
        holder.setText(R.id.tv_status, map.get("context"));
        holder.setText(R.id.tv_time, map.get("ftime"));

        View view = holder.getView(R.id.v_temp);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ScreenInfo.dip2Px(1),
                ViewGroup.LayoutParams.MATCH_PARENT);
        // A new 1 dp wide, full-height params object is built on every bind, so the BELOW rule
        // added for position 1 never carries over to a recycled view at another position.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);//水平居中    

        // Position 1 gets the highlighted look: a size-40 blue dot, blue texts and a line that
        // starts below the dot. Every other position gets a size-20 grey dot and grey texts, with
        // the line running the full height.
        if (pos == 1) {// 第一项
            params.addRule(RelativeLayout.BELOW, R.id.iv_img);

            Compatible.compatSize(holder.getView(R.id.iv_img), 40);
            holder.setBackgroundResource(R.id.iv_img, R.drawable.bg_oval_solid_18b4ed);
            holder.setTextColor(R.id.tv_status, getResources().getColor(R.color.c_18b4ed));
            holder.setTextColor(R.id.tv_time, getResources().getColor(R.color.c_18b4ed));
        } else {
            Compatible.compatSize(holder.getView(R.id.iv_img), 20);
            holder.setBackgroundResource(R.id.iv_img, R.drawable.bg_oval_solid_999999);
            holder.setTextColor(R.id.tv_status, getResources().getColor(R.color.c_999999));
            holder.setTextColor(R.id.tv_time, getResources().getColor(R.color.c_999999));
        }

        view.setLayoutParams(params);
    }
}
