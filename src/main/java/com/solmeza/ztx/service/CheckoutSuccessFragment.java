/*
 * Shows a confirmation screen after checkout. It reads the category name, visit time and message
 * from the fragment arguments into text views, scales the layout's views, and closes the screen
 * when the back-home button is tapped.
 */
package com.solmeza.ztx.service;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.DateFormat;
import com.solmeza.ztx.R;

import java.util.Map;

public class CheckoutSuccessFragment extends UltimateFragment implements View.OnClickListener {
    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_checkout_success);
        Map<String, Object> result =
                getArgument("s_visit_time", "s_message", "s_cate_name", "s_appointid");
        // s_visit_time is turned into text with String.valueOf and parsed with Long.valueOf as a
        // Unix time, so a value that is not numeric text throws NumberFormatException before
        // anything is shown.
        setText(new int[]{R.id.tv_cate_name, R.id.tv_time, R.id.tv_leave_message},
                new String[]{result.get("s_cate_name").toString(),
                        DateFormat.formatUnixDate(Long.valueOf(String.valueOf(result.get("s_visit_time"))),
                                "yyyy年MM月dd日 HH:mm"), result.get("s_message").toString()});
        setOnClick(this, R.id.tv_back_home);
        mCompatible.compatSize(R.id.iv_temp, 425, 159);
        mCompatible.compatHeight(new int[]{R.id.v_temp1, R.id.rl_temp, R.id.rl_temp1, R.id.tv_back_home}
                , new int[]{40, 374, 374, 116});
    }

    @Override
    public int setContentView() {
        return R.layout.lay_checkout_success;
    }


    @Override
    public void onClick(View v) {
        // tv_back_home is the only view this listener is set on, so any click here ends the
        // screen.
        finish();
    }
}
