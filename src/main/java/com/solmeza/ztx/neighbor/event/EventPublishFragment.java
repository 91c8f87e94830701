/*
 * Final step of publishing an event. It reuses ApplyDynamicFragment's text box and image list for
 * the event description and picture, then posts them to /sns/event/sendEvent along with the six
 * values EventInputFragment passed as arguments. Any reply is treated as success and sets
 * RESULT_OK, which EventListFragment checks before reloading its list.
 */
package com.solmeza.ztx.neighbor.event;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.neighbor.dynamic.ApplyDynamicFragment;

import java.util.Map;

/**
 * Description:发布活动
 */
public class EventPublishFragment extends ApplyDynamicFragment {

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        contentEdit.setHint(R.string.text_enter_activity_introduction);
        setFlexTitle(R.string.text_release_activity);
        setFlexRightText(getString(R.string.text_release));
        // Set after super.initEvent, so this value replaces whatever the superclass chose.
        maxImages = 1;
    }

    @Override
    public void onConnComplete(String result, int responseTag, Object[] params) {
        // Every response tag lands here, and the result body is not checked.
        sendMessage(null, getString(R.string.text_release_success), null, MessageHandler.WHAT_TOAST);
        setActivityResult(Activity.RESULT_OK, null);
    }

    @Override
    public void onRightClickListener() {
        Map<String, Object> map = getArgument("s_address", "s_limit_num", "s_title" , "l_start_time", "l_end_time", "l_end_of_reg_time");
        // Every entry of imagePaths except the last is uploaded; with two paths, one file goes
        // out. Each file is sent under the same field name, file[].
        String[] pics = new String[imagePaths.size() - 1];
        RequestFileParams.FileParams [] fileParams = new RequestFileParams.FileParams[imagePaths.size() - 1];
        for(int i=0; i<pics.length; i++) {
            fileParams[i] = new RequestFileParams.FileParams(imagePaths.get(i), RequestFileParams.DEFAULT_SIZE_KBS);
        }
        for(int i=0; i < pics.length; i++) {
            pics[i] = "file[]";
        }
        // The times are already in seconds, having been divided by 1000 in EventInputFragment.
        // String.valueOf turns the Long values into text, and an empty description is sent as "".
        openUrl(AppConfig.ServerUrl.baseUrl + "/sns/event/sendEvent", new RequestParams(new String[]{"sess_id", "title", "address", "person_limit",
                        "start_time", "end_time", "deadline", "text"},
                new String[]{getSessId(), map.get("s_title").toString(), map.get("s_address").toString(), map.get("s_limit_num").toString(),
                        String.valueOf(map.get("l_start_time")), String.valueOf(map.get("l_end_time")), String.valueOf(map.get("l_end_of_reg_time")),
                        TextUtils.isEmpty(contentEdit.getText()) ? "" : contentEdit.getText().toString()}),
                new RequestFileParams(pics, fileParams));
    }
}
