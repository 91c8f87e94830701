/*
 * Shows the success screen after an order or payment and decides where the user goes next.
 * initEvent reads the order type argument into orderType and picks the headline text. onClick, the
 * bar's left button and the back key then use that stored type, plus the class of the host
 * activity, to choose the next step: open an order list, an order detail or the property-fee
 * screen, return a result to the caller, or close every activity except MainActivity.
 */
package com.solmeza.ztx.shopping;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.AppManager;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.ztx.R;
import com.solmeza.ztx.main.MainActivity;
import com.solmeza.ztx.personal_center.OrderPagerFragment;
import com.solmeza.ztx.personal_center.OwnActivity;
import com.solmeza.ztx.personal_center.order.OrderDetailFrag;
import com.solmeza.ztx.service.PropertyFeeFragment;
import com.solmeza.ztx.service.ServiceActivity;
import com.solmeza.ztx.wxapi.WXPayEntryActivity;

import java.util.Map;

/**
 * 购买成功界面<br/>
 * 主要功能：显示购买成功的页面
 */
public class BuySuccessFragment extends UltimateFragment implements View.OnClickListener {
    /**
     * Set once in initEvent and read by onClick and onLeftClickListener; values 1 to 5 each pick a
     * different destination, and any other value gets the default headline and matches no case in
     * the switch below.
     */
    private int orderType;  // 订单类型

    @Override
    public int setContentView() {
        return R.layout.lay_buy_success;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        getFlexibleBar().setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
        setFlexLeftTextSize(80);
        setFlexLeftText(getString(R.string.text_ic_x));
        getFlexibleBar().setLeftTextColor(getResources().getColor(R.color.c_ff0018));
        setOnFlexibleClickListener();
        mCompatible.compatSize(R.id.iv_img, 743, 470);
        mCompatible.compatHeight(new int[]{R.id.tv_continue_shopping, R.id.tv_look_order}, 136);
        setOnClick(this, R.id.tv_continue_shopping, R.id.tv_look_order);
        Map<String, Object> args = getArgument(new String[]{"s_integral", "i_order_type"});
        // The argument must be present, because casting a missing value to int unboxes null and
        // throws.
        orderType = (int) args.get("i_order_type");
        // Types 4 and 5 show a fixed message; every other type shows the points earned,
        // highlighted.
        if (orderType == 4) {   // 积分订单
            setText(R.id.tv_congratulation, getString(R.string.text_congratulation_place_an_order_suceess));
        } else if (orderType == 5) {
            setText(R.id.tv_congratulation, getString(R.string.text_congratulation_pay_suceess));
        } else {
            String integral;
            // A missing or empty s_integral is shown as "0", so the span below always covers at
            // least one character.
            if (UltimateUtils.isEmpty(args.get("s_integral"))) {
                integral = "0";
            } else {
                integral = args.get("s_integral").toString();
            }

            String text = getString(R.string.text_f_buy_success, integral);
            TextView textView = (TextView) findViewById(R.id.tv_congratulation);
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            // The fixed start of 15 must match where text_f_buy_success puts the value. For
            // integral "120" characters 15 to 17 are coloured, since the end index 18 is
            // exclusive. If the formatted text is shorter than 15 plus the length, setSpan throws.
            builder.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.c_18b4ed)),
                    15, 15 + integral.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(builder);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_look_order:
                // 查看订单
                Bundle bundle = new Bundle();
                Map<String, Object> result = getArgument(new String[]{"b_delivery", "s_order_id"});
                // A missing b_delivery throws on unboxing; true becomes position "0" and false
                // becomes "1".
                boolean isDeliver = (boolean) result.get("b_delivery");
                // This bundle travels on under the key B_delivery, either to OrderPagerFragment
                // for type 2 or inside the returned result below.
                bundle.putString("s_position", isDeliver ? "0" : "1");
                // 订单id
                String orderId = (String) result.get("s_order_id");
                bundle.putString("s_order_id", orderId);
                // In these two hosts the stack is cleared and a new screen is opened for the order
                // type; any other host gets a result instead and is then closed.
                if (getActivity() instanceof WXPayEntryActivity ||
                        getActivity() instanceof OwnActivity) {   // 微信支付界面/ OwnActivity
                    // 清空几乎所有界面
                    AppManager.getAppManager().finishAllActivityExcept(MainActivity.class);
                    // An order type not listed here opens nothing, so only MainActivity is left
                    // after the clear above.
                    switch (orderType) {
                        // Type 1 goes straight to the detail of the single order, using
                        // s_order_id.
                        case 1:
                            startActivity(OwnActivity.class,
                                    new String[]{"what_ultimate_key", "ultimate_jump_class", "s_order_id"},
                                    new Object[]{"key_ultimate_frag_jump", OrderDetailFrag.class, orderId},
                                    false);
                            break;
                        case 2: // 普通订单
                            startActivity(OwnActivity.class,
                                    new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "B_delivery"},
                                    new Object[]{"key_ultimate_frag_jump", OrderPagerFragment.class,
                                            getString(R.string.text_ordinary_order), bundle},
                                    false);
                            break;
                        case 3: // 拼团订单
                            // Group and integral orders pass a server path as s_url instead of the
                            // delivery bundle.
                            startActivity(OwnActivity.class,
                                    new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "s_url"},
                                    new Object[]{"key_ultimate_frag_jump", OrderPagerFragment.class,
                                            getString(R.string.text_group_purchase_order), "/groupbuyorder/index"},
                                    false);
                            break;
                        case 4: // 积分订单
                            startActivity(OwnActivity.class,
                                    new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "s_url"},
                                    new Object[]{"key_ultimate_frag_jump", OrderPagerFragment.class,
                                            getString(R.string.text_integral_order), "/Myorder/integral"},
                                    false);
                            break;
                        case 5:
                            startActivity(ServiceActivity.class,
                                    new String[]{"what_ultimate_key", "ultimate_jump_class"},
                                    new Object[]{"key_ultimate_frag_jump", PropertyFeeFragment.class},
                                    false);
                            break;
                    }
                } else {
                    // Property-fee payments return no result and leave the same way as the left
                    // bar button.
                    if (orderType == 5) {   // 物业缴费
                        // 物业缴费成功结束当前界面
                        onLeftClickListener();
                        return;
                    }
                    Intent i = new Intent();
                    i.putExtra("i_order_type", orderType);
                    i.putExtra("B_delivery", bundle);
                    // The result holds the order type and the delivery bundle, and it is set
                    // before the activities are finished.
                    setActivityResult(Activity.RESULT_OK, i);
                    // 清空几乎所有界面
                    AppManager.getAppManager().finishAllActivityExcept(MainActivity.class);
                }
                break;
            case R.id.tv_continue_shopping:
                // 继续购物
                onLeftClickListener();
                break;
        }
    }

    /**
     * Shared by "continue shopping", the bar's left button and the back key, so all three leave
     * the screen the same way.
     */
    @Override
    public void onLeftClickListener() {
        if (orderType == 5) {   // 物业缴费
            // After a WeChat payment the stack is cleared and the property-fee screen is opened
            // again.
            if (getActivity() instanceof WXPayEntryActivity) {  // 使用微信支付

                // 清空几乎所有界面
                AppManager.getAppManager().finishAllActivityExcept(MainActivity.class);
                // 处理物业缴费事件
                startActivity(ServiceActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", PropertyFeeFragment.class}, false);
            } else {
                // 结束物业缴费
                setResult(100, Activity.RESULT_OK, null, null, 1);
            }
        } else {
            // Only an OwnActivity host gets buy_success 1 in its result; other hosts are closed
            // with no result set here.
            if (getActivity() instanceof OwnActivity) {
                Intent i = new Intent();
                i.putExtra("buy_success", 1);   // 1:买东西成功
                getActivity().setResult(Activity.RESULT_OK, i);
            }
            AppManager.getAppManager().finishAllActivityExcept(MainActivity.class);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled;

        // Only the down event of the back key is consumed; its up event and all other keys go to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onLeftClickListener();
            isHandled = true;
        } else {
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }

}
