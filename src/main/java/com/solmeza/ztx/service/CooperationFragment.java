/*
 * Shows a cooperation contact screen whose three text views act as links. Tapping either of the
 * two number fields starts a dial with that field's shown text, and tapping the web field opens
 * its text in a browser. initView caches the three views, and initEvent sets the title and sends
 * clicks on those ids to onClick.
 */
package com.solmeza.ztx.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.solmeza.ztx.R;

public class CooperationFragment extends UltimateFragment implements View.OnClickListener {
    private TextView specialPlaneText;
    private TextView phoneText;
    private TextView httpText;

    @Override
    public int setContentView() {
        return R.layout.lay_cooperation;
    }

    @Override
    public void initView() {
        specialPlaneText = (TextView) findViewById(R.id.tv_special_plane);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        httpText = (TextView) findViewById(R.id.tv_http);
    }

    @Override
    public void initEvent(Bundle bundle) {
        setFlexTitle("产品合作");
        setOnFlexibleClickListener();
        setOnClick(this, new int[]{R.id.tv_special_plane, R.id.tv_phone, R.id.tv_http});
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_special_plane:
                UltimateService.callDial(getActivity(), specialPlaneText.getText().toString());
                break;
            case R.id.tv_phone:
                UltimateService.callDial(getActivity(), phoneText.getText().toString());
                break;
            case R.id.tv_http:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + httpText.getText().toString())));
                break;
        }
    }
}
