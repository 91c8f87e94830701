/*
 * Final step of publishing an event. It reads the fields and second-based times passed from the
 * release screen, adds the typed text and the selected images from the parent screen, and posts
 * them as a multipart request. A successful reply shows a toast and returns RESULT_OK tagged for
 * the event list.
 */
package com.solmeza.ztx.service.event;

import android.app.Activity;
import android.text.TextUtils;

import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.neighbor.event.EventPublishFragment;

import java.util.Map;

public class EventSendFragment extends EventPublishFragment {

  @Override public void onRightClickListener() {
    Map<String, Object> data = getArgument("s_address", "s_limit_num",
        "s_title", "l_start_time",
        "l_end_time", "l_end_of_reg_time");
    // Only the first size - 1 entries of imagePaths are uploaded; the last is skipped. imagePaths
    // must hold at least one entry, or the array size is negative.
    String[] filesName = new String[imagePaths.size() - 1];
    RequestFileParams.FileParams[] fileParams = new RequestFileParams.FileParams[imagePaths.size() - 1];
    // Each upload part uses the library's default size setting.
    for (int i = 0; i < filesName.length; i++) {
      fileParams[i] = new RequestFileParams.FileParams(imagePaths.get(i), RequestFileParams.DEFAULT_SIZE_KBS);
    }
    // Every file part has the same field name "file[]", so the server receives them as one array.
    for (int i = 0; i < filesName.length; i++) {
      filesName[i] = "file[]";
    }

    // The three times are already Unix seconds, and an empty content field is sent as an empty
    // string.
    openUrl(AppConfig.ServerUrl.baseUrl+"/government/event/sendEvent",new RequestParams(
        new String[]{"sess_id", "title", "address", "person_limit", "start_time", "end_time",
            "deadline", "text"},
        new String[]{getSessId(),
            data.get("s_title").toString(),
            data.get("s_address").toString(),
            data.get("s_limit_num").toString(),
            String.valueOf(data.get("l_start_time")),
            String.valueOf(data.get("l_end_time")),
            String.valueOf(data.get("l_end_of_reg_time")),
            TextUtils.isEmpty(contentEdit.getText())?"":contentEdit.getText().toString()}
    ),new RequestFileParams(filesName,fileParams));
  }

  /**
   * The reply body is not read. The list screen reloads on RESULT_OK when its request code is 112.
   */
  @Override public void onConnComplete(String json, int what, Object[] objects) {
    sendMessage(null,getString(R.string.text_release_success),null,MessageHandler.WHAT_TOAST);
    setResult(Activity.RESULT_OK, EventListFragment.class.getSimpleName(), 0);
  }
}
