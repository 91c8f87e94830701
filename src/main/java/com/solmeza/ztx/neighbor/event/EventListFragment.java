/*
 * Shows neighbourhood events loaded from /sns/event/index and lets the user sign up for, cancel,
 * open or create events. onConnComplete parses list responses, and convertItem draws each row by
 * comparing the current time with the event's start, end and registration deadline to pick a
 * status and an action. Sign-up and cancel requests go out with response tags 1 and 2, and each
 * reply triggers a fresh list request. Creating an event goes through the parent fragment with
 * request code 112, and a RESULT_OK for that code refreshes the list.
 */
package com.solmeza.ztx.neighbor.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateFragment;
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
import com.solmeza.ztx.neighbor.SocialActivity;

import java.util.Map;

/**
 * Description:活动列表
 */
public class EventListFragment extends UltimateMaterialRecyclerFrag implements
        OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener{

    @Override
    public View setCustomContentView() {
        // The inflated list gets height 0 with weight 1, so it fills all the vertical space of the
        // root LinearLayout.
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.lay_simple_material_ultimate_recycle_view, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(view);
        return root;
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnItemClickListener(this);
        setOnRefreshListener(this);

        getUltimateRecycler().setFloatingButtonRes(R.layout.lay_dynamic_floating);
        // The floating button runs the same path as the bar's right action and opens the event
        // input screen.
        getUltimateRecycler().getCustomFloatingActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClickListener();
            }
        });
    }

    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_empty_list);
        showEmptyView();
        View emptyView = getEmptyView();
        TextView icTV = (TextView) emptyView.findViewById(R.id.tv_ic);
        TextView textTV = (TextView) emptyView.findViewById(R.id.text1);
        textTV.setText(R.string.text_no_any_activities);
        icTV.setText(R.string.text_ic_coffee);
    }

    @Override
    public boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    public void initFlexibleBar() {

    }

    @Override
    public void openUrl() {
        // Loads the whole list with only the session id. onRefresh calls this, and so do
        // successful sign-up and cancel replies.
        openUrl(AppConfig.ServerUrl.baseUrl + "/sns/event/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    /**
     * Starts SocialActivity through the parent fragment, which must be an UltimateFragment for the
     * cast to hold, and asks it to show EventInputFragment. Request code 112 is the one
     * onActivityResult checks.
     */
    @Override
    public void onRightClickListener() {
        ((UltimateFragment) getParentFragment()).startActivityForResult(SocialActivity.class,
                new String[]{"what_ultimate_key", "ultimate_jump_class"},
                new Object[]{"key_ultimate_frag_jump", EventInputFragment.class}, 112);
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void onConnComplete(String result, int responseTag, Object[] params) {
        // Tags 1 and 2 come from SignUpClickListener and CancelSignUpClickListener. Any other tag
        // is taken as a list response.
        switch (responseTag) {
            case 1://signup
                sendMessage(null, getString(R.string.text_sign_up_success), null, MessageHandler.WHAT_TOAST);
                openUrl();
                break;
            case 2://cancel
                sendMessage(null, getString(R.string.text_cancel_success), null, MessageHandler.WHAT_TOAST);
                openUrl();
                break;
            default:
                onRefreshComplete();
                // Only the listed keys are pulled from each JSON object. convertItem and the item
                // click read these keys.
                insertAllData(JsonFormat.formatArray(result, "eventid", "userid", "title", "address",
                        "content", "person_limit", "start_time", "end_time", "create_time", "deadline", "attend_count", "nickname", "is_join", "by_me"), true);
                break;
        }
    }

    @Override
    public boolean isShowWindow(int level) {
        // Level 1 always yields true; the superclass decides every other level.
        return (level == 1) || super.isShowWindow(level);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_activity_item;
    }

    @Override
    public void onRecycleItemClickListener(Object obj, View view, int position, long id, int action) {
        // Opens EventDetailFragment with the event id as s_id. onActivityResult does not match
        // request code 0, so coming back from the detail screen does not refresh the list.
        Map<String, Object> item = (Map<String, Object>) obj;
        ((UltimateFragment) getParentFragment()).startActivityForResult(SocialActivity.class,
                new String[]{"what_ultimate_key", "ultimate_jump_class", "s_id"},
                new Object[]{"key_ultimate_frag_jump", EventDetailFragment.class, item.get("eventid").toString()}, 0);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Only a successful return from the input screen (request 112) reloads the list.
                // Other codes and cancelled results are ignored.
                case 112:
                    autoRefresh();
                    break;
            }
        }
    }

    @Override
    public void convertItem(final Object obj, UltimateRecycleHolder holder, final int position) {
        Compatible.compatSize(holder.getView(R.id.iv_img), 390, 456);
        Compatible.compatWidth(holder.getView(R.id.tv_status), 200);
        Map<String, Object> item = (Map<String, Object>) obj;
        holder.setText(R.id.tv_activity_name, item.get("title"));
        holder.setText(R.id.tv_by, getString(R.string.text_f_by, UltimateUtils.getString(item.get("nickname"))));
        // The server sends times in seconds, as the multiplication by 1000 below shows. These
        // labels format those raw values as "MM-dd HH:mm".
        holder.setText(R.id.tv_date, getString(R.string.text_f_date_between,
                DateFormat.formatUnixDate(Long.valueOf(String.valueOf(item.get("start_time"))).longValue(),
                        "MM-dd HH:mm"),
                DateFormat.formatUnixDate(Long.valueOf(String.valueOf(item.get("end_time"))).longValue(),
                        "MM-dd HH:mm")));
        holder.setText(R.id.tv_sign_up, getString(R.string.text_f_registration_forms_must,
                DateFormat.formatUnixDate(Long.valueOf(String.valueOf(item.get("deadline"))).longValue(),
                        "MM-dd HH:mm")));
        holder.setText(R.id.tv_address, item.get("address"));
        holder.setText(R.id.tv_num, getString(R.string.text_f_people, item.get("attend_count")));
        holder.setImageViewByAddress(JsonFormat.formatJson(item.get("content"), "images").get("images"),
                R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        // Converted to milliseconds so they can be compared with System.currentTimeMillis(); for
        // example, 1,000 s becomes 1,000,000 ms.
        final long start_time = Long.valueOf(item.get("start_time").toString()) * 1000;
        final long end_time = Long.valueOf(item.get("end_time").toString()) * 1000;
        final long deadline = Long.valueOf(item.get("deadline").toString()) * 1000;
        final long current_long = System.currentTimeMillis();

        // Holders are recycled, so this clears the listener left by the row shown here before. A
        // row that sets no new listener then has a button that does nothing.
        holder.getView(R.id.tv_status_action).setOnClickListener(null);
        // The event is running and registration is still open. The input form keeps the deadline
        // no later than the start, so events created there fall into the fourth branch instead
        // while they run.
        if(current_long > start_time && current_long < end_time && current_long < deadline) {//进行中
            holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_corner_6_solid_18b4ed);
            holder.setTextColor(R.id.tv_status_action, 0xffffffff);
            holder.setText(R.id.tv_status, getString(R.string.text_ing));
            holder.setBackgroundColor(R.id.tv_status, getResources().getColor(R.color.c_fc8277));
            // An is_join of 0 offers sign-up. A joined user sees cancel, unless by_me is 1, in
            // which case the button is blank and has no listener.
            if(item.get("is_join").equals(0)) {//未报名
                holder.setText(R.id.tv_status_action, getString(R.string.text_sign_up));
                holder.getView(R.id.tv_status_action).setOnClickListener(new SignUpClickListener(item.get("eventid").toString()));
            } else if(!item.get("by_me").equals(1)) {//不是自己的活动
                holder.setText(R.id.tv_status_action, getString(R.string.text_cancel_sign_up));
                holder.getView(R.id.tv_status_action).setOnClickListener(new CancelSignUpClickListener(item.get("eventid").toString()));
            } else {
                holder.setText(R.id.tv_status_action, "");
            }
        } else if(current_long > end_time) {//1 已活动结束
            holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_corner_6_solid_c9c9c9);
            holder.setTextColor(R.id.tv_status_action, 0xffffffff);
            holder.setText(R.id.tv_status_action, getString(R.string.text_has_end));
            holder.setText(R.id.tv_status, getString(R.string.text_has_end));
            holder.setBackgroundColor(R.id.tv_status, getResources().getColor(R.color.c_888888));
        } else if(current_long < start_time) {//活动未开始
            holder.setText(R.id.tv_status, getString(R.string.text_unstart));
            holder.setBackgroundColor(R.id.tv_status, getResources().getColor(R.color.c_fe0000));
            // The event has not started but the deadline has passed, so the button shows the
            // closed-registration label and has no listener.
            if(current_long > deadline) {//2 活动未开始时，超过报名结束，不可报名
                holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_stroke_343434_1px_corner_2_soild_white);
                holder.setTextColor(R.id.tv_status_action, getResources().getColor(R.color.c_343434));
                holder.setText(R.id.tv_status_action, getString(R.string.text_end_of_registration));
            } else {
                holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_corner_6_solid_18b4ed);
                holder.setTextColor(R.id.tv_status_action, 0xffffffff);
                if (item.get("is_join").equals(0)) {//未报名
                    holder.setText(R.id.tv_status_action, getString(R.string.text_sign_up));
                    holder.getView(R.id.tv_status_action).setOnClickListener(new SignUpClickListener(item.get("eventid").toString()));
                } else if (!item.get("by_me").equals(1)) {//不是自己的活动
                    holder.setText(R.id.tv_status_action, getString(R.string.text_cancel_sign_up));
                    holder.getView(R.id.tv_status_action).setOnClickListener(new CancelSignUpClickListener(item.get("eventid").toString()));
                } else {
                    holder.setText(R.id.tv_status_action, "");
                }
            }
        } else if(current_long >= deadline && current_long > start_time && current_long < end_time){//3 报名已结束 但是活动 没有结束
            holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_corner_6_solid_999999);
            holder.setText(R.id.tv_status_action, getString(R.string.text_end_of_registration));
            holder.setTextColor(R.id.tv_status_action, 0xffffffff);
            holder.setText(R.id.tv_status, getString(R.string.text_ing));
            holder.setBackgroundColor(R.id.tv_status, getResources().getColor(R.color.c_fc8277));
        }  else {
            holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_stroke_c9c9c9_1_corner_2_soild_white);
            holder.setText(R.id.tv_status, getString(R.string.text_end_of_registration));
            holder.setText(R.id.tv_status_action, getString(R.string.text_has_end));
            holder.setTextColor(R.id.tv_status_action, getResources().getColor(R.color.c_c9c9c9));
            holder.setBackgroundColor(R.id.tv_status, getResources().getColor(R.color.c_343434));
        }
    }

    /**
     * Keeps the event id captured when the row was bound, so a later tap cancels that event even
     * after rows are recycled. It sends tag 2, which onConnComplete answers with a message and a
     * list reload.
     */
    private class CancelSignUpClickListener implements View.OnClickListener {
        private final String eventId;
        public CancelSignUpClickListener(String eventId) {
            this.eventId = eventId;
        }
        @Override
        public void onClick(View v) {
            openUrl(AppConfig.ServerUrl.baseUrl + "/sns/event/cancel",
                    new RequestParams(new String[]{"sess_id", "eventid"}, new String[]{getSessId(), eventId}), 2);
        }
    }

    /**
     * Keeps the bound row's event id and registers for that event with tag 1, which onConnComplete
     * answers with a message and a list reload.
     */
    private class SignUpClickListener implements View.OnClickListener {
        private final String eventId;
        public SignUpClickListener(String eventId) {
            this.eventId = eventId;
        }
        @Override
        public void onClick(View v) {
            openUrl(AppConfig.ServerUrl.baseUrl + "/sns/event/register",
                    new RequestParams(new String[]{"sess_id", "eventid"}, new String[]{getSessId(), eventId}), 1);
        }
    }
}
