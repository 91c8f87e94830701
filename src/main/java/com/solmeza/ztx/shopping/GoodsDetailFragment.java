/*
 * Shows one goods item's detail page: a picture pager, name, prices and sales, an HTML
 * description, the shop's name and address, and the first customer comment. initEvent reads the
 * goods and shop ids from the arguments and sends three requests: goods detail, comments (type 1)
 * and shop detail (type 2). onConnComplete dispatches each response by request type and fills the
 * views and fields. The values stored there (title, mobile, shopLogo, homeImage and the view
 * texts) are read later by the click handlers, so calling, adding to the cart and buying only work
 * once the matching responses have arrived. Buy-now opens a quantity popup whose submit posts a
 * confirm-order request (type 4), and that response leads to ConfirmOrderFragment2.
 */
package com.solmeza.ztx.shopping;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.PaginationView1;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.UltimatePopupWindow;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerImageAdapter.UltimatePagerImageBean;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 商品详情 */
public class GoodsDetailFragment extends UltimateNetFrag implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        PaginationView1.OnPaginationChangeListener {

    /**
     * Image pager at the top; its pictures come from the images array of the goods detail
     * response.
     */
    private ViewPagerIndicator indicator;
    private GridView gridView;
    /**
     * Adapter for the grid of the first comment's pictures; it starts empty and is filled when the
     * comments response (type 1) arrives.
     */
    private DetailImageAdapter imageAdapter;
    /**
     * These views also hold state: the buy-now submit reads goodsName, newPrice, describe,
     * oldPrice and shopName back from them to build the order.
     */
    private TextView goodsName, shopName, describe, newPrice, oldPrice,
            hasSales, address, commentsText;
    /**
     * Pages between the goods section and the image-text details; its page changes drive the title
     * in onPaginationSelected.
     */
    private PaginationView1 pagination;
    private WebView webView;
    private ScrollView scrollView;

    /**
     * Raw home_img value from the goods response, stored without conversion and put as is into the
     * order JSON; the buy-now submit requires it to be non-empty.
     */
    private Object homeImage;
    /**
     * goodsId and shopId come from the arguments, mobile and shopLogo from the shop response, and
     * title from the goods response. shopLogo stays null until the shop response arrives, because
     * that branch stores an empty string rather than null when the logo is empty.
     */
    private String
            goodsId,
            shopId,
            mobile,
            shopLogo,
            title;

    /**
     * Created on the first buy-now click and reused afterwards.
     */
    private BuyNowPopup buyNowPopup;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // The caller must pass s_id and s_shop_id; GoodsListFragment passes a row's id and shop_id
        // under these keys.
        Map<String, Object> _map = getArgument(new String[]{"s_id",
                "s_shop_id"});

        setFlexTitle(R.string.text_goods_details);
        setFlexRightText(getString(R.string.text_ic_shopping_cart1));
        setOnFlexibleClickListener();
        setFlexRightTextSize(60);
        // One listener serves the call icon, shop row, cart and buy buttons, more-comments link
        // and back-to-top button; onClick tells them apart by view id.
        setOnClick(this,
                R.id.tv_ic_call,
                R.id.lin_shop,
                R.id.lin_add_shopping_cart,
                R.id.lin_buy_now,
                R.id.lin_look_more_comments, R.id.fl_top);

        goodsId = _map.get("s_id").toString();
        shopId = _map.get("s_shop_id").toString();

        // The adapter is kept in imageAdapter so that the comments response can add pictures to it
        // later.
        gridView.setAdapter(imageAdapter = new DetailImageAdapter(getActivity(),
                new ArrayList<String>(), R.layout.lay_simple_imageview));

        gridView.setOnItemClickListener(this);

        indicator.setIndicatorFillColor(getResources().getColor(R.color.c_ff5000));
        // ORs in the strike-through flag, so the old price is crossed out while the paint's other
        // flags are kept.
        oldPrice.getPaint().setFlags(oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        pagination.setOnPaginationChangeListener(this);

        // Goods detail request by goods id; onConnComplete parses goods details in its default
        // branch, which takes any type other than 1 to 4.
        openUrl(new StringBuilder().append(AppConfig.ServerUrl.baseUrl)
                .append("/shop/Nearby/goodsDetail").toString(),
                new RequestParams(new String[]{"sess_id", "id"}, new String[]{
                        getSessId(), goodsId}));

        // Comments for this goods item in this shop, request type 1.
        openUrl(new StringBuilder().append(AppConfig.ServerUrl.baseUrl)
                .append("/shop/ShopComment/index").toString(),
                new RequestParams(new String[]{"sess_id", "shop_id", "goods_id"},
                        new String[]{getSessId(), shopId, goodsId}), 1);

        // Shop detail by shop id, request type 2; it supplies mobile, shopLogo, the shop name and
        // the address.
        openUrl(new StringBuilder().append(AppConfig.ServerUrl.baseUrl)
                .append("/shop/Nearby/shopDetail").toString(),
                new RequestParams(new String[]{"sess_id", "id"}, new String[]{
                        getSessId(), shopId}), 2);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_goods_details;
    }

    @Override
    public void initView() {
        indicator = (ViewPagerIndicator) findViewById(R.id.vp);

        goodsName = (TextView) findViewById(R.id.tv_goods_name);
        shopName = (TextView) findViewById(R.id.tv_shop_name);
        describe = (TextView) findViewById(R.id.tv_goods_describe);
        newPrice = (TextView) findViewById(R.id.tv_new_price);
        oldPrice = (TextView) findViewById(R.id.tv_old_price);
        hasSales = (TextView) findViewById(R.id.tv_has_sales);
        address = (TextView) findViewById(R.id.tv_address);
        commentsText = (TextView) findViewById(R.id.tv_comments);

        gridView = (GridView) findViewById(R.id.gv);
        pagination = (PaginationView1) findViewById(R.id.scroll_container);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        webView = (WebView) findViewById(R.id.web_view);
    }

    @Override
    public void onConnComplete(String _json, int _requestType, Object[] _obj) {
        // Dispatches by request type: default is goods detail, 1 is comments, 2 is the shop, 3 is
        // the add-to-cart result and 4 is the confirm-order result.
        switch (_requestType) {
            default:
                Map<String, Object> _map = JsonFormat.formatJson(_json,
                        new String[]{"id", "shop_id", "title", "subtitle",
                                "pro_cat_id", "shop_cat_id", "original_price",
                                "now_price", "home_img", "images", "info",
                                "sum_sale"});

                homeImage = _map.get("home_img");

                // Each image address becomes a pager bean loaded over HTTP, in the order the
                // server lists them.
                List<String> _images = JsonFormat.formatArray(_map.get("images"));

                List<UltimatePagerImageBean> _urls = new ArrayList<UltimatePagerImageBean>();
                for (int i = 0; i < _images.size(); i++) {
                    _urls.add(new UltimatePagerImageBean(_images.get(i),
                            UltimateImageLoaderHelper.LoadType.HTTP));
                }
                indicator.setImageAdapter(_urls);

                // Stores the title in the field and shows it in one step; a missing or empty title
                // becomes "", so add-to-cart refuses to send.
                sendMessage(goodsName, title = UltimateUtils.isEmpty(_map.get("title")) ? ""
                        : _map.get("title").toString(), null, MessageHandler.WHAT_SET_TEXT);

                sendMessage(describe, _map.get("subtitle"), null, MessageHandler.WHAT_SET_TEXT);
                // The ¥ prefix added here is stripped again with substring(1) when the buy-now
                // order is built, so both places must stay in step.
                sendMessage(newPrice, "¥" + _map.get("now_price"), null, MessageHandler.WHAT_SET_TEXT);
                sendMessage(oldPrice, _map.get("original_price"), null, MessageHandler.WHAT_SET_TEXT);

                // sum_sale is formatted into the text_f_sold string resource.
                sendMessage(hasSales, getString(R.string.text_f_sold,
                        _map.get("sum_sale")), null, MessageHandler.WHAT_SET_TEXT);

                // The info field is HTML and is rendered as UTF-8 text/html with no base URL.
                webView.loadDataWithBaseURL(null, _map.get("info").toString(), "text/html", "UTF-8", null);

                break;

            case 1:
                // The comment response holds ret, the list of comments, and page, whose total
                // decides what is shown.
                Map<String, Object> _commentMap = JsonFormat.formatJson(_json, new String[]{"ret", "page"});
                // 拿到page数据
                Map<String, Object> _pageMap = JsonFormat.formatJson(_commentMap.get("page"),
                        new String[]{"total", "curPage"});

                int _total = Integer.valueOf(_pageMap.get("total").toString());

                // With no comments, the no-comment text is shown, the comment block and the more
                // link are hidden, the group turns grey and the text background turns white.
                if (_total <= 0) {
                    setText(R.id.tv_comments, getString(R.string.text_no_comment));
                    setViewVisible(new int[]{R.id.lin_comments,
                            R.id.lin_look_more_comments}, new int[]{View.GONE,
                            View.GONE});

                    UltimateViewHelper.setViewBackgroundColor(findViewById(R.id.lin_comments_group),
                            getResources().getColor(R.color.c_f5f5f5));

                    UltimateViewHelper.setViewBackgroundColor(findViewById(R.id.tv_comments),
                            Color.WHITE);

                } else {
                    setViewVisible(R.id.lin_comments, View.VISIBLE);

                    // With exactly one comment, that comment is already shown below, so the more
                    // link is hidden. For example, a total of 5 shows the first comment plus the
                    // link to GoodsReviewFragment.
                    if (_total == 1) {
                        setViewVisible(R.id.lin_look_more_comments, View.GONE);
                    } else {
                        setViewVisible(R.id.lin_look_more_comments, View.VISIBLE);
                    }

                    // The header is the all-comments string followed by the total in brackets; for
                    // example, a total of 12 appends "(12)".
                    setText(commentsText, new StringBuilder()
                            .append(getString(R.string.text_all_comments))
                            .append("(").append(_pageMap.get("total"))
                            .append(")").toString());

                    List<Map<String, Object>> _list = JsonFormat.formatArray(_commentMap.get("ret"),
                            new String[]{"id", "shop_id", "user_name", "user_id",
                                    "user_photo", "order_id", "goods_id",
                                    "content", "images", "is_reply", "reply",
                                    "score", "reply_time", "add_time", "status"});

                    // Only the first comment in the returned list is shown, so the list must be
                    // non-empty whenever total is above zero.
                    Map<String, Object> _temp = _list.get(0);

                    List<String> _l = JsonFormat.formatArray(_temp.get("images"));

                    // That comment's pictures fill the grid; tapping one opens the pictures in
                    // DisplayImageActivity through onItemClick.
                    imageAdapter.addAllDatum(_l, false);

                    // The reply row is shown only when the shop has replied.
                    if (isEmpty(_temp.get("reply"))) {
                        setViewVisible(R.id.tv_reply, View.GONE);
                    } else {
                        setViewVisible(R.id.tv_reply, View.VISIBLE);
                        setText(R.id.tv_reply, _temp.get("reply"));
                    }

                    setText(R.id.tv_nickname, _temp.get("user_name"));
                    setText(R.id.tv_comment, _temp.get("content"));
                    // add_time is parsed as a long Unix time and shown as yyyy-MM-dd HH:mm.
                    setText(R.id.tv_date, DateFormat.formatUnixDate(Long
                                    .valueOf(String.valueOf(_temp.get("add_time"))),
                            "yyyy-MM-dd HH:mm"));

                    ((RatingBar) findViewById(R.id.rating)).setRating(Float
                            .valueOf(_temp.get("score").toString()));
                }

                break;

            case 2:
                Map<String, Object> _shopMap = JsonFormat.formatJson(_json,
                        new String[]{"id", "shop_name", "shop_logo", "address",
                                "mobile", "open_time", "close_time", "longitude",
                                "latitude", "exchange_rate", "shop_money",
                                "total_money", "score", "is_delivery",
                                "delivery_price", "send_price", "delivery_info",
                                "show_type", "goods_total"});

                // Phone number used by the call icon in onClick.
                mobile = _shopMap.get("mobile").toString();

                // An empty logo becomes "", so the buy-now check can tell an arrived shop response
                // (non-null) from one that has not arrived (null).
                shopLogo = isEmpty(_shopMap.get("shop_logo")) ? ""
                        : _shopMap.get("shop_logo").toString();

                sendMessage(shopName, _shopMap.get("shop_name"), null, MessageHandler.WHAT_SET_TEXT);
                sendMessage(address, _shopMap.get("address"), null, MessageHandler.WHAT_SET_TEXT);

                break;

            case 3:
                // The cart icon's badge is turned on after a successful add and cleared when the
                // cart is opened.
                setFlexRightBadgeVisible(true);
                sendMessage(null, getString(R.string.text_add_shopping_cart_success), null, MessageHandler.WHAT_TOAST);
                break;

            case 4:
                // The raw confirm-order response is handed to ConfirmOrderFragment2 under
                // s_result.
                replaceFragment(new ConfirmOrderFragment2().setArgument(
                        new String[]{"s_result"}, new Object[]{_json}), true);
                break;
        }
    }

    @Override
    public boolean isShowWindow(int _requestType) {
        // Add-to-cart (3) and confirm-order (4) requests return true; every other type uses the
        // base class's answer.
        if (_requestType == 4 || _requestType == 3) {
            return true;
        }
        return super.isShowWindow(_requestType);
    }

    @Override
    public void onRightClickListener() {
        // Opening the cart clears the badge that a successful add turned on.
        replaceFragment(new ShoppingCartFragment(), true);
        setFlexRightBadgeVisible(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ic_call:
                // mobile is null until the shop response has arrived.
                UltimateService.callDial(getActivity(), mobile);
                break;

            case R.id.lin_shop:
                // The shop page receives the shop id and the fixed type 1.
                replaceFragment(
                        new ShopDescribeFragment().setArgument(new String[]{
                                        "s_shop_id", "i_shop_type"},
                                new Object[]{shopId, 1}), true);
                break;

            case R.id.lin_look_more_comments:
                replaceFragment(new GoodsReviewFragment().setArgument(new String[]{
                        "s_shop_id", "s_goods_id"}, new Object[]{shopId, goodsId}), true);
                break;

            case R.id.fl_top:
                // Both the pagination and the inner scroll view are reset, so the page returns to
                // its very top.
                pagination.goTop();  // 回顶部
                scrollView.smoothScrollTo(0, 0);
                break;

            case R.id.lin_add_shopping_cart:
                // title is empty until the goods response has arrived, or when the goods item has
                // no title; in that case only a toast is shown.
                if (TextUtils.isEmpty(title)) {
                    sendMessage(null, getString(R.string.text_goods_info_incomplete), null, MessageHandler.WHAT_TOAST);
                    break;
                }

                // Add-to-cart request, type 3, sending the goods and shop ids and the title as
                // goods_name.
                openUrl(new StringBuilder().append(AppConfig.ServerUrl.baseUrl)
                        .append("/shop/ShopCart/add").toString(),
                        new RequestParams(new String[]{"sess_id", "goods_id",
                                "shop_id", "goods_name"}, new String[]{
                                getSessId(), goodsId, shopId, title}), 3);

                //shop_id，goods_id，goods_name
                break;

            case R.id.lin_buy_now:
                // The popup is built on first use and the same instance is shown again on later
                // clicks.
                if (buyNowPopup == null) {
                    buyNowPopup = new BuyNowPopup(getActivity());
                }

                buyNowPopup.setAlpha(0.5f);
                buyNowPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    /**
     * 立即购买弹出框
     */
    private class BuyNowPopup extends UltimatePopupWindow implements
            View.OnClickListener {

        public BuyNowPopup(Context context) {
            super(context, R.layout.lay_goods_buy_now, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        }

        @Override
        protected void initView() {

        }

        @Override
        protected void initEvent() {
            // The popup slides in with the bottom dialog animation; minus, plus and submit all
            // route to onClick.
            setAnimationStyle(R.style.DialogTransBottomAnim);
            setOnClick(this, R.id.tv_minus, R.id.tv_plus, R.id.tv_submit);
        }

        @Override
        public void onClick(View v) {
            // tv_num holds the current quantity as an integer string and is read on every click; a
            // non-numeric value would make Integer.valueOf throw.
            TextView _tempV = (TextView) findViewById(R.id.tv_num);
            int _temp = Integer.valueOf(GoodsDetailFragment.this.getTextViewText(_tempV));

            switch (v.getId()) {
                case R.id.tv_submit:
                    // Submit needs the shop name, a non-null shop logo, the shop id, the home
                    // image, the goods name and the price. If any of these is missing, no request
                    // is sent and the popup just closes.
                    if (GoodsDetailFragment.this.isEmpty(shopName.getText())
                            || shopLogo == null
                            || GoodsDetailFragment.this.isEmpty(shopId)
                            || GoodsDetailFragment.this.isEmpty(homeImage)
                            || GoodsDetailFragment.this.isEmpty(goodsName.getText())
                            || GoodsDetailFragment.this.isEmpty(newPrice.getText())) {

                    } else {
                        // 提交
                        JSONArray _array = new JSONArray();
                        JSONObject _objShop = new JSONObject();

                        JSONArray _arrayGoods = new JSONArray();
                        JSONObject _goods;
                        try {
                            _goods = new JSONObject();
                            _goods.put("goods_id", goodsId);

                            // The quantity is read again from tv_num at submit time.
                            int _newTemp = Integer.valueOf(GoodsDetailFragment.this.getTextViewText(findViewById(R.id.tv_num)));
                            _goods.put("num", _newTemp);
                            _goods.put("title", goodsName.getText().toString());
                            _goods.put("subtitle", GoodsDetailFragment.this.isEmpty(describe.getText()) ? "" : describe.getText().toString());
                            _goods.put("original_price", oldPrice.getText().toString());
                            // substring(1) removes the leading ¥ that onConnComplete put in front
                            // of now_price.
                            _goods.put("now_price", newPrice.getText().toString().substring(1));
                            _goods.put("home_img", homeImage);
                            _arrayGoods.put(_goods);

                            _objShop.put("shop_id", shopId);
                            _objShop.put("shop_name", shopName.getText().toString());
                            _objShop.put("shop_logo", shopLogo);

                            // goods_amount is the quantity times the unit price; for example, 3
                            // and "¥12.50" give 3 × 12.5 = 37.5.
                            _objShop.put("goods_amount", _newTemp * Double.valueOf(newPrice.getText().toString().substring(1)));

                            _objShop.put("goods_list", _arrayGoods);
                            // shop_list is a one-element array: one shop holding one goods entry.
                            _array.put(_objShop);

                        } catch (JSONException e) {
                            // A JSON error is only printed, and the request below is still sent
                            // with whatever was built so far.
                            e.printStackTrace();
                        }

                        // Confirm-order request, type 4; its response opens ConfirmOrderFragment2.
                        GoodsDetailFragment.this.openUrl(new StringBuilder().append(AppConfig.ServerUrl.baseUrl)
                                .append("/shop/commonorder/confirmOrder").toString(),
                                new RequestParams(new String[]{"sess_id", "shop_list"},
                                        new String[]{GoodsDetailFragment.this.getSessId(), _array.toString()}), 4);
                    }

                    // The popup closes on submit whether or not a request was sent.
                    dismiss();
                    break;

                case R.id.tv_minus:
                    // The count is decremented first, then minus is disabled on reaching 1. For
                    // example, 2 becomes 1 and minus is disabled; plus enables it again.
                    _temp--;

                    GoodsDetailFragment.this.setText(_tempV, String.valueOf(_temp));
                    if (_temp == 1) {
                        v.setEnabled(false);
                    }

                    break;

                case R.id.tv_plus:
                    // Any increase makes minus usable again.
                    findViewById(R.id.tv_minus).setEnabled(true);

                    _temp++;
                    GoodsDetailFragment.this.setText(_tempV, String.valueOf(_temp));
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the popup, if it has been created, when the fragment pauses.
        if (buyNowPopup != null) {
            buyNowPopup.dismiss();
        }
    }

    // 滚动监听
    @Override
    public void onPaginationSelected(int position) {
        // Page 0 is the goods section and any other page is the image-text details; the title
        // follows the page.
        if (position == 0) {
            setFlexTitle(R.string.text_goods_details);
        } else {
            setFlexTitle(R.string.text_image_text_details);
        }
    }

    /**
     * 评论图片适配器
     */
    private class DetailImageAdapter extends CommonAdapter {
        /**
         * Used by the comment picture grid; its items are image address strings.
         */
        public DetailImageAdapter(Context _context, List<?> _list, int _layout) {
            super(_context, _list, _layout);
        }

        public void convert(Object _item, Holder _holder, int _position) {
            // Each cell is resized through Compatible.compatSize with 178 before its image is
            // loaded over HTTP with no thumbnail option.
            Compatible.compatSize(_holder.getContentView(), 178);
            _holder.setImageViewByAddress(_item, (ImageView) _holder.getContentView(),
                    UltimateImageLoaderHelper.LoadType.HTTP, null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Passes DisplayImageActivity the adapter's whole data list and the tapped position, with
        // the load type given as its ordinal.
        startActivity(DisplayImageActivity.class, new String[]{"c_data",
                        "s_data_type", "i_load_type", "i_position"},
                new Object[]{((CommonAdapter) parent.getAdapter())
                        .getDatum(), "data_list",
                        UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), pos}, false);
    }
}
