/*
 * Shows one event's details, loaded by the id passed in the "s_id" argument, and lets the user
 * register for it or cancel. openUrl posts the session and event id to the detail endpoint, and
 * the reply arrives in onConnComplete under the default request code, which fills the views and
 * the attendee grid. Tapping the status button sends a register request (what 1) or a cancel
 * request (what 2), chosen by the joined flag. Each reply reloads the detail, and that reload
 * resets joined from the server's is_join.
 */
package com.solmeza.ztx.service.event;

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

public class EventDetailFragment extends UltimateNetFrag implements View.OnClickListener{

  @Override public int setContentView() {
    return R.layout.lay_activity_detail;
  }

  @Override public void initView() {
  }

  /**
   * setOnFlexibleClickListener and setFlexTitle run before super.initEvent, and the status
   * button's click listener is attached after it.
   */
  @Override public void initEvent(Bundle savedInstanceState) {
    setOnFlexibleClickListener();
    setFlexTitle("活动详情");
    super.initEvent(savedInstanceState);
    setOnClick(this,R.id.tv_status);
  }

  /**
   * Request codes 1 and 2 are register and cancel replies; their JSON is ignored and only the
   * detail is reloaded. Any other code is a detail response and is parsed below.
   */
  @Override public void onConnComplete(String json, int what, Object[] objects) {
    switch (what){
      case 1:
        openUrl();
        // The label and joined are changed at once so the button reacts before the reload arrives;
        // the reload then sets both again from is_join.
        setText(R.id.tv_status,"取消报名");
        joined=true;
        return;
      case 2:
        openUrl();
        setText(R.id.tv_status,"报名");
        joined=false;
        return;

    }
    // The response has two parts: the event object under "eventDetail" and the attendee array
    // under "join_people".
    Map<String,Object> map= JsonFormat.formatJson(json,"eventDetail","join_people");
    Map<String,Object> eventsDetail=JsonFormat.formatJson(map.get("eventDetail"),"is_join","eventid","userid","title","address","content","person_limit",
        "start_time","end_time","create_time","deadline","attend_count","nickname","by_me","person_limit"
        );
    setText(R.id.tv_project_name,eventsDetail.get("title"));
    setText(R.id.tv_company,eventsDetail.get("nickname"));
    setText(R.id.tv_address,eventsDetail.get("address"));
    setText(R.id.tv_name_num,eventsDetail.get("attend_count")+"人");
    // start_time and end_time are Unix seconds, passed through String to Long before formatting.
    setText(R.id.tv_show_time, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(eventsDetail.get("start_time"))),"yyyy年MM月dd日 HH:mm"));
    setText(R.id.tv_organization, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(eventsDetail.get("end_time"))),"yyyy年MM月dd日 HH:mm"));
    // Sets joined and the button label in one step. The cast requires is_join to parse as an
    // Integer.
    setText(R.id.tv_status,(joined=(Integer)eventsDetail.get("is_join")==1)?"取消报名":"报名");
    // Times are in seconds, so they are multiplied by 1000 to compare with the millisecond clock:
    // end_time 1700000000 becomes 1700000000000 ms. An event that has ended shows "已结束" even if
    // its deadline has also passed, because this check comes first.
    if (Long.valueOf(eventsDetail.get("end_time").toString())*1000<System.currentTimeMillis()){
    setText(R.id.tv_status,"已结束");
      setEnable(R.id.tv_status,false);
    }else if (Long.valueOf(eventsDetail.get("deadline").toString())*1000<System.currentTimeMillis()){
      setText(R.id.tv_status,"报名截止");
      setEnable(R.id.tv_status,false);
    }else if(eventsDetail.get("by_me").equals(1)){
      setViewVisible(R.id.tv_status,View.GONE);
    }else{
      setViewVisible(R.id.tv_status,View.VISIBLE);
    }
    // The content field is itself a JSON object holding text and images; only the text is shown
    // here.
    setText(R.id.tv_content,JsonFormat.formatJson(eventsDetail.get("content"),"text","images").get("text"));
    GridView gv = (GridView) findViewById(R.id.gv);
    // Each attendee map becomes one avatar cell in the grid.
    List<Map<String,Object>> peoples= JsonFormat.formatArray(map.get("join_people"),"nickname","photo","age","sex","mobile");
    gv.setAdapter(new JoinPeopleAdapter(getActivity(),peoples, R.layout.lay_simple_round_imageview));
    ((ScrollView)getContentView()).smoothScrollTo(0,0);
  }

  /**
   * Register and cancel replies (what 1 and 2) return true; every other code falls back to the
   * base class.
   */
  @Override public boolean isShowWindow(int what) {
    return what==1||what==2||super.isShowWindow(what);
  }

  /**
   * No request code is passed, so the reply takes the default parsing path in onConnComplete.
   */
  @Override public void openUrl() {
    openUrl(AppConfig.ServerUrl.baseUrl+"/government/event/eventDetail", new RequestParams(new String[]{"sess_id","event_id"},new String[]{getSessId(),getArguments().getString("s_id")}));
  }

  /**
   * Holds whether the user is registered. It decides which request onClick sends, and
   * onConnComplete updates it.
   */
  private boolean joined;

  @Override public void onClick(View v) {
    if (joined){
      openUrl(AppConfig.ServerUrl.baseUrl+"/government/event/cancel",new RequestParams(new String[]{"sess_id","event_id"},new String[]{getSessId(),getArguments().getString("s_id")}),2);
    }else{
      openUrl(AppConfig.ServerUrl.baseUrl+"/government/event/register",new RequestParams(new String[]{"sess_id","event_id"},new String[]{getSessId(),getArguments().getString("s_id")}),1);
    }
  }

  /**
   * Binds each attendee map to a round image view that shows the attendee's photo.
   */
  private class JoinPeopleAdapter extends CommonAdapter{
    public JoinPeopleAdapter(Context context, List list, int layoutResId) {
      super(context, list, layoutResId);
    }

    @Override public void convert(Object item, Holder helper, int position) {
      Map<String,Object> data= (Map<String, Object>) item;
      // Sizes the cell's image view to 136 before its photo is loaded over HTTP.
      Compatible.compatSize(helper.getContentView(),136);
      helper.setImageViewByAddress(data.get("photo"),(ImageView) helper.getContentView(), UltimateImageLoaderHelper.LoadType.HTTP,null);
    }
  }
}
