/*
 * Collects the basic fields of a new event (title, participant limit, address and three times) and
 * hands them on to EventPublishFragment. Each of the three time labels opens one shared time
 * picker. The picker reports back with the clicked label's id, and onTimeSelect uses that id to
 * choose which millisecond field and label to fill. The bar's right action checks the form, then
 * replaces this fragment with the publish fragment and passes the times as seconds.
 */
package com.solmeza.ztx.neighbor.event;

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

public class EventInputFragment extends UltimateFragment implements View.OnClickListener, TimePopupWindow.OnTimeSelectListener{

	private EditText titleEdit;
    private EditText limitNumEdit;
    private EditText addressEdit;

    private TextView startTimeView;
    private TextView endTimeView;
    private TextView deadlineView;

    private TimePopupWindow timePicker;
    /**
     * Epoch milliseconds taken from the picked Date. It stays 0 until a time is chosen, and so do
     * endTime and deadline.
     */
    private long startTime;
    private long endTime;
    private long deadline;

	@Override
	public void initEvent(Bundle savedInstanceState) {
		setFlexTitle(R.string.text_release_activity);
		setFlexRightText(getString(R.string.text_next));
		setOnFlexibleClickListener();
        compatTextSize(new TextView[]{addressEdit, limitNumEdit, titleEdit});
        setOnClick(this, R.id.tv_start_time, R.id.tv_end_time, R.id.tv_end_of_registration_time);
	}

	@Override
	public int setContentView() {
		return R.layout.lay_activity_release;
	}

	@Override
	public void initView() {
        titleEdit = (EditText) findViewById(R.id.et_title);
        limitNumEdit = (EditText) findViewById(R.id.et_limit_num);
        addressEdit = (EditText) findViewById(R.id.et_address);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        deadlineView = (TextView) findViewById(R.id.tv_end_of_registration_time);
	}

	@Override
	public void onLeftClickListener() {
		finish();
	}

    @Override
    public void onClick(View v) {
        hideInput();
        // The picker is created on the first click and reused after that, so one listener
        // registration serves all three labels.
        if(null == timePicker) {
            timePicker = new TimePopupWindow(getActivity(), TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);
            timePicker.setOnTimeSelectListener(this);
        }
        // The flag is the clicked label's id. It comes back as reqflag in onTimeSelect to route
        // the chosen time.
        timePicker.setFlag(v.getId());
        timePicker.showAtLocation(v, Gravity.BOTTOM, 0 ,0, new Date());
    }

    @Override
	public void onRightClickListener() {
		// Any blank field stops here with a prompt, so the time checks below only run once all
		// three labels hold text.
		if(TextUtils.isEmpty(addressEdit.getText()) || TextUtils.isEmpty(limitNumEdit.getText()) || TextUtils.isEmpty(titleEdit.getText())
                || TextUtils.isEmpty(endTimeView.getText()) || TextUtils.isEmpty(startTimeView.getText()) || TextUtils.isEmpty(deadlineView.getText())) {
			sendMessage(null, getString(R.string.text_please_improvedInfo), null, MessageHandler.WHAT_TOAST);
			return;
		}
        // Equal times pass these checks: end may equal start, and the deadline may equal start.
        // The deadline is never compared with the current time.
        if(startTime < System.currentTimeMillis()) {
            sendMessage(null, "开始时间应大于当前时间", null, MessageHandler.WHAT_TOAST);
            return;
        }
        if(endTime < startTime) {
            sendMessage(null, "结束时间应大于开始时间", null, MessageHandler.WHAT_TOAST);
            return;
        }
        if(deadline > startTime) {
            sendMessage(null, "截止时间应早于开始时间", null, MessageHandler.WHAT_TOAST);
            return;
        }

        hideInput();
        // Keys with the s_ prefix carry the EditText contents, and keys with the l_ prefix carry
        // times in seconds. Integer division drops the milliseconds, so 90,500 ms becomes 90.
        // EventPublishFragment reads these same six keys.
        replaceFragment(new EventPublishFragment().setArgument(new String[]{"s_address", "s_limit_num", "s_title" , "l_start_time", "l_end_time", "l_end_of_reg_time"},
                new Object[]{addressEdit.getText(), limitNumEdit.getText(), titleEdit.getText(), startTime/1000, 
                        endTime/1000, deadline/1000}), true);

	}

    @Override
    public void onTimeSelect(Date date, Object extente, int reqflag) {
        // An id other than the three labels changes nothing. The stored value and the "yyyy-MM-dd
        // HH:mm" label both come from the same Date.
        switch (reqflag) {
            case R.id.tv_start_time:
                startTime = date.getTime();
                startTimeView.setText(DateFormat.formatDate(date.getTime(), "yyyy-MM-dd HH:mm"));
                break;
            case R.id.tv_end_time:
                endTime = date.getTime();
                endTimeView.setText(DateFormat.formatDate(date.getTime(), "yyyy-MM-dd HH:mm"));
                break;
            case R.id.tv_end_of_registration_time:
                deadline = date.getTime();
                deadlineView.setText(DateFormat.formatDate(date.getTime(), "yyyy-MM-dd HH:mm"));
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The picker exists only after a first click, which is why the null check is needed.
        // Dismissing it keeps its window from outliving the fragment.
        if(null != timePicker) {
            timePicker.dismiss();
        }
        super.onDestroy();
    }
}
