/*
 * Shows one points-mall item and lets the user exchange points for it. initEvent reads the item id
 * from the s_id argument and requests the item's details. onConnComplete fills the image pager,
 * the text fields and the HTML description, and stores the purchase cap and the user's points. The
 * exchange button opens a quantity dialog whose plus and minus buttons share the count TextView
 * through their view tags and keep buyNum in step with it. Confirming the dialog posts the id and
 * buyNum with request code 3, and that reply is handed to ConfirmOrderFragment.
 */
package com.solmeza.ztx.shopping;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.PaginationView1;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerImageAdapter;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 积分商品详情
 */
public class IntegralGoodsDetailFragment extends UltimateNetFrag implements View.OnClickListener, PaginationView1.OnPaginationChangeListener, IOSAlertDialog.OnIOSAlertClickListener {
    private ViewPagerIndicator indicator;
    private String goodsId;
    private WebView webView;
    private PaginationView1 pagination;
    private ScrollView scrollView;
    /**
     * Per-user purchase cap from the max_buy field; 0 means no cap, because the plus button checks
     * the cap only when it is non-zero.
     */
    private int maxBuy;
    /**
     * Starts from the dialog's initial number text and is sent as num when the order is confirmed.
     */
    private int buyNum;//购买的商品数量
    /**
     * Set by each detail reply and shown in the dialog by onPrepareDialog.
     */
    private int myIntegral = 0;//用户现在的积分
    private TextView integralView;//显示个人积分

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_goods_details);
        setOnFlexibleClickListener();
        // The s_id key must be present, because its value is read with toString below.
        Map<String, Object> args = getArgument(new String[]{"s_id"});
        setOnClick(this, new int[]{R.id.tv_exchange, R.id.fl_top});
        goodsId = args.get("s_id").toString();
        indicator.setIndicatorFillColor(getResources().getColor(R.color.c_ff5000));
        // No request code is passed, so the reply goes to the default branch of onConnComplete;
        // code 3 is kept for the order confirmation.
        openUrl(AppConfig.ServerUrl.baseUrl + "/shop/IntegralShop/detail", new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), goodsId}));
        pagination.setOnPaginationChangeListener(this);
    }

    @Override
    public void initView() {
        // initEvent uses these fields, so this lookup has to run before it.
        indicator = (ViewPagerIndicator) findViewById(R.id.vp);
        pagination = (PaginationView1) findViewById(R.id.scroll_container);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        webView = (WebView) findViewById(R.id.web_view);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_integral_details;
    }

    @Override
    public void onConnComplete(String result, int reqCode, Object[] tag) {
        switch (reqCode) {
            // Reply to the confirmOrder request: the raw result string is passed on unparsed as
            // s_result for ConfirmOrderFragment.
            case 3:
                replaceFragment(new ConfirmOrderFragment().setArgument(new String[]{"s_result"}, new Object[]{result}), true);
                openUrl();
                break;
            default:
                Map<String, Object> data = JsonFormat.formatJson(result, new String[]{"id", "title", "subtitle", "original_price", "integral", "images", "info", "max_buy", "reserve", "reserve_sum", "delivery", "buy_notice", "my_integral"});
                // max_buy and my_integral must hold integer text, or Integer.valueOf throws
                // NumberFormatException.
                maxBuy = Integer.valueOf(data.get("max_buy").toString());
                this.myIntegral = Integer.valueOf(data.get("my_integral").toString());
                List<String> lists = JsonFormat.formatArray(data.get("images"));
                // Each image URL becomes one HTTP-loaded pager page, in the order the server sent
                // them.
                List<UltimatePagerImageAdapter.UltimatePagerImageBean> _temp = new ArrayList<>();
                for (int i = 0; i < lists.size(); i++) {
                    _temp.add(new UltimatePagerImageAdapter.UltimatePagerImageBean(lists.get(i), UltimateImageLoaderHelper.LoadType.HTTP));
                }
                indicator.setImageAdapter(_temp);
                setText(R.id.tv_goods_name, data.get("title"));
                setText(R.id.tv_describe, data.get("subtitle"));
                setText(R.id.tv_old_price, String.format("参考价格:%s元", data.get("original_price")));
                setText(R.id.tv_integral, data.get("integral"));
                // A missing or empty info loads an empty string, so the web view still gets a page
                // instead of null.
                String info = "";
                if (!UltimateUtils.isEmpty(data.get("info"))) {
                    info = data.get("info").toString();
                }
                loadHtml(info);
                break;
        }
    }

    /**
     * With a null base URL, relative links in the description have no base to resolve against.
     */
    private void loadHtml(String html) {
        // The charset is given as the encoding argument.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ic_minus:
                TextView minusNum = (TextView) v.getTag();
                // Example: if 3 is shown, the count becomes 2; once the result is 1 or less this
                // button is disabled until plus enables it again.
                int minus = Integer.valueOf(minusNum.getText().toString()) - 1;
                buyNum = minus;
                minusNum.setText(String.valueOf(minus));
                if (minus <= 1) {
                    v.setEnabled(false);
                }
                break;
            case R.id.tv_ic_plus:
                TextView plusNum = (TextView) v.getTag();
                int plus = Integer.valueOf(plusNum.getText().toString());
                // With maxBuy 5 and 5 shown, a toast is sent and the count stays at 5; with maxBuy
                // 0 the count always goes up.
                if (maxBuy != 0 && maxBuy == plus) {
                    sendMessage(null, getString(R.string.text_has_reached_the_biggest_purchases), null, MessageHandler.WHAT_TOAST);
                    break;
                }
                plus = plus + 1;
                buyNum = plus;
                plusNum.setText(String.valueOf(plus));
                ((ViewGroup) v.getParent()).findViewById(R.id.tv_ic_minus).setEnabled(true);
                break;
            case R.id.fl_top:
                // Both the pagination page and the inner scroll view are reset, so the user lands
                // at the top of the first page.
                pagination.goTop();
                scrollView.smoothScrollTo(0, 0);
                break;
            case R.id.tv_exchange:
                //直接兑换
                showDialog(1, null, null);
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object _temp) {
        // The OK label goes on the negative button and Cancel on the positive one, which is why
        // onIOSClick confirms on tv_negative.
        IOSAlertDialog dialog = new IOSAlertDialog(getActivity()).setCustomContentView(R.layout.lay_integral_dialog)
                .setTitle(getString(R.string.text_purchase_quantity)).setNegativeText(getString(android.R.string.ok))
                .setPositiveText(getString(android.R.string.cancel)).setOnIOSAlertClickListener(this);
        View view = dialog.getContentView();
        View plus = view.findViewById(R.id.tv_ic_plus);
        View minus = view.findViewById(R.id.tv_ic_minus);
        integralView = (TextView) view.findViewById(R.id.tv_integral);
        TextView num = (TextView) view.findViewById(R.id.tv_num);
        // Both buttons carry the count TextView as their tag, and onClick reads the tag to update
        // it.
        plus.setTag(num);
        minus.setTag(num);
        plus.setOnClickListener(this);
        minus.setOnClickListener(this);
        // buyNum restarts from the layout's number text whenever the dialog is created.
        buyNum = Integer.valueOf(num.getText().toString());
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args, Object _temp) {
        // Runs each time the dialog is prepared, so the points shown match the latest detail
        // reply.
        integralView.setText(String.format("个人积分:%d", myIntegral));
    }

    @Override
    public void onIOSClick(View v, Object tag, int which) {
        switch (v.getId()) {
            case R.id.tv_negative:
                // Request code 3 routes the reply to the order-confirmation branch of
                // onConnComplete.
                openUrl(AppConfig.ServerUrl.baseUrl + "/shop/integralorder/confirmOrder", new RequestParams(new String[]{"sess_id", "id", "num"}, new String[]{getSessId(), goodsId, String.valueOf(buyNum)}), 3);
                break;
        }
    }

    @Override
    public void onPaginationSelected(int position) {
        // Page 0 is the goods info and any other page is the image-and-text description; the title
        // changes to match.
        if (position == 0) {
            //显示标题
            setFlexTitle(R.string.text_goods_details);
        } else {
            setFlexTitle(R.string.text_image_text_details);
        }
    }
}
