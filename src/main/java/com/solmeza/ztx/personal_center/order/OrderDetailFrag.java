/*
 * Shows one order as two swipeable pages: page 0 is an OrderStatusFrag and page 1 an
 * OrderInfoFrag, and both receive this fragment's arguments. The title follows the selected page.
 * The order map arrives through setOrderInfo, which also sets the status page's bottom-button
 * label. That button calls back into onBottomButtonClick, which chooses an action from
 * order_status and the current page. Server replies return to onConnComplete by request code. Both
 * pages reload after a successful Alipay payment or an accepted refund request (result code 20).
 */
package com.solmeza.ztx.personal_center.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.PayHelper;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.shopping.detail.ShopPagerFrag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderDetailFrag extends UltimateNetFrag implements IOSAlertDialog.OnIOSAlertClickListener {
    /**
     * Stays null until setOrderInfo runs, so the right-bar and bottom-button handlers do nothing
     * before then. The cancel dialog is opened only after that null check passes, which onIOSClick
     * depends on.
     */
    private Map<String, Object> orderInfo;

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public View setCustomContentView() {
        setOnFlexibleClickListener();
        getFlexibleBar().getRightTextView().setTypefaceSelect(1);
        setFlexRightText(R.string.text_ic_msg4);
        setFlexRightTextSize(60);
        // The same array feeds the title and the tab labels, so onPageSelected can map a page
        // position straight to its title.
        final String[] titleSet = { "订单状态", "订单详情" };
        setFlexTitle(titleSet[0]);
        final ViewPagerSwitcher switcher = new ViewPagerSwitcher(getActivity());
        switcher.setNavigationText(titleSet);
        switcher.setNavigationParryVisible(false);
        switcher.setIndicatorHeight(2);
        switcher.addOnPageSwitchChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setFlexTitle(switcher.getNavigationTextList().get(position));
            }
        });
        List<Fragment> list = new ArrayList<Fragment>();
        // Both pages get identical arguments; OrderStatusFrag reads s_order_id from them.
        list.add(new OrderStatusFrag().setArgument(getArguments()));
        list.add(new OrderInfoFrag().setArgument(getArguments()));
        // Page order matters: setOrderInfo, onActivityResult and the Alipay callback all cast page
        // 0 by position.
        switcher.setAdapter(list, getChildFragmentManager());
        return switcher;
    }

    @Override
    public void initView() {
    }

    @Override
    public void onConnComplete(String reply, int requestCode, Object... replaceObj) {
        switch (requestCode) {
            case 0:
                Map<String, Object> dataMap0 = JsonFormat.formatJson(reply, new String[] { "shop_id", "show_type", "goods_list" });
                // The parsed shop id and goods list are passed on to ShopPagerFrag under its own
                // s_ keys.
                replaceFragment(new ShopPagerFrag().setArgument(new String[] { "s_shop_id", "s_goods_list" }, new Object[] { dataMap0.get("shop_id"), dataMap0.get("goods_list") }), true);
                break;
            case 1:
                // Reply to the order-delete request sent from onIOSClick.
                onLeftClickListener();
                break;
            case 2:
                Map<String, Object> dataMap = JsonFormat.formatJson(reply, new String[] { "data", "pay_type" });
                // pay_type must be present, because toString is called on it; any value other than
                // the two cases does nothing.
                switch (dataMap.get("pay_type").toString()) {
                    case "ALIPAY":
                        PayHelper.aliPay(getActivity(), dataMap.get("data").toString(), true, new PayHelper.OnPayListener() {

                            @Override
                            public void onPayFinish(boolean isPaySuccess) {
                                // Both pages are refreshed through their no-argument openUrl only
                                // when Alipay reports success.
                                if (isPaySuccess) {
                                    ViewPagerSwitcher pages = (ViewPagerSwitcher) getContentView();
                                    ((UltimateNetFrag) pages.getFragmentAtPosition(0)).openUrl();
                                    ((UltimateNetFrag) pages.getFragmentAtPosition(1)).openUrl();
                                }
                            }
                        });
                        break;
                    case "WXPAY":
                        PayHelper.tag = null;
                        // The data field is itself JSON and is parsed a second time to pull out
                        // prepayId.
                        Map<String, Object> wxData = JsonFormat.formatJson(dataMap.get("data"), new String[] { "prepayId" });
                        PayHelper.wxPay(getActivity(), wxData);
                        break;
                }
                break;
        }
    }

    @Override
    public boolean isShowWindow(int visibleCount) {
        return true;
    }

    @Override
    public void onRightClickListener() {
        if (orderInfo != null) {
            // Requires a mobile entry in the order map.
            UltimateService.callDial(getActivity(), orderInfo.get("mobile").toString());
        }
    }

    /**
     * Called by OrderStatusFrag's bottom button. Status "0" on page 0 with a pay_type other than
     * 货到付款 sends orderPay with code 2; any other status-0 case opens the cancel dialog. Status "1"
     * on page 0 opens a refund form for result 20. Status "2" on page 0 with is_comment "0" opens
     * the review page. Every other combination breaks or falls out of the switch into the
     * repeat-order request.
     */
    public void onBottomButtonClick() {
        if (orderInfo != null) {
            ViewPagerSwitcher viewPagerSwitcher = (ViewPagerSwitcher) getContentView();

            int currentItem = viewPagerSwitcher.getCurrentItem();
            switch (orderInfo.get("order_status").toString()) {
                case "0":
                    if (currentItem == 0 && !orderInfo.get("pay_type").equals("货到付款")) {
                        openUrl(AppConfig.ServerUrl.baseUrl + "/user/Myorder/orderPay", new RequestParams(new String[] { "sess_id", "order_list_id" }, new String[] { getSessId(), orderInfo.get("order_list_id").toString() }), 2);
                        return;
                    }
                    showDialog(0);
                    return;
                case "1":
                    if (currentItem == 0) {
                        startFragmentForResult(new RefundApplyFrag().setArgument(new String[] { "s_id" }, new Object[] { orderInfo.get("order_id") }), 20);
                        return;
                    }
                    break;
                case "2": {
                    if (currentItem == 0 && orderInfo.get("is_comment").equals("0")) {
                        replaceFragment(new ReviewGoodsFrag().setArgument(new String[] { "s_order_id", }, new Object[] { orderInfo.get("order_id") }), true);
                        return;
                    }
                }
            }
            // This request takes the order id from the arguments, not from orderInfo.
            openUrl(AppConfig.ServerUrl.baseUrl + "/user/takeout/Another", new RequestParams(new String[] { "sess_id", "order_id" }, new String[] { getSessId(), getArguments().getString("s_order_id") }));
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle saveData, Object cache) {
        // The same confirmation dialog is built whatever the id, and this fragment handles its
        // clicks.
        return new IOSAlertDialog(getActivity()).setTitle("确定取消订单?").setOnIOSAlertClickListener(this);
    }

    @Override
    public void onIOSClick(View v, Object cache, int id) {
        // Only the positive button acts; the delete reply comes back as code 1.
        if (v.getId() == R.id.tv_positive) {
            openUrl(AppConfig.ServerUrl.baseUrl + "/user/myorder/delete", new RequestParams(new String[] { "sess_id", "order_list_id" }, new String[] { getSessId(), orderInfo.get("order_list_id").toString() }), 1);
        }
    }

    /**
     * The content view must already be built, because the switcher and page 0 are read from it.
     */
    public void setOrderInfo(Map<String, Object> orderInfo) {
        this.orderInfo = orderInfo;
        ((OrderStatusFrag) ((ViewPagerSwitcher) getContentView()).getFragmentAtPosition(0)).updateActionText(orderInfo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 20 matches the refund form started in onBottomButtonClick.
        if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            ViewPagerSwitcher viewPagerSwitcher = (ViewPagerSwitcher) getContentView();
            ((UltimateNetFrag) viewPagerSwitcher.getFragmentAtPosition(0)).openUrl();
            ((UltimateNetFrag) viewPagerSwitcher.getFragmentAtPosition(1)).openUrl();
        }
    }
}
