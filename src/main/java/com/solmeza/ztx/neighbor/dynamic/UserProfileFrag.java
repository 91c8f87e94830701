/*
 * Lets the user report an item by picking one of six reasons and submitting it with the title's
 * right action. The reason rows act as a single choice: tapping one shows its icon and tags it
 * with its index, while the others are hidden and untagged, so the tag marks the selection. On
 * submit the first tagged row's text goes to the feedback endpoint with the id and flag from the
 * fragment arguments, and any completed request shows a success toast and pops back.
 */
package com.solmeza.ztx.neighbor.dynamic;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.Map;

/**
 * 举报
 * 
 */
public class UserProfileFrag extends UltimateNetFrag implements View.OnClickListener {

    /**
     * Rows, icons and texts are parallel arrays: index i in reasonIds, the icon ids and the text
     * ids is the same reason.
     */
    int[] reasonIds = { R.id.rl_porn, R.id.rl_advertising, R.id.rl_reactionary, R.id.rl_violence, R.id.rl_infringement_copyright, R.id.rl_other };
    TextView[] reasonIcons, reasonTexts;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_report);
        setFlexRightText(getString(R.string.text_finish));
        int[] ids = { R.id.tv_ic_porn, R.id.tv_ic_advertising, R.id.tv_ic_reactionary, R.id.tv_ic_violence, R.id.tv_ic_infringement_copyright,
                R.id.tv_ic_other };
        int[] textIds = { R.id.tv_porn, R.id.tv_advertising, R.id.tv_reactionary, R.id.tv_violence, R.id.tv_infringement_copyright, R.id.tv_other };
        // The views are looked up here because initView is empty.
        reasonTexts = new TextView[textIds.length];
        for (int i = 0; i < textIds.length; i++) {
            reasonTexts[i] = (TextView) findViewById(textIds[i]);
        }
        reasonIcons = new TextView[ids.length];
        for (int i = 0; i < ids.length; i++) {
            reasonIcons[i] = (TextView) findViewById(ids[i]);
        }
        setOnClick(this, R.id.rl_porn, R.id.rl_advertising, R.id.rl_reactionary, R.id.rl_violence, R.id.rl_infringement_copyright, R.id.rl_other);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_report;
    }

    @Override
    public void initView() {

    }

    @Override
    public void onConnComplete(String json, int tag, Object[] params) {
        // Neither the tag nor the response body is checked before reporting success.
        sendMessage(null, getString(R.string.text_report_success), null, MessageHandler.WHAT_TOAST);
        popBackStack();
    }

    @Override
    public void onLeftClickListener() {
        popBackStack();
    }

    @Override
    public void onRightClickListener() {
        // content stays null when no reason is selected; otherwise selectReason leaves only one
        // icon tagged.
        String content = null;
        for (int i = 0; i < reasonTexts.length; i++) {
            if (reasonIcons[i].getTag() != null) {
                content = reasonTexts[i].getText().toString();
                break;
            }
        }
        Map<String, Object> arg = getArgument(new String[] { "s_id", "s_flag" });
        String url = AppConfig.ServerUrl.baseUrl + "/user/aboutus/feedback";
        // The type is always "1"; s_id and s_flag must be present because both are dereferenced.
        openUrl(url, new RequestParams(new String[] { "sess_id", "type", "id", "content", "flag" }, new String[] { getSessId(), "1", arg.get("s_id").toString(),
                content, arg.get("s_flag").toString() }));
    }

    @Override
    public void onClick(View v) {
        selectReason(v.getId());
    }

    /**
     * A view id missing from reasonIds hides and untags every icon.
     */
    private void selectReason(int id) {
        for (int i = 0; i < reasonIds.length; i++) {
            if (reasonIds[i] == id) {
                reasonIcons[i].setVisibility(View.VISIBLE);
                reasonIcons[i].setTag(i);
            } else {
                reasonIcons[i].setVisibility(View.INVISIBLE);
                reasonIcons[i].setTag(null);
            }
        }
    }

}
