/*
 * Shows an add menu whose five rows each push a different screen: friend search, QR scan, group
 * creation, group search or nearby friends.
 */
package com.solmeza.ztx.neighbor.group;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.solmeza.ztx.R;

public class AddFriendFragment extends UltimateFragment implements View.OnClickListener {

    public AddFriendFragment() {
    }

    @Override
    public void initView() {
        setFlexTitle(R.string.text_add);
        setOnFlexibleClickListener();
    }

    @Override
    public int setContentView() {
        return R.layout.lay_chat_add;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void initEvent(Bundle savedInstanceState) {
        // Registers this fragment as the click listener for exactly these five row ids. The switch
        // in onClick branches on the same ids, so a row added here also needs a case there or its
        // taps do nothing.
        setOnClick(this, new int[]{R.id.lin_search, R.id.lin_scan, R.id.lin_group, R.id.lin_find_group, R.id.lin_nearby_friend});
    }

    @Override
    public void onClick(View v) {
        // Each row builds a fresh fragment on every tap and pushes it with the same flag as the
        // others.
        switch (v.getId()) {
            case R.id.lin_search:
                replaceFragment(new FriendSearchFrag(), true);
                break;
            case R.id.lin_scan:
                replaceFragment(new QrScanFragment(), true);
                break;
            case R.id.lin_group:
                replaceFragment(new CreateGroupFirstFragment(), true);
                break;
            case R.id.lin_find_group:
                replaceFragment(new GroupSearchFrag(), true);
                break;
            case R.id.lin_nearby_friend:
                replaceFragment(new NearbyFriendsFrag(), true);
                break;
        }
    }

}
