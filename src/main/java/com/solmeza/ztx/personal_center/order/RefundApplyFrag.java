/*
 * Refund request form for one order. The caller passes the order id, a list position and an
 * optional endpoint URL. Five reason rows toggle on and off through their view tags, and on submit
 * the checked reasons and any typed text are joined into one refund_apply string. That string is
 * posted either to the given URL or to the default refund endpoint. A successful response shows a
 * toast and returns the position to the caller with request code 20.
 */
package com.solmeza.ztx.personal_center.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.Map;

public class RefundApplyFrag extends UltimateNetFrag implements View.OnClickListener {

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // initEvent reads reasonEdit, which is only assigned in initView, so initView must run
        // first.
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_apply_for_refund);
        compatTextSize(new TextView[]{reasonEdit});

        /** 接收订单id */
        Map<String, Object> map = getArgument(new String[]{"s_id", "i_position", "s_url"});
        // The three arguments are required. The int cast unboxes i_position and throws if it is
        // missing, while s_url is kept as an Object because it may be empty.
        orderId = map.get("s_id").toString();
        position = (int) map.get("i_position");
        refundUrl = map.get("s_url");

        compatTextSize(new int[]{R.id.et_reason});
        // A single handler serves the submit button and the five reason rows, and onClick tells
        // them apart by view id.
        setOnClick(this, new int[]{R.id.tv_apply_refund, R.id.rl_reservation_is_not, R.id.rl_bought_wrong, R.id.rl_plans_change, R.id.rl_dont_want_buy, R.id.rl_evaluation_is_bad});
    }

    @Override
    public int setContentView() {
        return R.layout.lay_apply_refund;
    }

    @Override
    public void initView() {
        reservationNotBox = (TextView) findViewById(R.id.tv_ic_reservation_is_not);
        boughtWrongBox = (TextView) findViewById(R.id.tv_ic_bought_wrong);
        plansChangeBox = (TextView) findViewById(R.id.tv_ic_plans_change);
        dontWantBox = (TextView) findViewById(R.id.tv_ic_dont_want_buy);
        evaluationBadBox = (TextView) findViewById(R.id.tv_ic_evaluation_is_bad);
        reasonEdit = (EditText) findViewById(R.id.et_reason);
    }

    @Override
    public void onConnComplete(String json, int what, Object[] params) {
        // Any completed response is treated as success. The stored list position is returned so
        // the caller can update that row.
        sendMessage(null, getString(R.string.text_refund_success), null, MessageHandler.WHAT_TOAST);
        Intent data = new Intent();
        data.putExtra("position", position);
        setResult(20, Activity.RESULT_OK, data);
    }

    /** 预约单不正确 */
    private TextView reservationNotBox;

    /** 买错 */
    private TextView boughtWrongBox;

    /** 计划有变 */
    private TextView plansChangeBox;

    /** 不想买了 */
    private TextView dontWantBox;

    /** 评估不佳 */
    private TextView evaluationBadBox;

    private EditText reasonEdit;

    private String orderId;

    private int position;

    /**
     * An optional custom refund endpoint, checked with isEmpty before each submit.
     */
    private Object refundUrl;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_reservation_is_not:
                /** 切换单选框状态 */
                toggleCheck(reservationNotBox);
                break;
            case R.id.rl_bought_wrong:
                /** 切换单选框状态 */
                toggleCheck(boughtWrongBox);
                break;
            case R.id.rl_plans_change:
                /** 切换单选框状态 */
                toggleCheck(plansChangeBox);
                break;
            case R.id.rl_dont_want_buy:
                /** 切换单选框状态 */
                toggleCheck(dontWantBox);
                break;
            case R.id.rl_evaluation_is_bad:
                /** 切换单选框状态 */
                toggleCheck(evaluationBadBox);
                break;
            case R.id.tv_apply_refund:
                // Each selected reason is added with a leading comma, so the result always starts
                // with one. For example, picking "bought wrong" and "plans change" gives ",<bought
                // wrong>,<plans change>".
                StringBuffer refundApply = new StringBuffer();
                if (null != reservationNotBox.getTag()) {
                    refundApply.append(",");
                    refundApply.append(getString(R.string.text_on_the_reservation_is_not));
                }
                if (null != boughtWrongBox.getTag()) {
                    refundApply.append(",");
                    refundApply.append(getString(R.string.text_bought_wrong));
                }
                if (null != plansChangeBox.getTag()) {
                    refundApply.append(",");
                    refundApply.append(getString(R.string.text_plans_change));
                }
                if (null != dontWantBox.getTag()) {
                    refundApply.append(",");
                    refundApply.append(getString(R.string.text_dont_want_buy));
                }
                if (null != evaluationBadBox.getTag()) {
                    refundApply.append(",");
                    refundApply.append(getString(R.string.text_evaluation_is_bad));
                }
                // The typed reason is added only when it is not empty. It is not trimmed, so text
                // made only of spaces still counts as a reason.
                if (!TextUtils.isEmpty(reasonEdit.getText())) {
                    refundApply.append(",");
                    refundApply.append(reasonEdit.getText().toString());
                }
                // The string is empty only when no row is checked and nothing is typed. Then a
                // toast asks for a reason and no request is sent.
                if (TextUtils.isEmpty(refundApply)) {
                    sendMessage(null, getString(R.string.text_please_select_a_refund_reason), null, MessageHandler.WHAT_TOAST);
                } else {
                    // Both endpoints get the same parameters, with refund_type fixed to "order"
                    // and request id 0.
                    if (!isEmpty(refundUrl))
                        openUrl(refundUrl.toString(), 0, new RequestParams(new String[]{"sess_id", "order_id", "refund_apply", "refund_type"}, new String[]{getSessId(), orderId, refundApply.toString(), "order"}), new Object[0]);
                    else
                        openUrl(AppConfig.ServerUrl.baseUrl + "/user/Myorder/refund", 0, new RequestParams(new String[]{"sess_id", "order_id", "refund_apply", "refund_type"}, new String[]{getSessId(), orderId, refundApply.toString(), "order"}), new Object[0]);
                }
                break;
        }
    }

    /**
     * 切换单选框状态
     */
    private void toggleCheck(TextView view) {
        // A non-null tag is the checked flag, and the submit branch reads the same tag. The icon
        // text and colour are switched along with it.
        if (null == view.getTag()) {
            view.setText(R.string.text_ic_big_tick);
            view.setTextColor(getResources().getColor(R.color.c_18b4ed));
            view.setTag("tag");
        } else {
            view.setText(R.string.text_ic_hollow_circle);
            view.setTextColor(getResources().getColor(R.color.c_999999));
            view.setTag(null);
        }
    }
}
