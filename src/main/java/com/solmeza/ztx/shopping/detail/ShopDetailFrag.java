/*
 * Shows one shop's details loaded from the server: name, hours, description, address, service
 * phone, delivery terms, logo, favourite state and promotions. openUrl posts the session id and
 * mShopId to a detail path chosen from the i_shop_type argument. onConnComplete fills the views
 * from the JSON answer and keeps the coordinates, phone and favourite state in fields. Taps on the
 * phone row, the address group and the favourite label use those fields, so they act on the last
 * loaded shop. Favourite add and delete requests answer with flags 3 and 4, and only then does the
 * label flip. The text watcher collapses a description that spans several lines to one ellipsized
 * line, and the more label toggles it.
 */
package com.solmeza.ztx.shopping.detail;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.BaiduMapFrag;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.textview.UltimateTextWatcher;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig.ServerUrl;
import com.solmeza.ztx.shopping.GoodsReviewFragment;

import java.util.List;
import java.util.Map;

public class ShopDetailFrag extends UltimateNetFrag implements View.OnClickListener, UltimateTextWatcher.OnTextChangedListener {
    /**
     * The description and more views are shared by onClick and onTextChanged. The favourite
     * label's text and selected state follow mCollected.
     */
    private TextView mDescribeView, mCollectView, mAddressView, mMoreView;
    /**
     * Shop to load and to add or remove as a favourite. It is set from the s_shop_id argument and
     * replaced by reloadShop.
     */
    private String mShopId;
    /**
     * Kept as strings. They are null until the first detail answer and "0" when the server sends
     * none. Navigation starts only once both are set.
     */
    private String mLongitude;
    private String mLatitude;
    /**
     * Service phone, or "" when the answer has none. It is dialled as is when the phone row is
     * tapped.
     */
    private String mMobile;
    /**
     * Holds the server's is_collect value, then the result of the last favourite answer. It
     * decides whether a tap sends add or delete.
     */
    private boolean mCollected;

    @Override
    protected boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    public int setContentView() {
        return R.layout.lay_shop_details;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        mDescribeView = (TextView) findViewById(R.id.tv_shop_describe);
        mAddressView = (TextView) findViewById(R.id.tv_address);
        mCollectView = (TextView) findViewById(R.id.tv_collect);
        mMoreView = (TextView) findViewById(R.id.tv_more);
        // Every view passed here sends its taps to onClick, which switches on the view id.
        setOnClick(this, mCollectView, mMoreView, mCollectView,
                findViewById(R.id.rl_service_phone), findViewById(R.id.lin_address_group),
                findViewById(R.id.tv_collect));
        // Each change to the description text runs onTextChanged, which decides whether the text
        // needs collapsing.
        mDescribeView.addTextChangedListener(new UltimateTextWatcher(this));
        mCompatible.compatSize(R.id.iv_img, 278);
        // toString is called on the value directly, so the s_shop_id argument must be present.
        mShopId = getArgument("s_shop_id").get("s_shop_id").toString();
        setViewVisible(R.id.tv_comments, View.GONE);
        // Runs after mShopId is set, so any request started from the superclass already sees the
        // shop id.
        super.initEvent(savedInstanceState);
    }

    @Override
    public void openUrl() {
        // With i_shop_type 2 this posts sess_id and id to baseUrl + "/shop/TakeOut/shopDetail".
        // The int cast unboxes the stored argument, so it must be an Integer.
        openUrl(ServerUrl.baseUrl + "/shop" + getPathForType((int) getArgument("i_shop_type").get("i_shop_type")),
                new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), mShopId}), false);
    }

    /**
     * Switches to another shop and fetches it again. The views change only when the answer reaches
     * onConnComplete.
     */
    public void reloadShop(String shopId) {
        mShopId = shopId;
        openUrl();
    }

    @NonNull
    private String getPathForType(int type) {
        String path;
        switch (type) {
            case 1://附近商铺
                path = "/Nearby/shopDetail";
                break;
            case 2://外卖商家
                path = "/TakeOut/shopDetail";
                break;
            default:
                path = "/Market/shopDetail";
                break;
        }
        return path;
    }

    @Override
    public void onConnComplete(String result, int connFlag, Object[] in) {
        // connFlag tells which request answered. 3 and 4 are the favourite add and delete sent
        // from onClick, and any other flag is handled as the shop detail answer.
        switch (connFlag) {
            case 3:
                // Answer to the add request: the label shows favourited and the next tap sends
                // delete.
                mCollectView.setText(R.string.text_have_collect);
                mCollectView.setSelected(true);
                mCollected = true;
                break;
            case 4:
                mCollectView.setText(R.string.text_collect);
                mCollectView.setSelected(false);
                mCollected = false;
                break;
            default:
                // is_collect, is_delivery and shop_logo are dereferenced directly below, so the
                // answer must contain them.
                Map<String, Object> map = JsonFormat.formatJson(result, "id", "shop_name", "shop_logo", "address", "mobile", "open_time",
                        "close_time", "longitude", "latitude", "exchange_rate", "shop_money", "total_money", "score", "is_delivery",
                        "delivery_price", "send_price", "delivery_info", "goods_total", "shop_info", "is_collect", "shop_discount");
                // Empty coordinates fall back to "0". After any load both are non-null, so a tap
                // on the address then always opens navigation.
                mLongitude = UltimateUtils.isEmpty(map.get("longitude")) ? "0" : map.get("longitude").toString();
                mLatitude = UltimateUtils.isEmpty(map.get("latitude")) ? "0" : map.get("latitude").toString();
                mMobile = UltimateUtils.isEmpty(map.get("mobile")) ? "" : map.get("mobile").toString();
                setText(R.id.tv_shop_name, map.get("shop_name"));
                // Hours are shown as open~close, for example 09:00~22:00.
                setText(R.id.tv_operation_time, map.get("open_time") + "~" + map.get("close_time"));
                setText(mDescribeView, map.get("shop_info"));
                setText(mAddressView, map.get("address"));
                setText(R.id.tv_service_phone, getString(R.string.text_f_shop_service, mMobile));
                // equals(1) compares with a boxed Integer 1, and the result drives both the label
                // text and the selected state.
                mCollected = map.get("is_collect").equals(1);
                setText(mCollectView, mCollected ? getString(R.string.text_have_collect) : getString(R.string.text_collect));
                mCollectView.setSelected(mCollected);
                // Delivery terms show only when is_delivery is "on". Otherwise the block is
                // INVISIBLE, so it still takes its space in the layout.
                if (map.get("is_delivery").equals("on")) {
                    setViewVisible(R.id.lin_delivery_info, View.VISIBLE);
                    setText(R.id.tv_up_to_send, getString(R.string.text_f_money_send, map.get("send_price")));
                    setText(R.id.tv_distribution_money, getString(R.string.text_f_shipping_fee, map.get("delivery_price")));
                } else {
                    setViewVisible(R.id.lin_delivery_info, View.INVISIBLE);
                }
                //加载图片
                UltimateImageLoaderHelper.loadImage(map.get("shop_logo").toString(), (ImageView) findViewById(R.id.iv_img), UltimateImageLoaderHelper.LoadType.HTTP);
                // Each shop_discount entry has a type and a content array. Entries of one type add
                // to the same builder, so each of the three lines gathers every rule of its kind.
                List<Map<String, Object>> activitiesMapList = JsonFormat.formatArray(map.get("shop_discount"), "content", "type");
                StringBuilder reductionStrBuilder = new StringBuilder();
                StringBuilder sendStrBuilder = new StringBuilder();
                StringBuilder freeStrBuilder = new StringBuilder();
                for (Map<String, Object> activityMap : activitiesMapList) {
                    switch (activityMap.get("type").toString()) {
                        case "1"://满减
                            for (Map<String, Object> fullMapTemp : JsonFormat.formatArray(activityMap.get("content"), "full", "cut")) {
                                // The first rule gets the icon text and a space, and later rules
                                // are joined with ';'. For example, full 30 cut 5 and full 50 cut
                                // 10 give icon + " 满30减5;满50减10".
                                if (reductionStrBuilder.length() <= 0) {
                                    reductionStrBuilder.append(getString(R.string.text_ic_full_reduction_1)).append(" ");
                                } else {
                                    reductionStrBuilder.append(";");
                                }
                                reductionStrBuilder.append(String.format("满%s减%s", fullMapTemp.get("full"), fullMapTemp.get("cut")));
                            }
                            break;
                        case "2"://满免配送费
                            List<Map<String, Object>> distributionList = JsonFormat.formatArray(activityMap.get("content"), "full", "free");
                            // Only the first threshold in this content list is shown.
                            if (!UltimateUtils.isListEmpty(distributionList)) {
                                freeStrBuilder.append(getString(R.string.text_ic_full_free_1)).append(" ").append(String.format("满%s免配送费", distributionList.get(0).get("full")));
                            }
                            break;
                        case "3"://满赠
                            for (Map<String, Object> full_temp : JsonFormat.formatArray(activityMap.get("content"), "full", "goods_name")) {
                                // Built like the reductions: the icon once, then 满full赠送goods_name
                                // rules joined with ';'.
                                if (sendStrBuilder.length() <= 0) {
                                    sendStrBuilder.append(getString(R.string.text_ic_full_send_1)).append(" ");
                                } else {
                                    sendStrBuilder.append(";");
                                }
                                sendStrBuilder.append(String.format("满%s赠送%s", full_temp.get("full"), full_temp.get("goods_name")));
                            }
                            break;
                    }
                }
                //检测是否有店铺活动信息
                if (UltimateUtils.isAllEmpty(reductionStrBuilder, sendStrBuilder, freeStrBuilder)) {
                    setViewVisible(R.id.lin_shop_activities, View.GONE);
                } else {
                    setViewVisible(R.id.lin_shop_activities, View.VISIBLE);
                    //满减
                    if (reductionStrBuilder.length() > 0) {
                        setViewVisible(R.id.tv_reduction, View.VISIBLE);
                        // Two span sets cover the same ranges. Index 0 to 1, the first character,
                        // gets the accent colour and size 50, and index 1 to the end gets c_999999
                        // and size 40.
                        UltimateViewHelper.setTextSpanSet(findViewById(R.id.tv_reduction), reductionStrBuilder,
                                new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan, new int[]{0, 1}, new int[]{1, reductionStrBuilder.length()}, new int[]{getResources().getColor(R.color.c_ff635b), getResources().getColor(R.color.c_999999)}, new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE}),
                                new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan, new int[]{0, 1}, new int[]{1, reductionStrBuilder.length()}, new int[]{50, 40}, new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE}));
                    } else {
                        setViewVisible(R.id.tv_reduction, View.GONE);
                    }
                    //赠送
                    if (sendStrBuilder.length() > 0) {
                        setViewVisible(R.id.tv_send, View.VISIBLE);
                        // Same span layout as the reduction line, with c_18b4ed for the first
                        // character.
                        UltimateViewHelper.setTextSpanSet(findViewById(R.id.tv_send), sendStrBuilder,
                                new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan, new int[]{0, 1}, new int[]{1, sendStrBuilder.length()}, new int[]{getResources().getColor(R.color.c_18b4ed), getResources().getColor(R.color.c_999999)}, new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE}),
                                new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan, new int[]{0, 1}, new int[]{1, sendStrBuilder.length()}, new int[]{50, 40}, new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE}));
                    } else {
                        setViewVisible(R.id.tv_send, View.GONE);
                    }
                    //免配送费
                    if (freeStrBuilder.length() > 0) {
                        setViewVisible(R.id.tv_free, View.VISIBLE);
                        // Same span layout again, with c_2aae84 for the first character.
                        UltimateViewHelper.setTextSpanSet(findViewById(R.id.tv_free), freeStrBuilder,
                                new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan, new int[]{0, 1}, new int[]{1, freeStrBuilder.length()}, new int[]{getResources().getColor(R.color.c_2aae84), getResources().getColor(R.color.c_999999)}, new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE}),
                                new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan, new int[]{0, 1}, new int[]{1, freeStrBuilder.length()}, new int[]{50, 40}, new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE}));
                    } else {
                        setViewVisible(R.id.tv_free, View.GONE);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_service_phone://拨打电话
                // Dials mMobile as kept from the last detail answer. Before any answer it is still
                // null.
                UltimateService.callDial(getActivity(), mMobile);
                break;
            case R.id.lin_address_group://导航
                // Null only before the first detail answer. The map fragment gets the coordinate
                // strings plus the address label's current text.
                if (mLatitude != null && mLongitude != null) {
                    replaceFragment(new BaiduMapFrag().setArgument(
                            new String[]{"s_baidu_map_type", "d_latitude", "d_longitude", "s_address"},
                            new Object[]{"s_map_type_navi", mLatitude, mLongitude, mAddressView.getText().toString()}), true);
                }
                break;
            case R.id.tv_collect://收藏
                // Chooses add or delete from the current state. Flag 3 or 4 lets onConnComplete
                // tell the answers apart.
                if (!mCollected) {
                    openUrl(ServerUrl.baseUrl + "/shop/Collect/add",
                            new RequestParams(new String[]{"sess_id", "shop_id"}, new String[]{getSessId(), mShopId}), 3);
                } else {
                    openUrl(ServerUrl.baseUrl + "/shop/Collect/delete",
                            new RequestParams(new String[]{"sess_id", "shop_id"}, new String[]{getSessId(), mShopId}), 4);
                }
                // The state changes in onConnComplete, once the server has answered.
                break;
            case R.id.tv_more:
                TextView textView = (TextView) v;
                // The label's own text holds the state. While it reads text_more the description
                // is collapsed, so this expands it to all its lines; otherwise the description
                // goes back to one ellipsized line.
                if (textView.getText().equals(getString(R.string.text_more))) {
                    mDescribeView.setSingleLine(false);
                    mDescribeView.setEllipsize(null);
                    textView.setText(getString(R.string.text_shrink));
                } else {
                    mDescribeView.setEllipsize(TextUtils.TruncateAt.END);
                    mDescribeView.setSingleLine(true);
                    textView.setText(getString(R.string.text_more));
                }
                break;
            // Matches only a view whose id is 110. It opens the review list for mShopId.
            case 110:
                replaceFragment(new GoodsReviewFragment().setArgument(new String[]{"s_shop_id"}, new Object[]{mShopId}), true);
                break;
        }
    }

    @Override
    public void onTextChanged(Editable s, boolean isFirst) {
        // Once the description lays out over more than one line, the more label appears and the
        // text collapses to one ellipsized line. A one-line description leaves the label as the
        // layout set it.
        if (mDescribeView.getLineCount() > 1) {
            mMoreView.setVisibility(View.VISIBLE);
            mDescribeView.setEllipsize(TextUtils.TruncateAt.END);
            mDescribeView.setSingleLine(true);
        }
    }
}
