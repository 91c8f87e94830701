/*
 * Same profile screen as its base, but the first hiding step leaves the note and dynamic rows as
 * the layout sets them.
 */
package com.solmeza.ztx.neighbor.group;

import android.view.View;

import com.solmeza.ztx.R;

public class StrangerInfoFragment extends FriendInfoFragment {

    public StrangerInfoFragment() {
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void hideActionViews() {
        setViewVisible(new int[]{R.id.tv_refused, R.id.tv_extra, R.id.v_signature, R.id.tv_control}, new int[]{View.GONE, View.GONE, View.GONE, View.GONE});
    }

}
