/*
 * Shows the user's events in a refreshable recycler list. From each row the user can sign up,
 * cancel a sign-up or open the detail view, and the title bar's right button opens the publish
 * flow. openUrl fetches the event index with the session id, and onConnComplete's default branch
 * parses the array into rows. The row buttons send register (what 1) or cancel (what 2) requests;
 * their replies show a toast and fetch the index again. Publishing runs under request code 112,
 * and a RESULT_OK with that code starts an automatic refresh. convertItem works out each row's
 * status and action from the start, end and deadline times compared with the current clock.
 */
package com.solmeza.ztx.service.event;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.List;
import java.util.Map;

public class EventListFragment extends UltimateMaterialRecyclerFrag
    implements OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener {
  /**
   * Both the row click callback and the pull-to-refresh callback are this fragment.
   */
  @Override public void initEvent(Bundle savedInstanceState) {
    super.initEvent(savedInstanceState);
    setOnItemClickListener(this);
    setOnRefreshListener(this);
  }

  /**
   * Builds the empty-list layout and fills its icon and message text.
   */
  @Override public void buildEmptyView() {
    setEmptyView(R.layout.lay_empty_list);
    showEmptyView();
    View empty = getEmptyView();
    TextView textIcon = (TextView) empty.findViewById(R.id.tv_ic);
    TextView text = (TextView) empty.findViewById(R.id.text1);
    text.setText(R.string.text_no_any_activities);
    textIcon.setText(R.string.text_ic_coffee);
  }

  /**
   * The right-hand "发布" text triggers onRightClickListener.
   */
  @Override public void initFlexibleBar() {
    setOnFlexibleClickListener();
    setFlexTitle("党员活动");
    setFlexRightText("发布");
  }

  @Override public void openUrl() {
    openUrl(AppConfig.ServerUrl.baseUrl + "/government/event/index",
        new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
  }

  /**
   * Request code 112 is the one onActivityResult checks to reload the list.
   */
  @Override public void onRightClickListener() {
    startFragmentForResult(new EventReleaseFragment(), 112);
  }

  /**
   * Codes 1 and 2 are sign-up and cancel replies: each shows a toast and reloads the index. Any
   * other code is the index itself.
   */
  @Override public void onConnComplete(String json, int what, Object[] objects) {
    switch (what) {
      case 1:
        sendMessage(null, getString(R.string.text_sign_up_success), null, MessageHandler.WHAT_TOAST);
        openUrl();
        break;
      case 2:
        sendMessage(null, getString(R.string.text_cancel_success), null, MessageHandler.WHAT_TOAST);
        openUrl();
        break;
      default:
        // The refresh indicator is stopped before parsing, so it stops even if the list is empty.
        onRefreshComplete();
        List<Map<String, Object>> list = JsonFormat.formatArray(json,
            "event_id", "userid", "title", "address", "content", "person_limit", "start_time",
            "end_time", "create_time", "deadline", "attend_count", "nickname", "is_join", "by_me");
        // The whole parsed list is handed over with true; the list is not merged by hand here.
        insertAllData(list, true);
        break;
    }
  }

  @Override
  public boolean isShowWindow(int what) {
    // Only sign-up requests (what 1) return true here; cancel (what 2) is left to the base class.
    return what == 1 || super.isShowWindow(what);
  }

  @Override public int getItemViewRes() {
    return R.layout.lay_activity_item;
  }

  /**
   * The row's event_id becomes the detail fragment's "s_id" argument. Request code 0 has no case
   * in onActivityResult, so coming back from the detail does not reload the list.
   */
  @Override public void onRecycleItemClickListener(Object itemData, View view, int pos, long id,
      int type_item) {
    Map<String, Object> data = (Map<String, Object>) itemData;
    startFragmentForResult(
        new EventDetailFragment().setArgument(new String[]{"s_id"}, new Object[]{data.get("event_id")}), 0);
  }

  /**
   * Results are ignored unless they are RESULT_OK, and only code 112 is handled.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case 112:
          autoRefresh();
          break;
      }
    }
  }

  /**
   * Rows are recycled, so every branch below sets its own texts and colors on the two status
   * views.
   */
  @Override public void convertItem(Object itemData, UltimateRecycleHolder holder, int pos) {
    Compatible.compatSize(holder.getView(R.id.iv_img), 390, 456);
    Compatible.compatWidth(holder.getView(R.id.tv_status), 200);
    Map<String, Object> data = (Map<String, Object>) itemData;
    holder.setText(R.id.tv_activity_name, data.get("title"));
    holder.setText(R.id.tv_by, getString(R.string.text_f_by, UltimateUtils.getString(data.get("nickname"))));
    holder.setText(R.id.tv_date, getString(R.string.text_f_date_between,
        DateFormat.formatUnixDate(
            Long.valueOf(String.valueOf(data.get("start_time"))),
            "MM-dd HH:mm"),
        DateFormat.formatUnixDate(
            Long.valueOf(String.valueOf(data.get("end_time"))),
            "MM-dd HH:mm")));
    holder.setText(R.id.tv_sign_up, getString(R.string.text_f_registration_forms_must,
        DateFormat.formatUnixDate(
            Long.valueOf(String.valueOf(data.get("deadline"))),
            "MM-dd HH:mm")));

    holder.setText(R.id.tv_address, data.get("address"));
    holder.setText(R.id.tv_num, getString(R.string.text_f_people, data.get("attend_count")));
    // The row image is the "images" field of the nested content JSON, loaded over HTTP as a 300
    // thumbnail.
    holder.setImageViewByAddress(JsonFormat.formatJson(data.get("content"), "images").get("images"),
        R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP,UltimateImageLoaderHelper.THUMBNAIL.T_300);

    // Server times are Unix seconds; multiplying by 1000 puts them on the same scale as
    // currentTimeMillis.
    long startMillis = Long.valueOf(data.get("start_time").toString()) * 1000;
    long endMillis = Long.valueOf(data.get("end_time").toString()) * 1000;
    long deadlineMillis = Long.valueOf(data.get("deadline").toString()) * 1000;
    long now = System.currentTimeMillis();

    // The listener is cleared first because holders are reused. Without this, a row for an ended
    // event could keep a sign-up or cancel listener bound for an earlier row's event.
    holder.getView(R.id.tv_status_action).setOnClickListener(null);
    // The branches cover these cases. Running with registration open: start < now < end and now <
    // deadline. Ended: now > end. Not started: now < start, and registration is closed if the
    // deadline has passed. Running after the deadline. The final else is reached only when now
    // equals start or end exactly. Example with start=100s, end=200s, deadline=120s and now=150000
    // ms: the first test fails on the deadline, and the fourth branch shows "in progress,
    // registration closed".
    if (now > startMillis && now < endMillis && now < deadlineMillis) {// 进行中
      holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_corner_6_solid_18b4ed);
      holder.setTextColor(R.id.tv_status_action, Color.WHITE);
      holder.setText(R.id.tv_status, getString(R.string.text_ing));
      holder.setBackgroundColor(R.id.tv_status, getResources().getColor(R.color.c_fc8277));

        // equals(0) matches only an Integer 0. A row with any other is_join falls to the cancel
        // action unless it is the user's own event and is_join is not 1.
        if (data.get("is_join").equals(0)) {
          holder.setText(R.id.tv_status_action, getString(R.string.text_sign_up));
          holder.getView(R.id.tv_status_action).setOnClickListener(new SignUpListener(data.get("event_id").toString()));
        } else if (data.get("by_me").equals(1) && !data.get("is_join").equals(1)) {
          // own event that the user has not joined: no action
        } else {
          // Each listener captures this row's event id when the row is bound, so a click sends the
          // id of the row that was tapped.
          holder.setText(R.id.tv_status_action, getString(R.string.text_cancel_sign_up));
          holder.getView(R.id.tv_status_action).setOnClickListener(new CancelSignUpListener(data.get("event_id").toString()));
        }
    } else if (now > endMillis) {// 已结束
      holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_corner_6_solid_c9c9c9);
      holder.setTextColor(R.id.tv_status_action, Color.WHITE);
      holder.setText(R.id.tv_status_action, getString(R.string.text_has_end));
      holder.setText(R.id.tv_status, getString(R.string.text_has_end));
      holder.setBackgroundColor(R.id.tv_status, getResources().getColor(R.color.c_888888));
    } else if (now < startMillis) {// 未开始
      holder.setText(R.id.tv_status, getString(R.string.text_unstart));
      holder.setBackgroundColor(R.id.tv_status, getResources().getColor(R.color.c_fe0000));
      // The event has not started but registration is already closed, so the action is shown as an
      // outlined "closed" label with no listener.
      if (now > deadlineMillis) {
        holder.setBackgroundResource(R.id.tv_status_action,
            R.drawable.bg_stroke_343434_1px_corner_2_soild_white);
        holder.setTextColor(R.id.tv_status_action, getResources().getColor(R.color.c_343434));
        holder.setText(R.id.tv_status_action, getString(R.string.text_end_of_registration));
      } else {
        // Same sign-up and cancel choice as the running branch, for events that have not started.
        holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_corner_6_solid_18b4ed);
        holder.setTextColor(R.id.tv_status_action, Color.WHITE);

        if (data.get("is_join").equals(0)) {
          holder.setText(R.id.tv_status_action, getString(R.string.text_sign_up));
          holder.getView(R.id.tv_status_action).setOnClickListener(new SignUpListener(data.get("event_id").toString()));
        } else if (data.get("by_me").equals(1) && !data.get("is_join").equals(1)) {
          // own event that the user has not joined: no action
        } else {
          holder.setText(R.id.tv_status_action, getString(R.string.text_cancel_sign_up));
          holder.getView(R.id.tv_status_action).setOnClickListener(new CancelSignUpListener(data.get("event_id").toString()));
        }
      }
    } else if (now >= deadlineMillis && now > startMillis && now < endMillis) {//报名截止
      holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_corner_6_solid_999999);
      holder.setText(R.id.tv_status_action, getString(R.string.text_end_of_registration));
      holder.setTextColor(R.id.tv_status_action, Color.WHITE);
      holder.setText(R.id.tv_status, getString(R.string.text_ing));
      holder.setBackgroundColor(R.id.tv_status, getResources().getColor(R.color.c_fc8277));
    } else {
      holder.setBackgroundResource(R.id.tv_status_action,
          R.drawable.bg_stroke_c9c9c9_1_corner_2_soild_white);
      holder.setText(R.id.tv_status, getString(R.string.text_end_of_registration));
      holder.setText(R.id.tv_status_action, getString(R.string.text_has_end));
      holder.setTextColor(R.id.tv_status_action, getResources().getColor(R.color.c_c9c9c9));
      holder.setBackgroundColor(R.id.tv_status, getResources().getColor(R.color.c_343434));
    }
  }

  /**
   * Pull-to-refresh simply refetches the index; the list is filled in onConnComplete.
   */
  @Override public void onRefresh() {
    openUrl();
  }

  /**
   * Sends a cancel request for one event under code 2; its reply shows a toast and reloads the
   * list.
   */
  private class CancelSignUpListener implements View.OnClickListener {
    private final String eventId;

    public CancelSignUpListener(String eventId) {
      this.eventId = eventId;
    }

    @Override public void onClick(View v) {
      openUrl(AppConfig.ServerUrl.baseUrl + "/government/event/cancel", new RequestParams(new String[]{"sess_id", "event_id"}, new String[]{getSessId(), eventId}),
          2);
    }
  }

  /**
   * Sends a register request for one event under code 1; its reply shows a toast and reloads the
   * list.
   */
  private class SignUpListener implements View.OnClickListener {
    private final String eventId;

    public SignUpListener(String eventId) {
      this.eventId = eventId;
    }

    @Override public void onClick(View v) {
      openUrl(AppConfig.ServerUrl.baseUrl + "/government/event/register", new RequestParams(new String[]{"sess_id", "event_id"}, new String[]{getSessId(), eventId}),
          1);
    }
  }
}
