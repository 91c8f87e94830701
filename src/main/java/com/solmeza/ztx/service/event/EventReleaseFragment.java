/*
 * First step of publishing an event: it collects the title, person limit and address, plus start,
 * end and registration-deadline times picked from a shared popup. The popup carries the id of the
 * tapped time view as its flag and hands it back as from in onTimeSelect, which stores the chosen
 * time in milliseconds and shows it formatted. The title-bar button checks that every field is
 * filled and the times are in order. It then replaces this screen with the content and image step,
 * passing the times in seconds.
 */
package com.solmeza.ztx.service.event;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.solmeza.ztx.R;

import java.util.Date;

public class EventReleaseFragment extends UltimateFragment
    implements View.OnClickListener, TimePopupWindow.OnTimeSelectListener {

  private EditText titleEdit;
  private EditText limitNumEdit;
  private EditText addressEdit;
  private TextView startTimeView;
  private TextView endTimeView;
  private TextView registrationDeadlineView;

  @Override public void initEvent(Bundle savedInstanceState) {
    setFlexTitle(R.string.text_release_activity);
    setFlexRightText(getString(R.string.text_next));
    setOnFlexibleClickListener();
    // Text sizing uses the edit fields that initView looks up.
    compatTextSize(addressEdit, limitNumEdit, titleEdit);
    setOnClick(this, R.id.tv_start_time, R.id.tv_end_time, R.id.tv_end_of_registration_time);
  }

  @Override public int setContentView() {
    return R.layout.lay_activity_release;
  }

  @Override public void initView() {
    titleEdit = (EditText) findViewById(R.id.et_title);
    limitNumEdit = (EditText) findViewById(R.id.et_limit_num);
    addressEdit = (EditText) findViewById(R.id.et_address);
    startTimeView = (TextView) findViewById(R.id.tv_start_time);
    endTimeView = (TextView) findViewById(R.id.tv_end_time);
    registrationDeadlineView = (TextView) findViewById(R.id.tv_end_of_registration_time);
  }

  /**
   * Created on first use and reused for all three time fields.
   */
  private TimePopupWindow timePopup;

  /**
   * The keyboard is hidden first so it does not cover the popup.
   */
  @Override public void onClick(View v) {
    hideInput();
    if (timePopup == null) {
      timePopup = new TimePopupWindow(getActivity(), TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);
      timePopup.setOnTimeSelectListener(this);
    }
    // The flag is the tapped view's id; onTimeSelect receives it as from and uses it to decide
    // which time to set.
    timePopup.setFlag(v.getId());
    timePopup.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
  }

  /**
   * Epoch milliseconds, each written only in onTimeSelect together with its label.
   */
  private long startTime, endTime, registrationDeadline;
  @Override public void onRightClickListener() {
    if (!TextUtils.isEmpty(addressEdit.getText()) && !TextUtils.isEmpty(limitNumEdit.getText())
        && !TextUtils.isEmpty(titleEdit.getText()) && !TextUtils.isEmpty(endTimeView.getText())
        && !TextUtils.isEmpty(startTimeView.getText()) && !TextUtils.isEmpty(
        registrationDeadlineView.getText())) {
      // Order rules: the start must be after now; the end may equal the start but not come before
      // it; the deadline may equal the start but not come after it. Example: start 10:00, end
      // 12:00, deadline 09:00 passes; a deadline of 10:30 is rejected.
      if (startTime < System.currentTimeMillis()) {
        sendMessage(null, "开始时间应大于当前时间", null, MessageHandler.WHAT_TOAST);
        return;
      }
      if (endTime < startTime) {
        sendMessage(null, "结束时间应大于开始时间", null, MessageHandler.WHAT_TOAST);
        return;
      }
      if (registrationDeadline > startTime) {
        sendMessage(null, "截止时间应早于开始时间", null, MessageHandler.WHAT_TOAST);
        return;
      }
      // Times are divided by 1000 to send Unix seconds, the unit the list screen multiplies back.
      // The text fields are passed as the edit fields' text objects, and the next step calls
      // toString on them.
      replaceFragment(new EventSendFragment().setArgument(
          new String[]{"s_address", "s_limit_num", "s_title", "l_start_time", "l_end_time",
              "l_end_of_reg_time"},
          new Object[]{addressEdit.getText(), limitNumEdit.getText(), titleEdit.getText(),
              startTime / 1000, endTime / 1000, registrationDeadline / 1000}), true);
    } else {
      sendMessage(null, getString(R.string.text_please_improvedInfo), null, MessageHandler.WHAT_TOAST);
    }
  }

  /**
   * from is the flag set in onClick, so it is one of the three time view ids; any other value
   * changes nothing.
   */
  @Override public void onTimeSelect(Date date, Object o, int from) {
    switch (from) {
      case R.id.tv_start_time:
        startTime=date.getTime();
        startTimeView.setText(DateFormat.formatDate(date.getTime(), "yyyy-MM-dd HH:mm"));
        break;
      case R.id.tv_end_time:
        endTime=date.getTime();
        endTimeView.setText(DateFormat.formatDate(date.getTime(), "yyyy-MM-dd HH:mm"));
        break;
      case R.id.tv_end_of_registration_time:
        registrationDeadline=date.getTime();
        registrationDeadlineView.setText(DateFormat.formatDate(date.getTime(), "yyyy-MM-dd HH:mm"));
        break;
    }
  }
  /**
   * Dismisses the popup, if one was created, before the fragment is destroyed.
   */
  @Override public void onDestroy() {
    if (timePopup != null) {
      timePopup.dismiss();
    }
    super.onDestroy();
  }
}
