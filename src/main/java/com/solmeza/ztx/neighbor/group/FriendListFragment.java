/*
 * Lists the signed-in user's friends, grouped under letter headers with a side letter index.
 * openUrl fetches the friends, and the default branch of onConnComplete sorts them by the first
 * letter of the nickname. It then collects the distinct letters for the side view and loads them
 * into the adapter. A tap opens a chat through the parent SocialFragment. A long tap shows a
 * delete prompt, and confirming posts delFriend with request code 1 and the row position; that
 * answer removes the row.
 */
package com.solmeza.ztx.neighbor.group;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.recycleview.UltimateSideMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.neighbor.SocialFragment;
import com.solmeza.ztx.service.HousekeepServiceListFrag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class FriendListFragment extends HousekeepServiceListFrag implements IOSAlertDialog.OnIOSAlertClickListener, UltimateRecycleAdapter.OnItemLongClickListener {

    /**
     * Taken from the base adapter at the end of initEvent and null before it. onConnComplete and
     * convertHeaderItem both use it.
     */
    protected UltimateRecycleAdapter adapter2;

    public FriendListFragment() {
    }

    @Override
    public void initFlexibleBar() {
    }

    @Override
    public void buildEmptyView() {
        // Shows a text view with the no-friends message until items are inserted.
        recyclerView.setEmptyView(R.layout.lay_simple_textview);
        recyclerView.showEmptyView();
        ((TextView) recyclerView.getEmptyView().findViewById(R.id.text1)).setText(R.string.text_no_friend);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnItemLongClickListener(this);
        adapter2 = super.getAdapter();
    }

    @Override
    public View setCustomContentView() {
        return new UltimateSideMaterialRecyclerView(getActivity());
    }

    @SuppressWarnings({"deprecation", "unchecked"})
    @Override
    public void openUrl() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/sns/hxfriendTwo/showMyfriends", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
    }

    @Override
    public boolean getFlexibleVisibility() {
        return false;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onConnComplete(String result, int what, Object[] params) {
        switch (what) {
            case 1:
                // params[0] is the position the confirmed delete was sent with. The row leaves the
                // list only after the server answers.
                adapter2.itemRemove((Integer) params[0]);
                break;
            default:
                recyclerView.onRefreshComplete();
                List<Map<String, Object>> friends = JsonFormat.formatArray(result, new String[]{"userid", "mobile", "photo", "nickname", "signature"});
                // Sorting first means letters below are collected in sorted order.
                sortByNickname(friends);
                // Holds each distinct first letter once, in the order first seen. For example, if
                // matchA_Z yields A, A, C for the sorted friends, letters becomes [A, C].
                List<Character> letters = new ArrayList<Character>();
                for (Map<String, Object> map : friends) {
                    map.put("ultimate_side", map.get("nickname"));
                    String name = UltimateUtils.matchA_Z(map.get("nickname"));
                    char key = name.charAt(0);
                    if (!letters.contains(key))
                        letters.add(key);
                }
                adapter2.insertAll(friends, true);
                ((UltimateSideMaterialRecyclerView) getContentView()).addLetter(letters);
                break;
        }
    }

    /**
     * Only the single letter from matchA_Z is compared. Collections.sort is stable, so friends
     * with the same letter keep their fetched order. matches("[A-Z]") needs the whole matched
     * string to be one capital letter; anything else counts as no letter.
     */
    protected void sortByNickname(List<Map<String, Object>> friends) {
        Collections.sort(friends, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                return compareByNickname(o1, o2);
            }

            public int compareByNickname(Map<String, Object> o1, Map<String, Object> o2) {
                String username1 = UltimateUtils.matchA_Z(o1.get("nickname"));
                String username2 = UltimateUtils.matchA_Z(o2.get("nickname"));
                // names without a leading letter are equal among themselves and sorted last
                if (!username1.matches("[A-Z]") && !username2.matches("[A-Z]")) {
                    return 0;
                }
                if (!username2.matches("[A-Z]")) {
                    return -1;
                } else if (!username1.matches("[A-Z]")) {
                    return 1;
                }
                return (username1.compareTo(username2));
            }
        });
    }

    @Override
    public void onRecycleItemClickListener(Object item, View v, int parentPosition, long id, int viewType) {
        // Opens the same one-to-one chat (type 1) as the profile screen, with the mobile as
        // receiver.
        Map<String, Object> map = (Map<String, Object>) item;
        ((SocialFragment) getParentFragment()).openChat(map.get("nickname"), 1, map.get("mobile"), map.get("photo"));
    }

    @Override
    public void onRecycleItemLongClickListener(Object item, View v, int parentPosition, long id, int viewType) {
        Map<String, Object> map = (Map<String, Object>) item;
        // Dialog id 1 gets the mobile, nickname and row position in a bundle. onPrepareDialog
        // copies them onto the alert as title, tag and flag, so onIOSClick receives them back.
        showDialog(1, setBundleArgument(new String[]{"s_mobile", "s_nickname", "i_position"}, new Object[]{map.get("mobile"), map.get("nickname"), parentPosition}), map.get("mobile"));
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_friends_item;
    }

    @Override
    public int getHeaderItemViewRes() {
        return R.layout.lay_post_bar_header;
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {

        Compatible.compatSize(holder.getView(R.id.iv_portrait), 134);
        Map<String, Object> map = (Map<String, Object>) item;
        holder.setText(R.id.tv_friend_name, map.get("nickname"));
        holder.setImageViewByAddress(map.get("photo"), R.id.iv_portrait, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
    }

    @SuppressWarnings({"deprecation", "unchecked"})
    @Override
    public long convertHeaderItemId(int position, Object item) {
        Map<String, Object> map = (Map<String, Object>) item;
        // The header id is the char code of the first matched letter. For example, 'A' gives 65,
        // so friends whose nicknames match the same letter share an id.
        return UltimateUtils.matchA_Z(map.get("nickname")).charAt(0);
    }

    @SuppressWarnings({"deprecation", "unchecked"})
    @Override
    public void convertHeaderItem(Object item, UltimateRecycleHolder holder, int position) {
        // Reads the nickname from adapter2 at the given position rather than from the passed item.
        holder.setText(R.id.tv_post_status, UltimateUtils.matchA_Z(((Map<String, Object>) adapter2.getItem(position)).get("nickname")));
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle, Object object) {
        // One alert is built with this fragment as listener; onPrepareDialog refills its title,
        // tag and flag for each long tap.
        return new IOSAlertDialog(getActivity()).setOnIOSAlertClickListener(this);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle bundle, Object object) {
        ((IOSAlertDialog) dialog).setTitle(getString(R.string.text_f_make_sure_delete, bundle.get("s_nickname"))).setTag(bundle.get("s_mobile")).setFlag(bundle.getInt("i_position"));
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onIOSClick(View view, Object tag, int flag) {
        // Only the positive button deletes. The tag is the friend's mobile, and the flag is the
        // row position, passed after request code 1 so the answer can remove that row.
        if (view.getId() == R.id.tv_positive)
            openUrl(AppConfig.ServerUrl.baseUrl + "/sns/hxfriendTwo/delFriend", new RequestParams(new String[]{"sess_id", "mobile"}, new String[]{getSessId(), tag.toString()}), 1, flag);
    }

}
