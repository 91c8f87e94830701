/*
 * Shows one tweet's detail screen and lets the user praise or unpraise it, reply to it or to a
 * reply, delete it, or open a report screen. It requests the tweet by the id passed in its
 * arguments, then fills the author header, image grid, praise names and reply list from the
 * response. Every server call goes through openUrl with a numeric tag, and onConnComplete routes
 * each response by that tag: 4 for delete, 1 and 2 for praise on and off, 3 for a posted reply,
 * anything else for the detail load. praiseState, the name views in praiseGroup and the reply
 * adapter's count are shared state that updatePraiseVisibility reads after each change to decide
 * which sections show. The reply box follows the keyboard: a resize, a scroll or a send hides it
 * and resets the submit button's handler.
 */
package com.solmeza.ztx.neighbor.dynamic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.InputHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.CompatScrollView;
import com.bellebex.ultimatefram.view.FlowLayout;
import com.bellebex.ultimatefram.view.ResizeLayout;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.ActionPopupWindow;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 动态详情
 * 
 */
@SuppressWarnings("unchecked")
public class TweetDetailFragment extends UltimateNetFrag implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener,
        CompatScrollView.OnScrollChangeListener, ResizeLayout.OnResizeListener, IOSAlertDialog.OnIOSAlertClickListener, ActionPopupWindow.OnActionItemClickListener {

    private ListView listView;
    private GridView imageGrid;
    private TextView nicknameView, dateView, dynamicText, replyIcon, praiseIcon;
    private ImageView portrait;
    private ImageAdapter imageAdapter;
    private ReplyAdapter replyAdapter;
    /**
     * Child 0 is never treated as a name; praise names are added from index 1, the first without a
     * separator and each later one prefixed with " , ".
     */
    private FlowLayout praiseGroup;
    private LinearLayout dynamicLayout;
    /**
     * tempView is shown only when the tweet has both praise names and replies (see
     * updatePraiseVisibility).
     */
    private View imageView, tempView, deleteView;
    private CompatScrollView scrollView;
    /**
     * List position passed in s_position and sent back when the tweet is deleted; stays -1 when
     * the argument is absent.
     */
    private int position = -1;

    /**
     * userId is the tweet author's id and is the target of top-level replies; myNickname comes
     * from the detail response and is the text matched when the user's own praise name is added or
     * removed.
     */
    private String tweetId, userId, nickname, myNickname;

    /**
     * 回复输入框
     */
    private ResizeLayout resizeLayout;
    /**
     * Holds the h value of the previous resize event. hideInput resets it to the screen height.
     */
    private int lastHeight;
    private EditText reviewEdit;
    private ActionPopupWindow actionPopup;
    /**
     * Its click listener is swapped by setupReplyInput for a one-shot reply target and set back to
     * this fragment by that listener and by hideInput.
     */
    private TextView submitView;

    /**
     * Picks the popup's label for group 0 (praise or cancel) and whether onActionItemClick calls
     * pointTop or deleteTop; set from is_top on load and by the tag 1 and 2 responses.
     */
    private int praiseState; // 0:未置顶 ，1：置顶



    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_details);
        setFlexRightText(getString(R.string.text_report));
        // s_id must be present because its value is dereferenced; s_position is optional.
        Map<String, Object> arg = getArgument(new String[] { "s_id", "s_position" });
        tweetId = arg.get("s_id").toString();
        if(!isEmpty(arg.get("s_position")))
            position = Integer.parseInt(arg.get("s_position").toString());
        setOnClick(this, submitView, replyIcon, deleteView);
        imageGrid.setAdapter(imageAdapter = new ImageAdapter(getActivity(), new ArrayList<String>(), R.layout.lay_simple_imageview));
        imageGrid.setOnItemClickListener(this);

        // The reply list's layout params are replaced with wrap-content and a fixed 100 px left
        // margin, a raw pixel value that is not scaled by screen size.
        listView.setAdapter(replyAdapter = new ReplyAdapter(getActivity(), new ArrayList<Map<String, Object>>(), R.layout.lay_dynamic_details_item));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(100, 0, 0, 0);
        listView.setLayoutParams(layoutParams);

        // Baseline for OnResize, so the first shrink when the keyboard opens is not read as the
        // panel closing.
        lastHeight = mScreenHeight;
        reviewEdit.addTextChangedListener(this);
        resizeLayout.setOnResizeListener(this);
        listView.setOnItemClickListener(this);
        scrollView.setOnScrollChangeListener(this);
        mCompatible.compatSize(portrait, 130);
        mCompatible.compatSize(R.id.iv_img, 36, 22);
        String url = AppConfig.ServerUrl.baseUrl + "/sns/tweetTwo/infoDetial";
        // The detail request carries no explicit tag, so its response reaches handleResult's
        // default branch.
        openUrl(url, new RequestParams(new String[] { "sess_id", "tweetid" }, new String[] { getSessId(), tweetId }));
    }

    @Override
    public int setContentView() {
        return R.layout.lay_dynamic_details;
    }

    @Override
    public void initView() {
        listView = (ListView) findViewById(R.id.lv);
        imageGrid = (GridView) findViewById(R.id.gv);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        dateView = (TextView) findViewById(R.id.tv_date);
        dynamicText = (TextView) findViewById(R.id.tv_dynamic);
        portrait = (ImageView) findViewById(R.id.iv_portrait);
        praiseGroup = (FlowLayout) findViewById(R.id.fl_praise_group);
        praiseIcon = (TextView) findViewById(R.id.tv_ic_praise);
        replyIcon = (TextView) findViewById(R.id.tv_ic_review);
        dynamicLayout = (LinearLayout) findViewById(R.id.lin_dynamic);
        imageView = findViewById(R.id.iv_img);
        tempView = findViewById(R.id.v_temp);
        deleteView = findViewById(R.id.tv_delete);
        scrollView = (CompatScrollView) findViewById(R.id.scrollview);
        resizeLayout = (ResizeLayout) findViewById(R.id.lin_review);
        reviewEdit = (EditText) findViewById(R.id.et_review);
        submitView = (TextView) findViewById(R.id.tv_submit);
    }

    @Override
    public void onConnComplete(String json, int tag, final Object[] params) {
        switch (tag) {
        // Delete succeeded: the response body is not read; only the stored position is passed back
        // through setResult.
        case 4: // 删除
            Intent intent = new Intent();
            intent.putExtra("position", position);
            setResult(20, -1, intent);
            break;
        default:
            handleResult(json, tag);
            break;
        }
    }

    private void handleResult(String json, int tag) {
        TextView textView;
        switch (tag) {
        // Praise succeeded: switches the icon to its filled blue form and appends the user's own
        // name to the praise names.
        case 1:
            praiseState = 1;
            praiseIcon.setText(R.string.text_ic_praise);
            praiseIcon.setTextColor(getResources().getColor(R.color.c_18b4ed));
            textView = new TextView(getActivity());
            textView.setTextColor(getResources().getColor(R.color.c_18b4ed));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(47));
            textView.setPadding(0, (int) ScreenInfo.dip2Px(3), 0, 0);
            textView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // With only child 0 present there are no names yet, so no separator: [label] gets
            // "me", while [label, "A"] gets " , me".
            if (praiseGroup.getChildCount() <= 1) {
                textView.setText(myNickname);
            } else {
                textView.setText(" , " + myNickname);
            }
            praiseGroup.addView(textView);
            updatePraiseVisibility();
            break;
        case 2:
            // Unpraise succeeded: the icon goes back to its hollow grey form.
            praiseState = 0;
            praiseIcon.setText(R.string.text_ic_praise_hollow);
            praiseIcon.setTextColor(getResources().getColor(R.color.c_999999));
            // Drops the current user's name from the name group.
            removeMyPraiseName();
            updatePraiseVisibility();
            break;
        case 3:
            // A posted reply's response carries the reply list under reply.items; the list and the
            // section visibility are updated only when that block is non-empty.
            Map<String, Object> param = JsonFormat.formatJson(json, new String[] { "reply" });
            if (!UltimateUtils.isEmpty(param.get("reply"))) {
                Map<String, Object> param1 = JsonFormat.formatJson(param.get("reply"), new String[] { "items" });
                replyAdapter.addAllDatum(
                        JsonFormat.formatArray(param1.get("items"),
                                new String[] { "replyid", "tweetid", "create_time", "userid", "content", "referid", "reply_nickname", "reply_photo",
                                        "to_nickname", "to_photo" }), true);
                updatePraiseVisibility();
            }
            break;
        default:
            // Detail load: header, text, images, delete button, praise names, praise state and
            // replies all come from this one response.
            Map<String, Object> param2 = JsonFormat.formatJson(json, new String[] { "tweetInfo", "topInfo", "replyInfo","is_top" });
            Map<String, Object> tweetMap = JsonFormat.formatJson(param2.get("tweetInfo"),
                    new String[] { "tweetid", "content", "referid", "create_time", "deleted", "nickname", "photo", "userid","my_nickname","by_me" });
            userId = UltimateUtils.getString(tweetMap.get("userid"));
            myNickname = UltimateUtils.getString(tweetMap.get("my_nickname"));
            Map<String, Object> contentMap = JsonFormat.formatJson(tweetMap.get("content"), new String[] { "text", "images" });
            sendMessage(nicknameView, nickname = tweetMap.get("nickname").toString(), null, MessageHandler.WHAT_SET_TEXT);
            // create_time is treated as seconds and multiplied by 1000 to get the milliseconds
            // formatRelativeDate takes.
            sendMessage(dateView, DateFormat.formatRelativeDate(Long.valueOf(tweetMap.get("create_time").toString()) * 1000L), null, MessageHandler.WHAT_SET_TEXT);
            UltimateImageLoaderHelper.loadImage(tweetMap.get("photo"), portrait, UltimateImageLoaderHelper.THUMBNAIL.T_300);
            if(!UltimateUtils.isEmpty(contentMap.get("text"))){
                sendMessage(dynamicText, contentMap.get("text"), null, MessageHandler.WHAT_SET_TEXT);
            }
            if(!UltimateUtils.isEmpty(contentMap.get("images"))){
                imageAdapter.addAllDatum(JsonFormat.formatArray(contentMap.get("images")), true);
            }
            // The delete button is shown only when by_me compares equal to the Integer 1.
            if(tweetMap.get("by_me").equals(1)){
                sendMessage(deleteView, null, View.VISIBLE, MessageHandler.WHAT_VISIBLE);
            }
            // The separator is chosen by loop index, so the first topInfo name is added without
            // one; updatePraiseVisibility runs after each name is added.
            List<Map<String, Object>> param3 = JsonFormat.formatArray(param2.get("topInfo"), new String[]{"top_nickname"});
            for(int i = 0; i < param3.size(); i ++){
                textView = new TextView(getActivity());
                textView.setTextColor(getResources().getColor(R.color.c_18b4ed));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(47));
                textView.setPadding(0, (int) ScreenInfo.dip2Px(3), 0, 0);
                textView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                if (i == 0) {
                    textView.setText(UltimateUtils.getString(param3.get(i).get("top_nickname")));
                } else {
                    textView.setText(" , " + UltimateUtils.getString(param3.get(i).get("top_nickname")));
                }
                praiseGroup.addView(textView);
                updatePraiseVisibility();
            }
            // is_top must be a numeric string or Integer.valueOf throws; only state 1 changes the
            // icon, so state 0 keeps the icon as the layout sets it.
            praiseState = Integer.valueOf(param2.get("is_top").toString());
            if(praiseState == 1){
                praiseIcon.setText(R.string.text_ic_praise);
                praiseIcon.setTextColor(getResources().getColor(R.color.c_18b4ed));
            }
            if(!UltimateUtils.isEmpty(param2.get("replyInfo"))){
                replyAdapter.addAllDatum(
                        JsonFormat.formatArray(param2.get("replyInfo"),
                                new String[] { "replyid", "tweetid", "create_time", "userid", "content", "referid", "reply_nickname", "reply_photo",
                                        "to_nickname", "to_photo" }), true);
                updatePraiseVisibility();
            }
            // Posting the scroll to the list's queue runs it after the views added above are laid
            // out, so the screen opens at the top.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, 0);
                }
            });
            break;
        }
    }

    @Override
    public void onRightClickListener() {
        // Opens the report screen with flag "1" and this tweet's id as the reported item.
        replaceFragment(new UserProfileFrag().setArgument(new String[] { "s_flag", "s_id" }, new Object[] {  "1" ,tweetId }), true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back = false;
        // Only the back key's down event is handled here and consumed; the up event and all other
        // keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onLeftClickListener();
            back = true;
        } else {
            back = super.onKeyDown(keyCode, event);
        }
        return back;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_submit: // 提交回复
            // Default submit handler: a top-level reply of type "one" with no reply or refer id,
            // aimed at the tweet's author.
            sendReply("one", "", tweetId, userId, "");
            break;
        case R.id.tv_delete: // 删除
            showDialog(1);
            break;
        case R.id.tv_ic_review: // 顶 / 评论
            // One row per popup group, matching groupPosition in onActionItemClick: column 0 is
            // the icon text and column 1 the label, so group 0 reads cancel when already praised.
            String[][] actionText = new String[2][2];
            actionText[0][0] = getString(R.string.text_ic_praise_hollow);
            if(praiseState == 1){ // 1是已经顶，0是没顶
                actionText[0][1] = getString(android.R.string.cancel);
            }else{
                actionText[0][1] = getString(R.string.text_praise);
            }
            actionText[1][0] = getString(R.string.text_ic_msg1);
            actionText[1][1] = getString(R.string.text_review);
            showActionPopup(v, actionText);
            break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object data) {
        // The only dialog this screen makes, whatever the id: the delete confirmation, whose
        // buttons reach onIOSClick.
        return new IOSAlertDialog(getActivity()).setTitle(getString(R.string.text_delete_this_dynamic)).setOnIOSAlertClickListener(this);
    }

    @Override
    public void onIOSClick(View view, Object item, int which) {
        switch (view.getId()) {
        case R.id.tv_positive:
            String url = AppConfig.ServerUrl.baseUrl + "/sns/tweet/deleteTweet";
            // Tag 4 routes the response to the delete branch of onConnComplete.
            openUrl(url, new RequestParams(new String[] { "sess_id", "tweetid" }, new String[] { getSessId(), tweetId }), 4, new Object[0]);
            break;
        case R.id.tv_negative:
            break;
        default:
            break;
        }
    }

    private void showActionPopup(View view, String[][] data) {
        // The popup is created once and reused; it is rebuilt and given fresh text on each show,
        // so the praise label follows praiseState.
        if (actionPopup == null) {
            actionPopup = new ActionPopupWindow(getActivity());
            actionPopup.setOnActionItemClickListener(this);
        }
        actionPopup.build();
        actionPopup.setActionText(data);
        actionPopup.show(view);
    }

    /**
     * Opens the keyboard and installs a one-shot submit listener that sends with the captured
     * target and then puts this fragment back as the listener; a null or empty nickName gives the
     * plain review hint.
     */
    private void setupReplyInput(String nickName, final String type, final String replyId, final String tweetId, final String toId, final String referId) {
        InputHelper.showInputTextNull(reviewEdit);
        if (isEmpty(nickName)) {
            reviewEdit.setHint(getString(R.string.text_review));
        } else {
            reviewEdit.setHint(getString(R.string.text_f_reply, isEmpty(nickName) ? "" : nickName));
        }
        // Submit stays disabled until onTextChanged sees text.
        submitView.setEnabled(false);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply(type, replyId, tweetId, toId, referId);
                submitView.setOnClickListener(TweetDetailFragment.this);
            }
        });
    }

    /**
     * Sends the current box text with tag 3, whose response case 3 of handleResult reads; the
     * input is hidden right after the request starts, not after the response.
     */
    private void sendReply(String type, String replyId, String tweetId, String toId, String referId) {
        String url = AppConfig.ServerUrl.baseUrl + "/sns/tweetTwo/speakTweet";
        openUrl(url, new RequestParams(new String[] { "sess_id", "type", "replyid", "tweetid", "userid", "content", "referid" }, new String[] { getSessId(),
                type, replyId, tweetId, toId, reviewEdit.getText().toString(), referId }), 3, new Object[0]);
        hideInput();
    }

    @Override
    public void hideInput() {
        // Does nothing while the input is inactive; otherwise it restores the baseline height and
        // the default submit handler, so the next send is a top-level reply again.
        if (InputHelper.isActive(reviewEdit) && reviewEdit != null) {
            lastHeight = mScreenHeight;
            submitView.setOnClickListener(this);
            InputHelper.hideInputTextNull(reviewEdit);
            reviewEdit.setHint(getString(R.string.text_review));
            setEnable(submitView, false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Submit is enabled exactly while the text is non-empty.
        if (s.length() > 0 && !isEmpty(s)) {
            submitView.setEnabled(true);
        } else {
            submitView.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void OnResize(int w, int h, int oldw, int oldh) {
        // An h above the one from the previous resize is taken as the input panel closing.
        if (lastHeight < h) { // Input dialog dismiss
            hideInput();
        }
        // Example: with a 1920 baseline the keyboard opens and h drops to 1100 (no hide), then
        // closing brings h back to 1920, which is above 1100 and so hides the input.
        lastHeight = h;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reply-list tap: answers that reply with type "two", its replyid and referid, and its
        // author's userid as target; each of these fields must be non-null because each is
        // dereferenced.
        if (parent instanceof ListView) {
            Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
            setupReplyInput(map.get("reply_nickname").toString(), "two", map.get("replyid").toString(), tweetId, map.get("userid").toString(), map.get("referid").toString());
        } else {
            // Image tap: opens the viewer with the grid's full URL list and the tapped index.
            @SuppressWarnings("rawtypes")
            CommonAdapter adapter = (CommonAdapter) parent.getAdapter();
            startActivity(DisplayImageActivity.class, new String[] { "c_data", "s_data_type", "i_load_type", "i_position" },
                    new Object[] { adapter.getDatum(), "data_list", UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), position }, false);
        }
    }

    @Override
    public void onActionItemClick(ActionPopupWindow action, int groupPosition, Object text, int childPosition) {
        // The popup is dismissed first; group 0 toggles praise according to praiseState and group
        // 1 opens a top-level reply box with the plain hint.
        action.dismiss();
        String url = "";
        switch (groupPosition) {
        case 0:  // 置顶
            if(praiseState == 0){
                url = AppConfig.ServerUrl.baseUrl + "/sns/tweet/pointTop";
                openUrl(url, new RequestParams(new String[] { "sess_id", "tweetid" }, new String[] { getSessId(), tweetId }), 1, new Object[0]);
            }else{
                url = AppConfig.ServerUrl.baseUrl + "/sns/tweet/deleteTop";
                openUrl(url, new RequestParams(new String[] { "sess_id", "tweetid" }, new String[] { getSessId(), tweetId }), 2, new Object[0]);
            }
            break;
        case 1: // 评论
            setupReplyInput(null, "one","", tweetId, userId, "");
            break;
        }
    }

    private class ImageAdapter extends CommonAdapter<String> {

        public ImageAdapter(Context context, List<String> datum, int resourceId) {
            super(context, datum, resourceId);
        }

        @Override
        public void convert(String datum, Holder holder, int position) {
            ImageView view = (ImageView) holder.getContentView();
            if (getCount() > 1) {
                mCompatible.compatSize(view, 270);
                view.setAdjustViewBounds(false);
            } else {
                view.setMinimumHeight((int) (200 * mScreenScale));
                view.setAdjustViewBounds(true);
                view.setMinimumWidth((int) (100 * mScreenScale));
                view.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.WRAP_CONTENT, GridView.LayoutParams.WRAP_CONTENT));
            }
            holder.setImageViewByAddress(datum, view, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        }

    }

    private class ReplyAdapter extends CommonAdapter<Map<String, Object>> {

        public ReplyAdapter(Context context, List<Map<String, Object>> datum, int resourceId) {
            super(context, datum, resourceId);
        }

        @Override
        public void convert(Map<String, Object> datum, Holder holder, int position) {
            mCompatible.compatSize(holder.getView(R.id.iv_portrait), 110);
            holder.setVisibility(R.id.tv_ic_temp, View.GONE);
            holder.setText(R.id.tv_nickname, datum.get("reply_nickname"));
            holder.setText(R.id.tv_date, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(datum.get("create_time"))), "yyyy-MM-dd HH:mm"));
            holder.setImageViewByAddress(datum.get("reply_photo"), R.id.iv_portrait, UltimateImageLoaderHelper.LoadType.HTTP,
                    UltimateImageLoaderHelper.THUMBNAIL.T_300);
            StringBuffer buffer = new StringBuffer();
            if (!UltimateUtils.isEmpty(datum.get("referid"))) {
                buffer.append(getString(R.string.text_reply));
                buffer.append(UltimateUtils.isEmpty(datum.get("to_nickname")) ? "" : datum.get("to_nickname").toString());
                buffer.append(": ");
                buffer.append(datum.get("content").toString());
                holder.setVisibility(R.id.tv_reply, View.INVISIBLE);
                holder.setVisibility(R.id.tv_reply_nickname, View.VISIBLE);
                holder.setText(R.id.tv_reply_nickname, (UltimateUtils.isEmpty(datum.get("to_nickname")) ? "" : datum.get("to_nickname").toString()));
            } else {
                holder.setVisibility(R.id.tv_reply, View.GONE);
                holder.setVisibility(R.id.tv_reply_nickname, View.GONE);
                buffer.append(datum.get("content").toString());
            }
            holder.setText(R.id.tv_reviews, buffer);
        }
    }
    
    /**
     * Names exist when praiseGroup has more than one child. Names and replies both present show
     * the divider, block and names; neither present hides the whole block; any other case hides
     * the divider, shows the block and shows the names only if they exist, so one name and no
     * replies gives block and names visible with no divider.
     */
    private void updatePraiseVisibility(){
        if(praiseGroup.getChildCount() > 1 && listView.getAdapter().getCount() > 0){
            sendMessage(tempView, null, View.VISIBLE, MessageHandler.WHAT_VISIBLE);
            sendMessage(dynamicLayout, null, View.VISIBLE, MessageHandler.WHAT_VISIBLE);
            sendMessage(praiseGroup, null, View.VISIBLE, MessageHandler.WHAT_VISIBLE);
        }else if(praiseGroup.getChildCount() == 1 && listView.getAdapter().getCount() <= 0){
            sendMessage(dynamicLayout, null, View.GONE, MessageHandler.WHAT_VISIBLE);
        }else{
            sendMessage(tempView, null, View.GONE, MessageHandler.WHAT_VISIBLE);
            sendMessage(dynamicLayout, null, View.VISIBLE, MessageHandler.WHAT_VISIBLE);
            if(praiseGroup.getChildCount() > 1){
                sendMessage(praiseGroup, null, View.VISIBLE, MessageHandler.WHAT_VISIBLE);
            }else{
                sendMessage(praiseGroup, null, View.GONE, MessageHandler.WHAT_VISIBLE);
            }
        }
    }

    /**
     * Scans from the last child down to index 1 and removes only the last match, either the bare
     * name or the one with the separator. If the removed name was first, the next one loses its "
     * , " prefix: [label, "me", " , B"] becomes [label, "B"].
     */
    private void removeMyPraiseName() {
        for (int i = praiseGroup.getChildCount() - 1; i >= 1; i--) {
            View child = praiseGroup.getChildAt(i);
            if (!(child instanceof TextView)) continue;
            String text = ((TextView) child).getText().toString();
            if (text.equals(myNickname) || text.equals(" , " + myNickname)) {
                praiseGroup.removeViewAt(i);
                if (i == 1 && praiseGroup.getChildCount() > 1 && praiseGroup.getChildAt(1) instanceof TextView) {
                    TextView next = (TextView) praiseGroup.getChildAt(1);
                    String nextText = next.getText().toString();
                    if (nextText.startsWith(" , ")) next.setText(nextText.substring(3));
                }
                return;
            }
        }
    }

    @Override
    public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        hideInput();
    }

    @Override
    public void onDestroy() {
        // The popup is dismissed only if it was ever created, before the base teardown runs.
        if (actionPopup != null)
            actionPopup.dismiss();
        super.onDestroy();
    }
}
