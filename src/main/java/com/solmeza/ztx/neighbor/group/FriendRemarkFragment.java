/*
 * Lets the user set a remark name for a friend on top of FeedbackFrag. setCustomContentView builds
 * the form into the inherited feedbackInput field, and initEvent labels the bar and sets the
 * result code. Pressing the right bar button posts the typed remark, together with the friend id
 * taken from the fragment's "s_userid" argument.
 */
package com.solmeza.ztx.neighbor.group;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.personal_center.FeedbackFrag;

public class FriendRemarkFragment extends FeedbackFrag {

    @Override
    public View setCustomContentView() {
        FragmentActivity context = getActivity();
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        // Colors the shared root view, not the returned layout, so the grey shows around and
        // between the form's parts.
        getRootView().setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
        TextView textView = new CompatTextView(context);
        textView.setTextSize(48);
        textView.setTextColor(getResources().getColor(R.color.c_676767));
        textView.setPadding((int) ScreenInfo.dip2Px(13), (int) ScreenInfo.dip2Px(6), (int) ScreenInfo.dip2Px(13), (int) ScreenInfo.dip2Px(6));
        textView.setText("备注名");
        // Assigns the inherited feedbackInput field rather than a local, because
        // onRightClickListener reads the remark text from it.
        feedbackInput = new EditText(context);
        feedbackInput.setPadding((int) ScreenInfo.dip2Px(13), (int) ScreenInfo.dip2Px(10), (int) ScreenInfo.dip2Px(13), (int) ScreenInfo.dip2Px(10));
        feedbackInput.setBackgroundColor(Color.WHITE);
        feedbackInput.setHint("请输入备注");
        feedbackInput.setGravity(Gravity.TOP);
        feedbackInput.setSingleLine();
        feedbackInput.setHintTextColor(getResources().getColor(R.color.c_bcbcbc));
        // Unlike the label's plain setTextSize, this size is given in raw pixels, scaled by
        // Compatible.compatTextSize from 50.
        feedbackInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(50));
        View line1 = new View(context);
        // A LayoutParams height of 1 is one pixel, so this is a hairline divider above the input;
        // line2 adds the matching one below it.
        line1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        line1.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
        ll.addView(textView);
        ll.addView(line1);
        ll.addView(feedbackInput);
        View line2 = new View(context);
        line2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        line2.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
        ll.addView(line2);
        return ll;
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setFlexTitle("备注信息");
        setFlexRightText("完成");
        setResultCode(Activity.RESULT_OK);
    }

    @Override
    public void onRightClickListener() {
        // Keys and values are parallel arrays, so their order and length must match.
        // getArguments() must be non-null here, since its "s_userid" entry supplies f_id; an empty
        // input is sent as an empty remark.
        openUrl(AppConfig.ServerUrl.baseUrl + "/sns/hxfriendTwo/upRemark", new RequestParams(
                        new String[]{"sess_id", "f_id", "remark"},
                        new String[]{getSessId(), getArguments().getString("s_userid"), feedbackInput.getText().toString()})
        );
    }
}
