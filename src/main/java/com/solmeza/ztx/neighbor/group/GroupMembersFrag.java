/*
 * Lists a group's members in a sticky-header list, with a search view added as the list header.
 * Each load moves the lord entry to the front under its own header and puts everyone else under
 * the members header. Typed text filters the full list by nickname or mobile. A long press on a
 * member opens a removal confirmation. A successful removal drops both the row and the stored
 * entry. Back and the left button send RESULT_OK with code 19, so the opener reloads.
 */
package com.solmeza.ztx.neighbor.group;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateStickyHeaderListFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.CompatSearchView;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.textview.UltimateTextWatcher;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class GroupMembersFrag extends UltimateStickyHeaderListFrag implements View.OnTouchListener
        , AdapterView.OnItemLongClickListener, IOSAlertDialog.OnIOSAlertClickListener, UltimateTextWatcher.OnTextChangedListener {

    /**
     * Holds the full list from the last load. Filtering builds new lists from it, and a successful
     * removal deletes from it.
     */
    private List<Map<String, Object>> members;

    /**
     * The mobile of the member whose removal is in flight. It is used to find that member's entry
     * when the reply arrives.
     */
    private String removingMobile;

    @Override
    public void initFlexibleBar() {
        setFlexTitle(R.string.text_group_members_list);
        setOnFlexibleClickListener();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        CompatSearchView compatSearchView = new CompatSearchView(getActivity());
        compatSearchView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT
                , AbsListView.LayoutParams.WRAP_CONTENT));
        // The search view becomes list position 0. Removal therefore subtracts one from the list
        // position to get the data index, and long presses at position 0 are ignored.
        addHeaderView(compatSearchView);
        super.initEvent(savedInstanceState);
        compatSearchView.setCancelVisibility(View.GONE);
        compatSearchView.addTextChangedListener(new UltimateTextWatcher(this));
        setOnItemLongClickListener(this);
    }

    @Override
    public void openUrl() {
        // The group id is read from the arguments on every request.
        openUrl(AppConfig.ServerUrl.baseUrl + "/sns/hxgroupTwo/getGroupinfo"
                , new RequestParams(new String[]{"sess_id", "groupid"},
                        new String[]{getSessId(),
                                (String) getArgument(new String[]{"s_group_id"})
                                        .get("s_group_id")}));
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_act_friends_item;
    }

    @Override
    public int getHeaderItemViewRes() {
        return R.layout.lay_post_bar_header;
    }

    @Override
    public void onConnComplete(String jsonData, int accessId, Object[] extra) {
        switch (accessId) {
            case 1:
                sendMessage(null, getString(R.string.text_deleted_success), null,
                        MessageHandler.WHAT_TOAST);
                // extra[0] is the list position that onIOSClick passed along with the request.
                itemRemove((int) extra[0] - 1);//减去Header
                // Only the first entry with the matching mobile is removed.
                for (int i = 0; i < members.size(); i++) {
                    if (String.valueOf(members.get(i).get("mobile")).equals(removingMobile)) {
                        members.remove(i);
                        break;
                    }
                }
                break;
            default:
                Map<String, Object> map = JsonFormat.formatJson(jsonData, new String[]{"menbers"});
                members = JsonFormat.formatArray(map.get("menbers"),
                        new String[]{"userid", "nickname", "signature", "photo", "by_me", "mobile"});
                // Moving the lord to index 0 shifts the entries before it up by one, so index i+1
                // is still the next unvisited entry. For example, [a, b, L, c] at i = 2 becomes
                // [L, a, b, c], and the loop continues with c.
                for (int i = 0; i < members.size(); i++) {
                    Map<String, Object> flag = members.get(i);
                    if ((int) flag.get("by_me") == 1) {
                        // headerId 0 groups the lord and headerId 1 groups everyone else.
                        // genHeaderId reads these values back.
                        flag.put("headerId", 0);
                        members.remove(i);
                        members.add(0, flag);
                        flag.put("headerName", getString(R.string.text_group_of_lord));
                    } else {
                        flag.put("headerId", 1);
                        flag.put("headerName", getString(R.string.text_group_members));
                    }
                }
                insertAllData(members, true);
                break;
        }
    }

    @Override
    public void convertItem(Object t, Holder holder, int position) {
        Compatible.compatSize(holder.getView(R.id.iv_portrait), 134);
        holder.setBackgroundColor(holder.getContentView(), Color.WHITE);
        Map<String, Object> map = (Map<String, Object>) t;
        holder.setVisibility(R.id.lin_temp1, View.GONE);
        holder.setVisibility(R.id.tv_ic_call, View.GONE);
        holder.setText(R.id.tv_nickname, map.get("nickname"));
        holder.setText(R.id.tv_phone_num, map.get("signature"));
        holder.setImageViewByAddress(map.get("photo"), R.id.iv_portrait,
                UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
    }

    @Override
    public void convertHeaderItem(Object t, Holder holder, int position) {
        holder.setText(R.id.tv_post_status, ((Map<String, Object>) t).get("headerName"));
    }

    @Override
    public long genHeaderId(Object t, int position) {
        // headerId is stored as an Integer and widened to long here.
        return (int) ((Map<String, Object>) t).get("headerId");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hides the keyboard and returns false, so the touch still reaches the list.
        hideInput();
        return false;
    }

    @Override
    public void onIOSClick(View v, Object tag, int position) {
        if (v.getId() == R.id.tv_positive) {
            // The tag holds the mobile set in onItemLongClick. The position is passed as the
            // request extra, and case 1 reads it back.
            removingMobile = tag.toString();
            openUrl(AppConfig.ServerUrl.baseUrl + "/sns/hxgroupTwo/removeGroupUser",
                    new RequestParams(new String[]{"sess_id", "groupid", "mobile"},
                            new String[]{getSessId(),
                                    (String) getArgument(new String[]{"s_group_id"})
                                            .get("s_group_id"), tag.toString()}), 1, position);
        }
    }

    @Override
    public void onLeftClickListener() {
        // Sets the result so the opener refreshes. It does not call popBackStack itself.
        setResult(19, Activity.RESULT_OK, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            onLeftClickListener();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTextChanged(Editable s, boolean empty) {
        filterMembers(s.toString());
    }

    private void filterMembers(String keyword) {
        // Nothing happens before the first load, or when the group has no members.
        if (UltimateUtils.isListEmpty(members)) return;
        // the keyword is matched literally
        Pattern pattern = Pattern.compile(Pattern.quote(keyword));
        List<Map<String, Object>> searchList = new ArrayList<>();
        // The nickname is tried first and the mobile only if it fails, so a member is added at
        // most once. Filtering never changes the full list in members.
        for (int i = 0; i < members.size(); i++) {
            Map<String, Object> map = members.get(i);
            if (pattern.matcher((CharSequence) map.get("nickname")).find())
                searchList.add(map);
            else if (pattern.matcher((CharSequence) map.get("mobile")).find())
                searchList.add(map);
        }
        insertAllData(searchList, true);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 and 1 are not offered for removal.
        if (position == 0 || position == 1) return true;
        Map<String, Object> bySelf = (Map<String, Object>) parent.getItemAtPosition(position);
        // A dialog kept under id 1 would show the first member pressed; each press gets its own.
        removeDialog(1);
        showDialog(1, new IOSAlertDialog(getActivity())
                .setTitle(getString(R.string.text_f_make_sure_delete, bySelf.get("nickname")))
                .setOnIOSAlertClickListener(GroupMembersFrag.this)
                .setTag(bySelf.get("mobile")).setFlag(position));
        return true;
    }
}
