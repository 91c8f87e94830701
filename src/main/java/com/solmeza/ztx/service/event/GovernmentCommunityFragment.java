/*
 * A menu screen with three entries. The first opens a web page about the party branch, with the
 * session id supplied as a request parameter. The other two open the member report screen and the
 * event list.
 */
package com.solmeza.ztx.service.event;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.personal_center.WebViewFragment;

public class GovernmentCommunityFragment extends UltimateFragment implements View.OnClickListener {
  @Override public int setContentView() {
    return R.layout.lay_government_community;
  }

  @Override public void initView() {
  }

  @Override public void initEvent(Bundle savedInstanceState) {
    setOnFlexibleClickListener();
    setOnClick(this,R.id.lin_temp,R.id.lin_temp1,R.id.lin_temp2);
  }

  @Override public void onClick(View v) {
    switch (v.getId()){
      case R.id.lin_temp:
        // The web view gets its request parameters as parallel "keys" and "values" string arrays,
        // here only sess_id.
        Bundle s= new Bundle();
        s.putStringArray("keys",new String[]{"sess_id"});
        s.putStringArray("values",new String[]{getSessId()});
        replaceFragment(new WebViewFragment().setArgument(new String[]{"s_title","s_url"},new Object[]{"党支部介绍", AppConfig.ServerUrl.baseUrl+"/government/branch/index"})
            .appendArguments(s),true);
        break;
      case R.id.lin_temp1:
        replaceFragment(new MemberReportFrag(),true);
        break;
      case R.id.lin_temp2:
        replaceFragment(new EventListFragment(),true);
        break;
    }
  }
}
