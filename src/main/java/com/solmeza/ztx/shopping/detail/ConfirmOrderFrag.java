/*
 * Runs the order confirmation screen. It reads the order preview passed in as s_result and fills
 * the address, shop and goods lists, bonus and integral controls and delivery-time slots from it.
 * It then posts the order to the addOrder endpoint and sends the response to Alipay, WeChat Pay or
 * straight to the success screen. Every price shown comes from refreshPrices, which works on
 * shared fields (needToPay, bonusMoney, integralMoney, couponTotal, cashOnDelivery) and is called
 * again whenever the pay type, bonus or integral switch changes. Once the server answers,
 * orderSubmitted locks the discount controls, and going back asks whether to leave or continue
 * paying; continuing resubmits with the returned order_list_id.
 */
package com.solmeza.ztx.shopping.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.NumberFormat;
import com.bellebex.ultimatefram.util.PayHelper;
import com.bellebex.ultimatefram.util.PayHelper.OnPayListener;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.util.UltimateViewHelper.SpanType;
import com.bellebex.ultimatefram.util.UltimateViewHelper.TextSpanSet;
import com.bellebex.ultimatefram.view.IOSSwitchView;
import com.bellebex.ultimatefram.view.IOSSwitchView.OnSwitchStateChangeListener;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog.OnIOSAlertClickListener;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog.IOSListItem;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.personal_center.address.AddressListFrag;
import com.solmeza.ztx.shopping.BuySuccessFragment;
import com.solmeza.ztx.shopping.InvoiceTitleFragment;
import com.solmeza.ztx.view.SelectPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, switch, alert and popup-row listener, so the callbacks below all read and
 * write the same price and order fields of this instance.
 */
public class ConfirmOrderFrag extends UltimateNetFrag implements OnClickListener, OnSwitchStateChangeListener,
        OnIOSAlertClickListener, SelectPopup.ConvertListener
{
    private TextView redPacketText;
    private IOSSwitchView integralSwitch;
    private TextView integralMoneyText;

    /**
     * Raw order preview from the s_result argument; parsed in initEvent and read again in
     * submitOrder for its shop_list. When it is empty nothing is filled, and confirming only shows
     * a toast.
     */
    private Object orderResult;
    private boolean isShopCart;
    /**
     * From b_isDelivery; when true the delivery-time row and the deliveryTimes list are used,
     * otherwise the note row is hidden and delivery_time is sent as 0.
     */
    private boolean isDelivery;

    //订单完成标志,如果为true,提示警告
    private boolean orderSubmitted;

    //付费方式, 0 支付宝, 1 微信, 2 货到付款
    private int payType;

    /**
     * Empty until fillAddress or the address picker sets it; submitOrder refuses to post while it
     * is empty and the address group is visible.
     */
    private String addressId;
    private Object bonusList;
    /**
     * bonusMoney and bonusId describe the chosen red packet; 0 and null mean none, and a null id
     * is sent as bonus_id "0".
     */
    private double bonusMoney;
    private String bonusId;
    /**
     * Money value of the usable integral, from integral_money; subtracted from the price only
     * while the switch is on.
     */
    private double integralMoney;
    private ShopAdapter shopAdapter;
    /**
     * Taken from the addOrder response and forwarded to the success screen as s_integral.
     */
    private Object sendIntegral;
    private boolean cashOnDelivery;
    /**
     * The server's need_to_paid amount before bonus and integral; every actual-paid figure except
     * cash on delivery starts from it.
     */
    private double needToPay;

    /**
     * Null on the first submit; set from the first addOrder response and sent with any later
     * submit, so continuing payment refers to the same order list.
     */
    private String orderListId;
    /**
     * Sum of item price times count plus each shop's delivery fee; shown as the order total and
     * charged as is under cash on delivery.
     */
    private double goodsTotal;
    /**
     * full_free plus full_cut from discount_sum; added to the displayed discount in every pay mode
     * except cash on delivery.
     */
    private double couponTotal;

    /**
     * Epoch milliseconds kept index-aligned with deliveryTimeItems: index 0 is the time the screen
     * loaded (the "立即送出" item) and each later index is one more 30-minute step.
     */
    private List<Long> deliveryTimes = new ArrayList<>();
    private List<IOSListItem> deliveryTimeItems = new ArrayList<>();
    /**
     * From is_takeout; the success screen gets order type 2 when this is 0 and 1 for any other
     * value.
     */
    private int orderType;

    public ConfirmOrderFrag()
    {
        // Index 0 is the immediate option, added here so it lines up with the load time that
        // addDeliveryTimes stores as deliveryTimes[0].
        deliveryTimeItems.add(new IOSListItem("立即送出", 0));
    }

    @Override
    public int setContentView()
    {
        return R.layout.lay_confirm_takeout_order;
    }

    @Override
    public void initView()
    {
        redPacketText = (TextView) findViewById(R.id.tv_red_picket);
        integralSwitch = (IOSSwitchView) findViewById(R.id.switch_view);
        integralMoneyText = (TextView) findViewById(R.id.tv_integral_with_money);
    }

    @Override
    public void initEvent(Bundle savedInstanceState)
    {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_confirm_orders);
        setOnClick(this, R.id.tv_confirm, R.id.lin_alipay, R.id.lin_wechat, R.id.lin_delivery, R.id.lin_red_picket,
                R.id.lin_address_group, R.id.lin_receipt);

        // Both flags are unboxed straight from the map, so the caller must supply b_isShopCart and
        // b_isDelivery or the casts below fail.
        Map<String, Object> argument = getArgument("s_result", "b_isShopCart", "b_isDelivery");

        orderResult = argument.get("s_result");
        isShopCart = (Boolean) argument.get("b_isShopCart");
        isDelivery = (Boolean) argument.get("b_isDelivery");

        if (isDelivery)
        {
            setViewVisible(R.id.lin_delivery_time, View.VISIBLE);
            setOnClick(this, R.id.lin_delivery_time);
            setText(R.id.tv_delivery_time, "立即送出");
            // Tag 0 selects deliveryTimes[0], the load time, until the user picks a slot in dialog
            // 4.
            setViewTag(R.id.tv_delivery_time, 0);
        }
        else
            setViewVisible(R.id.lin_note, View.GONE);

        if (!UltimateUtils.isEmpty(orderResult))
        {
            Map<String, Object> map = JsonFormat.formatJson(orderResult, "address", "shop_list", "use_integral",
                    "bonus_list", "send_integral", "my_integral", "use_integral", "integral_money", "need_to_paid",
                    "add_address", "is_takeout", "open_time", "close_time", "discount_sum");
            // fillShopList refreshes prices before fillIntegralAndBonus sets integralMoney, so the
            // first figure is computed with integralMoney 0; later refreshes use the real value.
            addDeliveryTimes(map);
            fillAddress(map);
            fillShopList(map);
            fillIntegralAndBonus(map);
            orderType = Integer.valueOf(map.get("is_takeout").toString());
        }

        mCompatible.compatSize(R.id.tv_confirm, 370, 168);
        compatTextSize(R.id.et_note);

        // Registered after the fill methods, so each later toggle of the integral switch reprices
        // through onSwitchStateChange.
        integralSwitch.setOnSwitchStateChangeListener(this);

        //滚动到顶部
        ViewGroup layout = (ViewGroup) getContentView();

        // Relies on the content view's first child being the ScrollView.
        ScrollView scrollView = ((ScrollView) layout.getChildAt(0));
        scrollView.smoothScrollTo(0, 0);
    }

    private void addDeliveryTimes(Map<String, Object> map)
    {
        if (isDelivery)
        {
            // close_time arrives in seconds and is scaled to milliseconds to compare with
            // System.currentTimeMillis().
            long end = Long.valueOf(map.get("close_time").toString()) * 1000;
            long start = System.currentTimeMillis();

            deliveryTimes.add(start);
            // Whole minutes until closing. Example: 95 minutes left gives 95 / 30 = 3 slots at
            // +30, +60 and +90 minutes; the partial last half hour is dropped.
            long i = (end - start) / 60000;

            // If closing time has already passed, i is negative, i / 30 is 0 or less, and only the
            // immediate option remains.
            for (int i1 = 0; i1 < i / 30; i1++)
            {
                // The offset uses i1 + 1 so the first slot is 30 minutes after load and does not
                // repeat the immediate entry.
                long time = start + ((i1 + 1) * 30 * 60 * 1000);
                deliveryTimes.add(time);
                deliveryTimeItems.add(new IOSListItem(DateFormat.formatDate(time, "HH:mm"), 0));
            }
        }
    }

    /**
     * Called with the addOrder response. It sets orderSubmitted and locks the discount controls
     * before dispatching on pay_type, so from here on the back arrow and back key ask before
     * leaving.
     */
    @Override
    public void onConnComplete(String json, final int id, Object[] params)
    {
        orderSubmitted = true;
        setPaymentEnabled(false);

        final Map<String, Object> orderInfo = JsonFormat.formatJson(json, "pay_type", "send_integral", "pay_info",
                "order_list_id", "order_id");

        sendIntegral = orderInfo.get("send_integral");
        // Kept for a later resubmit through the continue-payment dialog.
        orderListId = orderInfo.get("order_list_id").toString();

        // An unrecognised pay_type matches no case; the order still stays marked as submitted.
        switch (orderInfo.get("pay_type").toString())
        {
            case "ALIPAY":
                PayHelper.aliPay(getActivity(), orderInfo.get("pay_info").toString(), true, new OnPayListener()
                {
                    @Override
                    public void onPayFinish(boolean result)
                    {
                        // Only a successful payment moves on; otherwise the screen stays with
                        // orderSubmitted set, so leaving prompts the user.
                        if (result)
                        {
                            replaceFragment(new BuySuccessFragment().setArgument(new String[]{"s_integral",
                                    "i_order_type", "s_order_id"}, new Object[]{sendIntegral, orderType == 0 ? 2 : 1,
                                    orderInfo.get("order_id")}), true);
                        }
                    }
                });
                break;
            case "WXPAY":
                // Slash-joined integral, order type and order id, e.g. 50, takeout 0 and order 88
                // give "50/2/88".
                PayHelper.tag = sendIntegral + "/" + (orderType == 0 ? 2 : 1) + "/" + orderInfo.get("order_id");

                // pay_info is an object here, from which only prepayId is extracted for the WeChat
                // call.
                PayHelper.wxPay(getActivity(), JsonFormat.formatJson(orderInfo.get("pay_info"), "prepayId"));
                break;
            case "OUTLINEPAY":
                // Cash on delivery needs no payment step and goes straight to the success screen,
                // with b_delivery set to true.
                replaceFragment(new BuySuccessFragment().setArgument(new String[]{"s_integral", "i_order_type",
                        "b_delivery", "s_order_id"}, new Object[]{sendIntegral, orderType == 0 ? 2 : 1, true,
                        orderInfo.get("order_id")}), true);
                break;
        }
    }

    /**
     * Enables or disables the red packet and integral controls as one group; used when the order
     * is submitted and when switching pay type.
     */
    private void setPaymentEnabled(boolean enabled)
    {
        setEnables(new View[]{redPacketText, findViewById(R.id.lin_red_picket), integralSwitch, integralMoneyText,
                        findViewById(R.id.tv_integral_num)}
                , new boolean[]{enabled, enabled, enabled, enabled, enabled});
    }

    @Override
    public void onLeftClickListener()
    {
        // Title-bar back: same rule as the back key, but shown through dialog 1.
        if (orderSubmitted)
            showDialog(1, null, null);
        else
            popBackStack();
    }

    /**
     * Dialog ids: 1 and 2 are the same leave-or-continue alert (title bar and back key), 3
     * confirms switching to cash on delivery, 4 lists delivery times, 5 lists red packets. Any
     * other id goes to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(final int id, Bundle args, Object tag)
    {
        switch (id)
        {
            case 1:
            case 2:
                return new IOSAlertDialog(getActivity()).setTitle(getString(R.string.text_order_not_complete))
                        .setMessage(getString(R.string.text_confirm_back)).setNegativeText(getString(R.string
                        .text_back))
                        .setPositiveText(getString(R.string.text_continue_payment)).setOnIOSAlertClickListener(this);
            case 3:
                // Only the positive button changes anything, in CashOnDeliveryListener.
                return new IOSAlertDialog(getActivity()).setTitle("货到付款不支持红包,积分和优惠活动,是否切换?").setOnIOSAlertClickListener(
                        new CashOnDeliveryListener());
            case 4:
                return new IOSListDialog(getActivity()).setIOSListData(deliveryTimeItems).setOnIOSItemClickListener
                        (new DeliveryTimeClickListener());
            case 5:
                // The bonus list is parsed again each time this dialog is built, from the raw
                // bonus_list stored by fillIntegralAndBonus.
                List<Map<String, Object>> list = JsonFormat.formatArray(bonusList, "id", "bonus_money",
                        "money_limit", "shop_id");
                List<IOSListItem> itemList = new ArrayList<>();

                // Index 0 is "no red packet", so the packet at list index k appears at dialog
                // index k + 1.
                itemList.add(new IOSListItem("不使用红包", 0));

                for (int i = 0; i < list.size(); i++)
                    itemList.add(new IOSListItem(getString(R.string.text_f_cash_bonus, list.get(i).get("bonus_money")
                    ), 0));

                // The parsed list goes in as the dialog tag; BonusClickListener reads entry index
                // - 1 from it.
                return new IOSListDialog(getActivity()).setOnIOSItemClickListener(new BonusClickListener())
                        .setIOSListData(itemList).setTag(list);
            default:
                return super.onCreateDialog(id, args, tag);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Once an order is submitted, the back key is consumed and answered with the
        // leave-or-continue dialog.
        if (orderSubmitted && keyCode == KeyEvent.KEYCODE_BACK)
        {
            showDialog(2, null ,null);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    //点击确认,检查订单信息后提交
    private void checkAndSubmit()
    {
        // Also reached from the continue-payment button, which resubmits with the stored
        // orderListId.
        if (UltimateUtils.isEmpty(orderResult))
            sendMessage(null, getString(R.string.text_incomplete_information), null, MessageHandler.WHAT_TOAST);
        else
            submitOrder();

    }

    /**
     * Confirms the switch to cash on delivery, which drops every discount: the integral switch is
     * turned off, the bonus is cleared, the discount controls are locked and the shop rows are
     * redrawn without their activity sections.
     */
    private class CashOnDeliveryListener implements OnIOSAlertClickListener
    {
        @Override
        public void onIOSClick(View dialogView, Object attr, int viewId)
        {
            if (dialogView.getId() == R.id.tv_positive)
            {
                cashOnDelivery = true;
                resetPayIcons();

                setText(R.id.tv_ic_cash_on_delivery, R.string.text_ic_big_tick);
                setTextColorResource(R.id.tv_ic_cash_on_delivery, R.color.c_18b4ed);
                payType = 2;

                integralSwitch.setOn(false);
                setPaymentEnabled(false);

                redPacketText.setText(R.string.text_not_use_integral);

                // The bonus is cleared before refreshPrices; the cash branch charges goodsTotal
                // and shows the discount as 0.00.
                bonusId = null;
                bonusMoney = 0;

                refreshPrices();

                // Redraws the shops because ShopAdapter hides the activity rows while
                // cashOnDelivery is true.
                if (shopAdapter != null)
                    shopAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Posts the order. The address is required only while the address group is visible;
     * fillAddress hides it when the preview has neither address nor add_address.
     */
    private void submitOrder()
    {
        if (UltimateViewHelper.getViewVisibility(findViewById(R.id.lin_address_group)) != View.GONE && isEmpty
                (addressId))
            sendMessage(null, getString(R.string.text_not_have_address_please_add), null, MessageHandler.WHAT_TOAST);
        else
        {
            Object shopList = null;
            try
            {
                // The preview's shop_list is sent back as is; if reading it fails, shop_list is
                // sent as null.
                shopList = JsonFormat.getJson(orderResult).get("shop_list");
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            long deliveryTime = 0;

            // The view tag is an index into deliveryTimes (0 = load time), converted back to
            // seconds for the server.
            if (isDelivery)
                deliveryTime = deliveryTimes.get((Integer) getViewTag(R.id.tv_delivery_time)) / 1000;

            // is_use_integral is "1" or "0" from the switch; pay_type comes from
            // PayHelper.getPayType for 0, 1 or 2; remark and invoice_info are the note and receipt
            // texts.
            JSONObject object = JsonFormat.getJson(new String[]{"address_id", "shop_list", "is_use_integral",
                            "bonus_id", "pay_type", "delivery_time", "remark", "invoice_info"}, new Object[]
                    {addressId, shopList, integralSwitch.isOn() ? "1" : "0", bonusId == null ? "0" : bonusId,
                            PayHelper.getPayType(payType), String.valueOf(deliveryTime), getTextViewText(
                            R.id.et_note), getTextViewText(R.id.tv_receipt)});

            if (isShopCart)
                try
                {
                    // Marks orders placed from the shopping cart.
                    object.put("cart", 1);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

            // order_list_id is null on the first submit and the earlier response's value after
            // that.
            openUrl(AppConfig.ServerUrl.baseUrl + "/shop/commonorder/addOrder", new RequestParams(new String[]{"sess_id",
                    "order_info", "order_list_id"}, new String[]{getSessId(), String.valueOf(object), orderListId}));
        }
    }

    @Override
    public boolean isShowWindow(int visible)
    {
        return true;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_confirm:
                checkAndSubmit();
                break;
            case R.id.lin_alipay:
            case R.id.lin_wechat:
            case R.id.lin_delivery:
                selectPayType(v);
                break;
            case R.id.lin_address_group:
                // This request code is matched in onActivityResult to read the chosen address.
                startFragmentForResult(new AddressListFrag().setArgument(new String[]{"b_isChoose"},
                        new Object[]{true}), 2651256);
                break;
            case R.id.lin_receipt:
                // The current receipt text is passed in; request code 111 brings the edited text
                // back.
                startFragmentForResult(new InvoiceTitleFragment().setArgument(new String[]{"text"},
                        new Object[]{getTextViewText(R.id.tv_receipt)}), 111);
                break;
            case R.id.lin_red_picket:
                showDialog(5);
                break;
            case R.id.lin_delivery_time:
                showDialog(4);
                break;
        }
    }

    /**
     * Alipay and WeChat share the same steps: clear every tick, tick the chosen one, leave cash on
     * delivery and reprice. Cash on delivery only opens confirm dialog 3.
     */
    private void selectPayType(View v)
    {
        switch (v.getId())
        {
            case R.id.lin_alipay:
                resetPayIcons();

                // Discount controls come back only before submission; after it they stay locked
                // whatever pay type is chosen.
                if (!orderSubmitted)
                    setPaymentEnabled(true);

                setText(R.id.tv_ic_alipay, R.string.text_ic_big_tick);
                setTextColorResource(R.id.tv_ic_alipay, R.color.c_18b4ed);
                payType = 0;

                cashOnDelivery = false;
                // Leaving cash on delivery makes refreshPrices fall back to needToPay minus bonus
                // and integral.
                refreshPrices();

                if (shopAdapter != null)
                    shopAdapter.notifyDataSetChanged();
                break;
            case R.id.lin_wechat:
                resetPayIcons();

                if (!orderSubmitted)
                    setPaymentEnabled(true);

                setText(R.id.tv_ic_wechat, R.string.text_ic_big_tick);
                setTextColorResource(R.id.tv_ic_wechat, R.color.c_18b4ed);
                payType = 1;

                cashOnDelivery = false;
                refreshPrices();

                if (shopAdapter != null)
                    shopAdapter.notifyDataSetChanged();
                break;
            case R.id.lin_delivery:
                showDialog(3, null, null);
                break;
        }
    }

    /**
     * Handles the leave-or-continue alert (dialogs 1 and 2) only when attr is null: the positive
     * button resubmits, any other button pops the fragment.
     */
    @Override
    public void onIOSClick(View dialogView, Object attr, int viewId)
    {
        if (attr == null)
            if (dialogView.getId() == R.id.tv_positive)
                checkAndSubmit();
            else
                popBackStack();
    }

    /**
     * Clears all three pay ticks to hollow grey circles, so exactly one is ticked once the caller
     * marks its choice.
     */
    private void resetPayIcons()
    {
        setText(R.id.tv_ic_alipay, R.string.text_ic_hollow_circle);
        setTextColorResource(R.id.tv_ic_alipay, R.color.c_999999);

        setText(R.id.tv_ic_wechat, R.string.text_ic_hollow_circle);
        setTextColorResource(R.id.tv_ic_wechat, R.color.c_999999);

        setText(R.id.tv_ic_cash_on_delivery, R.string.text_ic_hollow_circle);
        setTextColorResource(R.id.tv_ic_cash_on_delivery, R.color.c_999999);
    }

    /**
     * Sets integralMoney and bonusList from the preview. The integral row is hidden when
     * integralMoney is 0 or less, and the red packet group is hidden when there are no bonuses.
     */
    private void fillIntegralAndBonus(Map<String, Object> map)
    {
        integralMoney = Double.valueOf(map.get("integral_money").toString());

        // Missing send_integral or my_integral values are shown as 0.
        setText(new int[]{R.id.tv_giving_integral, R.id.tv_integral_num}, new
                        String[]{isEmpty(map.get("send_integral")) ? "0" : map.get("send_integral").toString(),
                        isEmpty(map.get("my_integral")) ? "0" : map.get("my_integral").toString()}
                , new int[]{R.string.text_f_giving_integral, R.string.text_f_current_integral});

        if (integralMoney <= 0)
            setViewVisible(R.id.lin_integral, View.GONE);
        else
            integralMoneyText.setText(getString(R.string.text_f_with_how_many_is_worth_much_integral,
                    map.get("use_integral"), integralMoney));

        bonusList = map.get("bonus_list");

        if (isEmpty(bonusList))
            setViewVisible(R.id.lin_red_picket_group, View.GONE);
        else
            redPacketText.setText(R.string.text_not_use_integral);
    }

    /**
     * Row binder for SelectPopup: shows the item's describe value on a single line.
     */
    @Override
    public void convert2(Object item, Holder holder, int index)
    {
        Map<String, Object> map = (Map<String, Object>) item;

        TextView textView = (TextView) holder.getView(R.id.text1);
        textView.setSingleLine();
        holder.setText(R.id.text1, map.get("describe").toString());
    }

    /**
     * Runs once from initEvent. goodsTotal is only ever added to, so a second call would count
     * every item twice. It binds the shop list, hides the receipt row when the first shop has
     * invoice 0, and sets needToPay and couponTotal before the first price refresh.
     */
    private void fillShopList(Map<String, Object> map)
    {
        if (!isEmpty(map.get("shop_list")))
        {
            ListView lv = (ListView) findViewById(R.id.lv);
            List<Map<String, Object>> shopList = JsonFormat.formatArray(map.get("shop_list"),
                    "shop_id", "shop_name", "shop_logo", "goods_list", "goods_amount", "delivery_price",
                    "order_amount", "bonus_money", "discount", "invoice");
            lv.setAdapter(shopAdapter = new ShopAdapter(getActivity(), shopList,
                    R.layout.lay_confirm_order_take_out_item));

            if ((int) shopList.get(0).get("invoice") == 0)
                setViewVisible(R.id.lin_receipt, View.GONE);

            for (Map<String, Object> shop : shopList)
            {
                List<Map<String, Object>> goodsList = JsonFormat.formatArray(shop.get("goods_list"), "now_price",
                        "num");

                // Example: two items at 12.5 plus one at 3, and a delivery fee of 4, give
                // goodsTotal 12.5 * 2 + 3 * 1 + 4 = 32.
                for (Map<String, Object> goods : goodsList)
                    goodsTotal += Double.valueOf(goods.get("now_price").toString()) * Integer.valueOf(goods.get("num")
                            .toString());

                goodsTotal += Double.valueOf(shop.get("delivery_price").toString());
            }

            // From here on refreshPrices works from needToPay; goodsTotal is used only for the
            // displayed total and for cash on delivery.
            needToPay = Double.valueOf(map.get("need_to_paid").toString());
            Map<String, Object> discount = JsonFormat.formatJson(map.get("discount_sum"), "full_cut", "full_free");

            double fullCut = Double.valueOf(discount.get("full_cut").toString());
            couponTotal = Double.valueOf(discount.get("full_free").toString());
            couponTotal += fullCut;

            setText(R.id.tv_order_total, String.format("总计 ¥%s", NumberFormat.formatDouble(goodsTotal)));
            //actually paid
            refreshPrices();
        }
    }

    //刷新实付,以及待支付等
    private void refreshPrices()
    {
        // d collects the discount deducted here (integral and/or bonus); couponTotal is added only
        // for display. Every payable amount is floored at 0.01, so a fully discounted order shows
        // 0.01 and not 0 or less.
        double d = 0;
        String actuallyPaid;

        if (cashOnDelivery)
            actuallyPaid = NumberFormat.formatDouble(goodsTotal <= 0 ? 0.01 : goodsTotal);
        else if (needToPay - bonusMoney - integralMoney <= 0)
        {
            // Bonus and integral together cover the whole amount, so only one is kept. If the user
            // flipped the switch last, the bonus is dropped: needToPay 6, bonus 5, integral 3
            // gives 6 - 3 = 3. Otherwise, for example right after a bonus pick, integral is
            // switched off and 6 - 5 = 1 is paid.
            if (integralSwitch.isSwitchByUser())
            {
                bonusId = null;
                redPacketText.setText(R.string.text_not_use_integral);
                bonusMoney = 0;

                if (integralSwitch.isOn())
                    d = integralMoney;

                actuallyPaid = NumberFormat.formatDouble(needToPay - d <= 0 ? 0.01 : needToPay - d);
            }
            else
            {
                if (integralSwitch.isOn())
                    integralSwitch.setOn(false, true);

                d = bonusMoney;
                actuallyPaid = NumberFormat.formatDouble(needToPay - d <= 0 ? 0.01 : needToPay - d);
            }
        }
        else
        {
            // Normal case: needToPay 20, bonus 5 and integral 3 with the switch on give d = 8 and
            // an actual payment of 12.
            if (integralSwitch.isOn())
                d = integralMoney;

            d += bonusMoney;
            actuallyPaid = NumberFormat.formatDouble(needToPay - d <= 0 ? 0.01 : needToPay - d);
        }

        String text = String.format("实付 ¥%s", actuallyPaid);
        // The label characters ("实付") are coloured dark and the rest, from index 2, red; 33 is
        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
        UltimateViewHelper.setTextSpanSet(findViewById(R.id.tv_order_actually_paid), text, new TextSpanSet(
                SpanType.ForegroundColorSpan, new int[]{0, 2}, new int[]{2, text.length()}, new int[]{getResources()
                .getColor(R.color.c_343434), getResources().getColor(R.color.c_ff635b)}, new int[]{33, 33}));

        text = String.format("待支付 ¥%s", actuallyPaid);
        // Same split, at index 3 because the label "待支付" is three characters long.
        UltimateViewHelper.setTextSpanSet(findViewById(R.id.tv_actually_paid), text, new TextSpanSet(SpanType
                .ForegroundColorSpan, new int[]{0, 3}, new int[]{3, text.length()}, new int[]{getResources().getColor
                (R.color.c_343434), getResources().getColor(R.color.c_ff635b)}, new int[]{33, 33}));

        //coupons
        text = NumberFormat.formatDouble(d + couponTotal);
        // Under cash on delivery both discount labels read 0.00, whatever d and couponTotal hold.
        setText(R.id.tv_order_coupons, String.format("优惠 ¥%s", cashOnDelivery ? "0.00" : text));
        setText(R.id.tv_coupons, String.format("已优惠 ¥%s", cashOnDelivery ? "0.00" : text));
    }

    /**
     * With neither address nor add_address in the preview, both the address block and the
     * cash-on-delivery option are hidden. Otherwise the address is shown, or a prompt to add one
     * when it has no text.
     */
    private void fillAddress(Map<String, Object> map)
    {
        if (isEmpty(map.get("address")) && isEmpty(map.get("add_address")))
        {
            setViewVisible(R.id.lin_delivery, View.GONE);
            setViewVisible(R.id.lin_address_group, View.GONE);
        }
        else
        {
            Map<String, Object> address = JsonFormat.formatJson(map.get("address"), "id", "address", "phone",
                    "consigneename");

            if (isEmpty(address.get("address")))
            {
                setText(R.id.tv_consignee, R.string.text_not_have_address_please_add);
                setViewVisible(R.id.tv_address, View.GONE);
            }
            else
                setText(new int[]{R.id.tv_address, R.id.tv_consignee, R.id.tv_phone_num}, new Object[]{address.get
                        ("address"), address.get("consigneename"), address.get("phone")});

            // Taken from the preview's address id even when the address text is empty.
            addressId = UltimateUtils.getString(address.get("id"));
        }
    }

    /**
     * Only RESULT_OK results are used; data is then expected to carry a "data" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode)
            {
                case 2651256:
                    setViewVisible(R.id.tv_address, View.VISIBLE);
                    // The address picker returns the chosen address as a JSON string, which
                    // replaces the shown address and addressId.
                    Map<String, Object> address = JsonFormat.formatJson(data.getStringExtra("data"), "id", "phone",
                            "consigneename", "address");

                    addressId = address.get("id").toString();
                    setText(R.id.tv_phone_num, address.get("phone"));
                    setText(R.id.tv_address, address.get("address"));
                    setText(R.id.tv_consignee, address.get("consigneename"));
                    break;
                case 111:
                    // The invoice screen returns plain text, which submitOrder later sends as
                    // invoice_info.
                    setText(R.id.tv_receipt, data.getStringExtra("data"));
                    break;
            }
    }

    @Override
    public void onSwitchStateChange(boolean on)
    {
        // Any change to the integral switch, from the user or from refreshPrices itself, reprices.
        refreshPrices();
    }

    /**
     * Binds one shop row: its name, a nested goods list, the delivery fee row and the activity
     * section, which is hidden under cash on delivery.
     */
    private class ShopAdapter extends CommonAdapter
    {
        public ShopAdapter(Context context, List list, int layoutId)
        {
            super(context, list, layoutId);
        }

        @Override
        public void convert(Object item, Holder holder, int position)
        {
            Map<String, Object> shop = (Map<String, Object>) item;

            // Each shop row gets its own GoodsAdapter over that shop's goods_list.
            holder.setText(R.id.tv_shop_name, shop.get("shop_name"));
            ((ListView) holder.getView(R.id.lv)).setAdapter(new GoodsAdapter(getActivity(), JsonFormat.formatArray(
                    shop.get("goods_list"), "goods_id", "num", "title", "subtitle", "original_price", "now_price",
                    "home_img", "attribute_name"), R.layout.lay_confirm_order_goods_item));

            Double price = Double.valueOf(shop.get("delivery_price").toString());

            // The delivery fee row appears only when delivery_price is not 0.
            if (price == 0)
                holder.setVisibility(R.id.lin_extra, View.GONE);
            else
            {
                holder.setVisibility(R.id.lin_extra, View.VISIBLE);
                holder.setText(R.id.tv_shipping_fee, String.format("¥%s", shop.get("delivery_price")));
            }

            Map<String, Object> discount = JsonFormat.formatJson(shop.get("discount"),
                    "full_free", "full_cut", "full_give");

	        // formatIsEmpty tracks full_cut; each of the three flags shows or hides its own line
	        // below.
	        boolean formatIsEmpty = UltimateUtils.isEmpty(discount.get("full_cut")), giveIsEmpty = UltimateUtils.isEmpty(discount.get("full_give"));
	        boolean freeIsEmpty = UltimateUtils.isEmpty(discount.get("full_free"));

            // The activity section appears when at least one activity exists, and never under cash
            // on delivery.
            if (!cashOnDelivery && (!formatIsEmpty || !giveIsEmpty || !freeIsEmpty))
            {
                holder.setVisibility(R.id.lin_shop_activities, View.VISIBLE);

                if (formatIsEmpty)
                    holder.setVisibility(R.id.rl_reduction, View.GONE);
                else
                {
                    Map<String, Object> full_cut = JsonFormat.formatJson(discount.get("full_cut"), "full", "cut");

                    holder.setVisibility(R.id.rl_reduction, View.VISIBLE);
                    String str = getString(R.string.text_ic_full_reduction_1) + " 满减优惠";
                    // The first character (an icon glyph) gets an accent colour and size 55, the
                    // rest grey at 48; 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                    holder.setTextSpanSet(R.id.tv_reduction, str, new TextSpanSet(SpanType.ForegroundColorSpan,
                            new int[]{0, 1}, new int[]{1, str.length()}, new int[]{getResources().getColor(R.color
                            .c_ff635b), getResources().getColor(R.color.c_999999)}, new int[]{33, 33}), new
                            TextSpanSet(SpanType.AbsoluteSizeSpan, new int[]{0, 1},
                            new int[]{1, str.length()}, new int[]{55, 48}, new int[]{33, 33}));
                    holder.setText(R.id.tv_reduction_money, "- ¥" + full_cut.get("cut"));
                }

                if (giveIsEmpty)
                    holder.setVisibility(R.id.rl_send, View.GONE);
                else
                {
                    holder.setVisibility(R.id.rl_send, View.VISIBLE);
                    Map<String, Object> full_give = JsonFormat.formatJson(discount.get("full_give"), "full", "give",
                            "goods_name");

                    String str = getString(R.string.text_ic_full_send_1) + " 满送活动";
                    holder.setTextSpanSet(R.id.tv_send, str, new TextSpanSet(SpanType.ForegroundColorSpan,
                            new int[]{0, 1}, new int[]{1, str.length()}, new int[]{getResources().getColor(R.color
                            .c_18b4ed), getResources().getColor(R.color.c_999999)}, new int[]{33, 33}), new
                            TextSpanSet(SpanType.AbsoluteSizeSpan, new int[]{0, 1}, new int[]{1, str.length()},
                            new int[]{55, 48}, new int[]{33, 33}));
                    holder.setText(R.id.tv_send_content, "赠送" + full_give.get("goods_name"));
                }

                if (freeIsEmpty)
                    holder.setVisibility(R.id.rl_free, View.GONE);
                else
                {
                    holder.setVisibility(R.id.rl_free, View.VISIBLE);

                    String str = getString(R.string.text_ic_full_free_1) + " 满免配送费";
                    holder.setTextSpanSet(R.id.tv_free, str, new TextSpanSet(SpanType.ForegroundColorSpan, new
                            int[]{0, 1}, new int[]{1, str.length()}, new int[]{getResources().getColor(R.color
                            .c_2aae84), getResources().getColor(R.color.c_999999)}, new int[]{33, 33}), new
                            TextSpanSet(SpanType.AbsoluteSizeSpan, new int[]{0, 1}, new int[]{1, str.length()},
                            new int[]{55, 48}, new int[]{33, 33}));
                    // The free-delivery saving shown is the shop's whole delivery_price.
                    holder.setText(R.id.tv_free_money, "- ¥" + shop.get("delivery_price"));
                }
            }
            else
                holder.setVisibility(R.id.lin_shop_activities, View.GONE);
        }
    }

    /**
     * Binds one goods line: title, unit price times count, their product as the line total, and
     * the attribute line only when attribute_name is present.
     */
    private class GoodsAdapter extends CommonAdapter
    {
        public GoodsAdapter(Context context, List list, int layoutId)
        {
            super(context, list, layoutId);
        }

        @Override
        public void convert(Object item, Holder holder, int position)
        {
            Map<String, Object> goods = (Map<String, Object>) item;

            holder.setText(R.id.tv_goods_name, goods.get("title"));

            // num is cast straight to Integer, so it must already be an Integer in the parsed map.
            int num = (Integer) goods.get("num");
            Double price = Double.valueOf(goods.get("now_price").toString());
            // Example: now_price 12.5 and num 2 show "¥12.5*2" here and the formatted 25 on the
            // next line.
            holder.setText(R.id.tv_num, "¥" + price + "*" + num);
            holder.setText(R.id.tv_price, "¥" + NumberFormat.formatDouble(price * num));

            if (UltimateUtils.isEmpty(goods.get("attribute_name")))
                holder.setVisibility(R.id.tv_specifications, View.GONE);
            else
            {
                holder.setVisibility(R.id.tv_specifications, View.VISIBLE);
                holder.setText(R.id.tv_specifications, goods.get("attribute_name"));
            }
        }
    }

    /**
     * Applies a delivery slot choice: the tag stores the list index, which matches the
     * deliveryTimes index that submitOrder reads.
     */
    private class DeliveryTimeClickListener implements IOSListDialog.OnIOSItemClickListener
    {
        @Override
        public void onIOSItemClick(IOSListItem iosListItem, TextView textView, int index, Object tag)
        {
            setText(R.id.tv_delivery_time, iosListItem.getText());
            setViewTag(R.id.tv_delivery_time, index);
        }
    }

    /**
     * Applies a red packet choice. Index 0 is "no red packet" and gives an empty map; any other
     * index reads entry index - 1 of the list passed as the dialog tag.
     */
    private class BonusClickListener implements IOSListDialog.OnIOSItemClickListener
    {
        @Override
        public void onIOSItemClick(IOSListItem iosListItem, TextView textView, int index, Object tag)
        {
            Map<String, Object> map;

            if (index == 0)
                map = new HashMap<>();
            else
                map = ((List<Map<String, Object>>) tag).get(index - 1);

            // Clearing the user flag makes a bonus-versus-integral conflict in refreshPrices keep
            // this bonus and turn integral off.
            integralSwitch.setSwitchByUser(false);
            redPacketText.setText(textView.getText());
            bonusId = isEmpty(map.get("id")) ? null : map.get("id").toString();
            // A missing id or bonus_money gives null and 0, the same as choosing no red packet.
            bonusMoney = isEmpty(map.get("bonus_money")) ? 0 : Double.valueOf(map.get("bonus_money").toString());
            refreshPrices();
        }
    }
}
