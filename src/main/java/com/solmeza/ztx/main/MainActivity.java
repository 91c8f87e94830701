/*
 * Hosts the four main sections (shopping, service, social and personal center) in a
 * ViewPagerSwitcher with a navigation bar. initEvent sets the navigation colors, icon strings,
 * selected icon strings and labels as four-element arrays whose order must match the fragment
 * list. It then attaches the fragments and posts the stored device token to the server. Other
 * screens can switch tabs or hide the bar through selectPage and setTabBarVisibility. Pressing
 * back twice within two seconds closes the app.
 */
package com.solmeza.ztx.main;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestNet;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.common.BaseActivity;
import com.solmeza.ztx.neighbor.SocialFragment;
import com.solmeza.ztx.personal_center.PersonalCenterFragment;
import com.solmeza.ztx.service.ServiceHomeFrag;
import com.solmeza.ztx.shopping.ShoppingFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * main activity
 */
public class MainActivity extends BaseActivity {

    private ViewPagerSwitcher pager;
    /**
     * Time of the last back press that showed the exit toast; it is 0 until then, so the first
     * press always shows the toast.
     */
    private long lastBackPressTime;

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public View setCustomContentView() {
        // The switcher is the whole content view; it is created here and configured later in
        // initEvent.
        pager = new ViewPagerSwitcher(this);
        return pager;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // List order fixes the tab order, and each array below names the same four sections in
        // this order.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new ShoppingFragment());
        fragments.add(new ServiceHomeFrag());
        fragments.add(new SocialFragment());
        fragments.add(new PersonalCenterFragment());

        final Resources resources = getResources();

        pager.setNavigationColors(resources.getColor(R.color.c_18b4ed), resources.getColor(R.color.c_999999));
        pager.setNavigationIconText(new String[]{getString(R.string.text_ic_shopping),
                getString(R.string.text_ic_service), getString(R.string.text_ic_neighbor), getString(R.string
                .text_ic_own)});
        pager.setNavigationSelectedIconText(new String[]{getString(R.string.text_ic_shopping_bg), getString(R.string
                .text_ic_service_bg), getString(R.string.text_ic_neighbor_bg), getString(R.string.text_ic_own_bg)});
        pager.setNavigationText(new String[]{getString(R.string.text_shopping), getString(R.string.text_service),
                getString(R.string.text_social), getString(R.string.text_own)});
        pager.setNavigationTextSize(34f);
        pager.setSwitcherMode(1);
        pager.setAdapter(fragments, getSupportFragmentManager());
        pushDeviceToken();
    }

    public void selectPage(int index) {
        // index follows the fragment order in initEvent, with 0 for shopping.
        pager.setCurrentItem(index);
    }

    public void setTabBarVisibility(int visible) {
        pager.setNavigationVisibility(visible);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a press is handled, so holding the key down does not count
        // as a second press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            Fragment fragment = pager.getCurrentFragment();
            // When the current page is not an UltimateFragment or is hidden, the key falls through
            // to the default handling.
            if (fragment instanceof UltimateFragment && fragment.isHidden() == false) {
                // press back twice within 2 seconds to exit
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    lastBackPressTime = System.currentTimeMillis();
                    MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, getString(R
                            .string.text_press_again_to_exit), null), MessageHandler.WHAT_TOAST);
                } else {
                    // A second press at 10000 ms after a toast at 8500 ms gives 1500, which is not
                    // over 2000, so the app closes; a press exactly 2000 ms later also closes it.
                    finish();
                    System.exit(0);
                }
                // The press is consumed in both branches, so the first press does not also close
                // the activity.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * upload device token to server
     */
    public void pushDeviceToken() {
        Object deviceToken = UltimatePreferenceHelper.get("xg_info", "s_xg_token")
                .get("s_xg_token");

        // An empty or missing token means nothing is sent.
        if (UltimateUtils.isEmpty(deviceToken) == false) {
            Map<String, String> params = new HashMap<>();
            // The request carries the saved session id, the fixed device type android and the
            // token.
            params.put("sess_id", UltimatePreferenceHelper.get("app_info", "s_sess_id")
                    .get("s_sess_id").toString());
            params.put("device_type", "android");
            params.put("token", deviceToken.toString());

            // No response listener is given, so the reply is not handled here.
            RequestNet.simplePostReq(AppConfig.ServerUrl.baseUrl + "/user/Userinfo/updateDevice"
                    , params, null, 0, null);
        }
    }
}
