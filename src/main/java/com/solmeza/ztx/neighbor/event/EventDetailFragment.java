package com.solmeza.ztx.neighbor.event;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.List;
import java.util.Map;

public class EventDetailFragment extends UltimateNetFrag implements View.OnClickListener {
    /**
     * Mirrors is_join from the last detail load and decides whether a tap on tv_status sends
     * cancel or register.
     */
    private boolean joined;

    @Override
    public int setContentView() {
        return R.layout.lay_activity_detail;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle("活动详情");
        super.initEvent(savedInstanceState);
        setOnClick(this,R.id.tv_status);
    }

    @Override
    public void onConnComplete(String response, int whatConn, Object[] objects) {
        // whatConn 1 is the register reply and 2 the cancel reply. Any other value is the detail
        // load from openUrl(), and both replies reload it.
        if(whatConn==1){
            openUrl();
            setText(R.id.tv_status,"取消报名");
            joined=true;
        }else if(whatConn==2){
            openUrl();
            setText(R.id.tv_status,"报名");
            joined=false;
        }else {
            Map<String,Object> data=JsonFormat.formatJson(response,new String[]{"eventDetail","join_people"});
            Map<String,Object> detail=JsonFormat.formatJson(data.get("eventDetail"),new String[]{"is_join","eventid","userid","title","address","content","person_limit","start_time","end_time","create_time","deadline","attend_count","nickname","by_me","person_limit"});
            setText(R.id.tv_project_name,detail.get("title"));
            setText(R.id.tv_company,detail.get("nickname"));
            setText(R.id.tv_address,detail.get("address"));
            setText(R.id.tv_name_num,detail.get("attend_count")+"人");
            // start_time and end_time are Unix seconds; the checks below multiply by 1000 to
            // compare with milliseconds.
            setText(R.id.tv_show_time, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(detail.get("start_time"))),"yyyy年MM月dd日 HH:mm"));
            setText(R.id.tv_organization, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(detail.get("end_time"))),"yyyy年MM月dd日 HH:mm"));
            // is_join must parse as an Integer, and only 1 counts as joined.
            boolean joinStatus=((Integer)detail.get("is_join"))==1;
            joined=joinStatus;
            setText(R.id.tv_status,joinStatus?"取消报名":"报名");
            // Ended is checked before deadline, so an ended event shows "已结束" even when its
            // deadline has also passed. For example, deadline 100 and end_time 200 compare as
            // 100000 and 200000 ms.
            if(Long.valueOf(detail.get("end_time").toString())*1000<System.currentTimeMillis()){
                setText(R.id.tv_status,"已结束");
                setEnable(R.id.tv_status,false);
            }else if(Long.valueOf(detail.get("deadline").toString())*1000<System.currentTimeMillis()){
                setText(R.id.tv_status,"报名截止");
                setEnable(R.id.tv_status,false);
            }else {
                // by_me is compared with Integer 1; the status button is hidden for the user's own
                // events.
                if(detail.get("by_me").equals(1)){
                    setViewVisible(R.id.tv_status, View.GONE);
                }else{
                    setViewVisible(R.id.tv_status,View.VISIBLE);
                }
            }
            // content is nested JSON with text and images, and only the text is shown.
            setText(R.id.tv_content, JsonFormat.formatJson(detail.get("content"),"text","images").get("text"));
            GridView gridView=(GridView)findViewById(R.id.gv);
            List<Map<String,Object>> peoples=JsonFormat.formatArray(data.get("join_people"),new String[]{"nickname","photo","age","sex","mobile"});
            gridView.setAdapter(new PeopleAdapter(getActivity(),peoples,R.layout.lay_simple_round_imageview));
            ((ScrollView)getContentView()).smoothScrollTo(0,0);
        }
    }

    @Override
    public boolean isShowWindow(int whatConn) {
        // Register and cancel always show the window; other requests follow the superclass.
        return (whatConn==1||whatConn==2)||super.isShowWindow(whatConn);
    }

    @Override
    public void openUrl() {
        // The "s_id" argument is sent as eventid, so getArguments() must carry it.
        openUrl(AppConfig.ServerUrl.baseUrl + "/sns/event/eventDetail", new RequestParams(new String[]{"sess_id", "eventid"}, new String[]{getSessId(), getArguments().getString("s_id")}));
    }

    @Override
    public void onClick(View view) {
        if (joined) {
            openUrl(AppConfig.ServerUrl.baseUrl + "/sns/event/cancel", new RequestParams(new String[]{"sess_id", "eventid"}, new String[]{getSessId(), getArguments().getString("s_id")}), 2);
        } else {
            openUrl(AppConfig.ServerUrl.baseUrl + "/sns/event/register", new RequestParams(new String[]{"sess_id", "eventid"}, new String[]{getSessId(), getArguments().getString("s_id")}), 1);
        }
    }

    private class PeopleAdapter extends CommonAdapter{

        public PeopleAdapter(Context context, List data, int layoutResId) {
            super(context, data, layoutResId);
        }

        @Override
        public void convert(Object o, Holder holder, int position) {
            Map<String,Object> item=(Map<String, Object>) o;
            // Each avatar cell is sized through Compatible with base value 136.
            Compatible.compatSize(holder.getContentView(),136);
            holder.setImageViewByAddress(item.get("photo"), (ImageView) holder.getContentView(), UltimateImageLoaderHelper.LoadType.HTTP,null);
        }
    }
}
