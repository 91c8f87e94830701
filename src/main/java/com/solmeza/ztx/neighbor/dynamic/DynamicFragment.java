/*
 * Shows a paged list of posts in a recycler list, with a reply input bar under it, and handles
 * liking, replying, deleting and opening a post's detail page. openUrl loads the first page with
 * way "up", and loadMore asks for the next page with way "down", using lastTweetId, the id of the
 * last post in the latest page. onConnComplete sorts every response by request id: a delete
 * removes a row, and a like or reply updates the row's views through an ItemViews snapshot and
 * writes the new values back into that row's map, while any other id appends or replaces feed
 * data. convertItem binds each row and stores view references inside every reply map, so a click
 * in CommentAdapter can rebuild the same ItemViews. The input bar is shown by showReplyInput and
 * hidden by hideInput on scroll, refresh, a height increase or a detail click.
 */
package com.solmeza.ztx.neighbor.dynamic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.InputHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.Relevance;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.ResizeLayout;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.ActionPopupWindow;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.ObservableScrollState;
import com.marshalchen.ultimaterecyclerview.ObservableScrollViewCallbacks;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.main.MainActivity;
import com.solmeza.ztx.neighbor.SocialActivity;
import com.solmeza.ztx.neighbor.group.StrangerInfoFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The fragment itself receives resize, dialog, refresh, popup, scroll and load-more callbacks. The
 * request ids below tell responses apart in onConnComplete and result codes apart in
 * onActivityResult.
 */
public class DynamicFragment extends UltimateMaterialRecyclerFrag implements
        ResizeLayout.OnResizeListener, IOSAlertDialog.OnIOSAlertClickListener, OnRefreshListener, ActionPopupWindow.OnActionItemClickListener, ObservableScrollViewCallbacks, UltimateRecyclerView.OnLoadMoreListener {

    // 点赞/取消点赞.
    private static final int REQUEST_REVIEW_PRAISE_CANCEL = 2;
    // 提交回复.
    private static final int REQUEST_GET_REPLY = 3;
    // 删除动态.
    private static final int REQUEST_REVIEW_DYNAMIC = 4;
    /**
     * Request code for the compose screen opened by the floating button; a RESULT_OK return
     * reloads the list.
     */
    private static final int REQUEST_DYNAMIC = 19;
    /**
     * Request code for the detail page; RESULT_OK removes the row at the returned position, and
     * any other result reloads the list.
     */
    private static final int REQUEST_INFO_DETAIL_DYNAMIC = 20;

    /**
     * Input bar that holds reviewInput and submitView; its visibility is switched by
     * showReplyInput and hideInput.
     */
    private ResizeLayout resizeLayout;
    private EditText reviewInput;
    private TextView submitView;
    /**
     * Created lazily in showActionPopup, reused for every row, and dismissed in onDestroy.
     */
    private ActionPopupWindow actionPopup;
    /**
     * Set in getFlexibleVisibility and sent as user_id in both the first-page and load-more
     * requests.
     */
    private String userId;

    @Override
    public int setContentView() {
        // Returns no layout id; the view tree comes from setCustomContentView.
        return 0;
    }

    @Override
    public boolean getFlexibleVisibility() {
        // Assigning userId here is a side effect that initFlexibleBar and both page requests rely
        // on, so this call must run before them.
        userId = getArgument(new String[]{"s_user_id"}).get("s_user_id").toString();
        // The flexible bar is shown only when a non-empty user id was passed.
        return !TextUtils.isEmpty(userId);
    }

    @Override
    public View setCustomContentView() {
        // Vertical stack: the list on top and the input bar at the bottom.
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // 添加动态列表.
        final View rv = LayoutInflater.from(getActivity()).inflate(R.layout.lay_simple_material_ultimate_recycle_view, null);
        // Height 0 with weight 1 makes the list take the space left over, so the input bar keeps
        // its own height at the bottom.
        rv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        linearLayout.addView(rv);
        // 添加输入框.
        resizeLayout = (ResizeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.lay_input, null);
        linearLayout.addView(resizeLayout);
        // Both views are looked up once and kept in fields, because showReplyInput and hideInput
        // reuse them for every row.
        reviewInput = (EditText) resizeLayout.findViewById(R.id.et_review);
        submitView = (TextView) resizeLayout.findViewById(R.id.tv_submit);

        return linearLayout;
    }

    @Override
    public void initFlexibleBar() {
        // Title is the nickname followed by "的" and the dynamic text, e.g. nickname "Ann" gives
        // "Ann的" plus that string.
        if (!TextUtils.isEmpty(userId)) {
            setOnFlexibleClickListener();
            String nickName = UltimateUtils.getString(getArgument(new String[]{"s_nickname"}).get("s_nickname"));
            setFlexTitle(nickName + "的" + getString(R.string.text_dynamic));
        }
    }

    @Override
    public void onRightClickListener() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Routes list load-more events to loadMore, which needs lastTweetId from an earlier page.
        setOnLoadMoreListener(this);

        // 输入框与提交按钮关联.
        Relevance.relevanceView(reviewInput, submitView);
        resizeLayout.setOnResizeListener(this);
        // The floating button opens the compose screen with REQUEST_DYNAMIC, so a successful post
        // reloads the list in onActivityResult.
        getUltimateRecycler().setFloatingButtonRes(R.layout.lay_dynamic_floating);
        getUltimateRecycler().getCustomFloatingActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(SocialActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}, new Object[]{"key_ultimate_frag_jump", ApplyDynamicFragment.class}, REQUEST_DYNAMIC);
            }
        });
        setOnRefreshListener(this);
        setScrollViewCallbacks(this);
        // Starts the comparison height at full screen height, so the first OnResize that grows
        // past it hides the input.
        lastScreenHeight = mScreenHeight;

        compatTextSize(reviewInput);
    }

    @Override
    public void openUrl() {
        // First page: way "up" with no nowTweetid cursor, unlike the "down" request in loadMore.
        openUrl(AppConfig.ServerUrl.baseUrl + "/sns/tweetTwo/index", new RequestParams(new String[]{"sess_id", "way", "user_id"}, new String[]{getSessId(), "up", userId}), false);
    }

    @Override
    public void onConnComplete(String response, int requestId, Object[] objects) {
        // objects holds the extra arguments passed to openUrl with the request id; case 1 ignores
        // its response.
        switch (requestId) {
            case 1:
                break;
            case REQUEST_REVIEW_DYNAMIC:
                // objects[0] is the row position passed as the dialog flag in onIOSClick.
                itemRemove((Integer) objects[0]);
                break;
            case REQUEST_REVIEW_PRAISE_CANCEL:
            case REQUEST_GET_REPLY:
                // Like and reply requests both carry an ItemViews snapshot of the row that was
                // tapped; any other payload skips the update.
                if (objects[0] instanceof ItemViews) {
                    ItemViews itemViews = (ItemViews) objects[0];
                    LinearLayout linearPraise = itemViews.layoutPraise;
                    LinearLayout linearDynamic = itemViews.layoutDynamic;
                    ImageView ivImg = itemViews.ivImg;
                    View vTemp = itemViews.vTemp;
                    Map map = itemViews.positionData;
                    Map<String, Object> pData = null;
                    switch (requestId) {
                        case REQUEST_REVIEW_PRAISE_CANCEL:
                            // nowIs_top "0" means not liked; any other value is treated as liked.
                            Map<String, Object> praise = JsonFormat.formatJson(response, new String[]{"nowTopnumber", "nowIs_top"});
                            // 设置点赞和取消点赞数量显示的更新.
                            TextView tvPraise = (TextView) linearPraise.getChildAt(0);
                            TextView tvPraiseCount = (TextView) linearPraise.getChildAt(1);
                            if (praise.get("nowIs_top").equals("0")) {
                                //未点赞状态.
                                tvPraise.setText(R.string.text_ic_praise_hollow);
                                tvPraise.setTextColor(getResources().getColor(R.color.c_999999));
                            } else {
                                // 已点赞状态.
                                tvPraise.setText(R.string.text_ic_praise);
                                tvPraise.setTextColor(getResources().getColor(R.color.c_18b4ed));
                            }

                            Object pnum = praise.get("nowTopnumber");
                            tvPraiseCount.setText(getString(R.string.text_f_feel_great, pnum));

                            // Writes the new count and flag back into the row's "top" JSON, so a
                            // later rebind and the next popup label show the new state. Example:
                            // number 3, is_top 0, after a like the server returns 4 and 1, and top
                            // becomes number 4, is_top 1.
                            pData = JsonFormat.formatJson(map.get("top"), new String[]{"number", "is_top"});
                            pData.put("number", pnum);
                            pData.put("is_top", praise.get("nowIs_top"));
                            map.put("top", JsonFormat.decodeJsonObject(pData));
                            break;
                        case REQUEST_GET_REPLY:
                            CommonAdapter adapter = itemViews.adapter;
                            Map<String, Object> ref = JsonFormat.formatJson(response, new String[]{"reply", "tweetid"});
                            // An empty reply field leaves the current replies in place.
                            if (!UltimateUtils.isEmpty(ref.get("reply"))) {
                                map.put("reply", ref.get("reply"));
                                Map<String, Object> replyJson = JsonFormat.formatJson(map.get("reply"), new String[]{"items"});
                                List<Map<String, Object>> replys = JsonFormat.formatArray(replyJson.get("items"), new String[]{"replyid", "create_time", "userid", "content", "referid", "reply_nickname", "reply_photo", "to_nickname", "to_photo"});
                                // Each reply gets the same context keys convertItem adds, so a
                                // click on a reply can rebuild ItemViews for this row.
                                for (Map<String, Object> dataMap : replys) {
                                    dataMap.put("tweetId", itemViews.tweetId);
                                    dataMap.put("positionData", map);
                                    dataMap.put("vTemp", vTemp);
                                    dataMap.put("linDynamic", linearDynamic);
                                    dataMap.put("linPraise", linearPraise);
                                    dataMap.put("ivImg", ivImg);
                                }
                                // Swaps the data of the adapter already attached to the row's
                                // comment list.
                                adapter.resetData(replys);
                            }
                            break;
                    }

                    // "top" is read again after either branch, because a like has just rewritten
                    // it.
                    pData = JsonFormat.formatJson(map.get("top"), new String[]{"number", "is_top"});
                    //没有点赞人数没有回复
                    if ((UltimateUtils.isEmpty(map.get("top")) || Integer.valueOf(pData.get("number").toString()) <= 0) && UltimateUtils.isEmpty(map.get("reply"))) {
                        linearDynamic.setVisibility(View.GONE);
                        linearPraise.setVisibility(View.GONE);
                    } else {
                        linearDynamic.setVisibility(View.VISIBLE);
                        Compatible.compatSize(ivImg, 36, 22);
                        // The divider vTemp shows only when both likes and replies exist. Example:
                        // count 0 with one reply shows the section but hides the like row and the
                        // divider.
                        if (!UltimateUtils.isEmpty(map.get("top")) && Integer.valueOf(pData.get("number").toString()) > 0) {
                            if (UltimateUtils.isEmpty(map.get("reply"))) {
                                vTemp.setVisibility(View.GONE);
                            } else {
                                vTemp.setVisibility(View.VISIBLE);
                            }
                        } else {
                            vTemp.setVisibility(View.GONE);
                        }

                        if (!UltimateUtils.isEmpty(map.get("top")) && Integer.valueOf(pData.get("number").toString()) > 0) {
                            linearPraise.setVisibility(View.VISIBLE);
                        } else {
                            linearPraise.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            default:
                // Feed page: each element holds tweet, reply and top JSON.
                List<Map<String, Object>> listData = JsonFormat.formatArray(response, new String[]{"tweet", "reply", "top"});

                //记录最小动态id.
                if (listData.size() > 0) {
                    // The last element's tweetid becomes the cursor. Example: a page ending with
                    // tweet 120 makes the next loadMore send nowTweetid=120. An empty page keeps
                    // the old cursor.
                    Map<String, Object> item = listData.get(listData.size() - 1);
                    Map<String, Object> tweet = JsonFormat.formatJson(item.get("tweet"), new String[]{"tweetid"});
                    lastTweetId = tweet.get("tweetid").toString();
                }

                // A refresh ends the refresh indicator and passes true to insertAllData; a
                // load-more passes no flag.
                if (isRefresh()) {
                    onRefreshComplete();
                    insertAllData(listData, true);
                } else {
                    insertAllData(listData);
                }
                break;
        }
    }
    /**
     * Null until the first non-empty page arrives.
     */
    private String lastTweetId;

    @Override
    public int getItemViewRes() {
        return R.layout.lay_dynamic_item;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_DYNAMIC:
                    // A new post was saved, so the whole list reloads.
                    autoRefresh();
                    break;
                case REQUEST_INFO_DETAIL_DYNAMIC://查看动态详情返回
                    // The detail page returns the row position, defaulting to 0 when it is
                    // missing.
                    itemRemove(data.getIntExtra("position", 0));
                    break;
            }
        } else if(requestCode==REQUEST_INFO_DETAIL_DYNAMIC){
            autoRefresh();
        }
    }

    /**
     * type is "one" for a reply to the post, with empty replyId and referId, and "two" for a reply
     * to a reply. itemViews travels with the request so its response can update the same row.
     */
    private void showReplyInput(String nickName, final String type, final String replyId, final String tweetId, final String userId, final String referId, final Object itemViews) {
        InputHelper.showInputTextNull(reviewInput);
        // With no nickname the hint is the plain review text; otherwise it is formatted with the
        // nickname.
        if (isEmpty(nickName)) {
            reviewInput.setHint(getString(R.string.text_review));
        } else {
            reviewInput.setHint(getString(R.string.text_f_reply, isEmpty(nickName) ? "" : nickName));
        }

        resizeLayout.setVisibility(View.VISIBLE);
        // The main tab bar is hidden while typing; hideInput shows it again.
        if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).setTabBarVisibility(View.GONE);
        // 提交回复数据.
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(AppConfig.ServerUrl.baseUrl + "/sns/tweetTwo/speakTweet", new RequestParams(new String[]{"sess_id", "type", "replyid", "tweetid", "userid", "content", "referid"}, new String[]{getSessId(), type, replyId, tweetId, userId, reviewInput.getText().toString(), referId}), REQUEST_GET_REPLY, itemViews);
                hideInput();
            }
        });
    }

    @Override
    public void hideInput() {
        // Does nothing unless the input is active, so repeated calls from scroll and refresh are
        // harmless.
        if (InputHelper.isActive(reviewInput)) {
            if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).setTabBarVisibility(View.VISIBLE);
            if (resizeLayout != null) {
                resizeLayout.setVisibility(View.GONE);
            }
            // Resets the comparison height, so the next keyboard resize is measured from full
            // screen height.
            lastScreenHeight = mScreenHeight;
            InputHelper.hideInput(reviewInput);
        }
    }

    /**
     * Height from the latest resize, compared in OnResize against the next new height.
     */
    private int lastScreenHeight;

    @Override
    public void OnResize(int w, int h, int oldw, int oldh) {
        // The input bar is hidden when the height saved by the previous resize is below this
        // resize's new height. For example, with last = 900 and h = 1700, hideInput runs. Each
        // call then saves h for the next comparison.
        if (lastScreenHeight < h) {
            hideInput();
        }
        lastScreenHeight = h;
    }

    @Override
    public void onRefresh() {
        // Closes the popup and the input bar before reloading the first page.
        dismissActionPopup();
        hideInput();
        openUrl();
    }

    private void showActionPopup(View v, Object tag, String[][] data) {
        // The popup is created once; build, setActionText and setTag are redone on each show,
        // because rows share it.
        if (actionPopup == null) {
            actionPopup = new ActionPopupWindow(getActivity());
            actionPopup.setOnActionItemClickListener(this);
        }
        actionPopup.build();
        // Each data row is an icon text and a label; the tag carries the row's ItemViews back to
        // onActionItemClick.
        actionPopup.setActionText(data);
        actionPopup.setTag(tag);
        actionPopup.show(v);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object data) {
        // Only one dialog type exists here: the delete confirmation.
        return new IOSAlertDialog(getActivity()).setTitle(getString(R.string.text_delete_this_dynamic)).setOnIOSAlertClickListener(this);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args, Object data) {
        IOSAlertDialog iosAlertDialog = (IOSAlertDialog) dialog;
        // The post id becomes the tag and the row position the flag; onIOSClick reads both.
        iosAlertDialog.setTag(args.getString("tweetId")).setFlag(args.getInt("position"));
    }

    @Override
    public void onIOSClick(View v, Object tag, int flag) {
        // Only the positive button sends the delete. flag is passed on so onConnComplete removes
        // that position.
        if (v.getId() == R.id.tv_positive) {
            openUrl(AppConfig.ServerUrl.baseUrl + "/sns/tweet/deleteTweet", new RequestParams(new String[]{"sess_id", "tweetid"}, new String[]{getSessId(), tag.toString()}), REQUEST_REVIEW_DYNAMIC, flag);
        }
    }

    private void dismissActionPopup() {
        if (actionPopup != null && actionPopup.isShowing()) {
            actionPopup.dismiss();
        }
    }

    @Override
    public void onActionItemClick(ActionPopupWindow which, int position, Object tag, int flag) {
        dismissActionPopup();
        ItemViews item = (ItemViews) tag;
        // Position 0 is the like item and position 1 the reply item, matching the data rows built
        // in convertItem.
        switch (position) {
            case 0:
                Map<String, Object> pData = JsonFormat.formatJson(item.positionData.get("top"), new String[]{"number", "is_top"});
                // is_top "1" means already liked, so the request removes the like. Both branches
                // use one request id, so onConnComplete handles their responses the same way.
                if (pData.containsKey("is_top") && pData.get("is_top").equals("1")) {
                    //取消点赞
                    openUrl(AppConfig.ServerUrl.baseUrl + "/sns/tweet/deleteTop", new RequestParams(new String[]{"sess_id", "tweetid"}, new String[]{getSessId(), item.tweetId.toString()}), REQUEST_REVIEW_PRAISE_CANCEL, item);
                } else {
                    // 点赞
                    openUrl(AppConfig.ServerUrl.baseUrl + "/sns/tweet/pointTop", new RequestParams(new String[]{"sess_id", "tweetid"}, new String[]{getSessId(), item.tweetId.toString()}), REQUEST_REVIEW_PRAISE_CANCEL, item);
                }
                break;
            case 1:
                Map<String, Object> tweet = JsonFormat.formatJson(item.positionData.get("tweet"), new String[]{"userid"});
                // Top-level reply: type "one", empty replyid and referid, addressed to the post's
                // author, with no nickname so the default hint shows.
                showReplyInput(null, "one", "", item.tweetId.toString(), tweet.get("userid").toString(), "", item);
                which.update();
                break;
        }
    }

    @Override
    public void loadMore(int position, int lastPosition) {
        // Uses the cursor saved in onConnComplete; way "down" asks for posts after it.
        showOnLoadMore();
        openUrl(AppConfig.ServerUrl.baseUrl + "/sns/tweetTwo/index", new RequestParams(new String[]{"sess_id", "way", "nowTweetid", "user_id"}, new String[]{getSessId(), "down", lastTweetId, userId}), false);
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ObservableScrollState state) {

    }

    @Override
    public void onScrollChanged(int itemsCount, boolean maximum, boolean scrollDown) {
        // Any scroll closes the popup and the input bar.
        dismissActionPopup();
        hideInput();
    }

    @Override
    public void convertItem(final Object data, final UltimateRecycleHolder holder, int position) {
        Compatible.compatSize(holder.getView(R.id.iv_portrait), 130);
        final Map<String, Object> map = (Map<String, Object>) data;
        // The row map holds tweet, reply and top as JSON; the tweet fields are parsed here.
        final Map<String, Object> tweet = JsonFormat.formatJson(map.get("tweet"), new String[]{"mobile", "tweetid", "content", "referid", "create_time", "userid", "deleted", "nickname", "photo", "by_me"});

        // 陌生人详情页面.
        holder.getView(R.id.iv_portrait).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar opens the author's profile by mobile number.
                startActivity(SocialActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_mobile"}, new Object[]{"key_ultimate_frag_jump", StrangerInfoFragment.class, tweet.get("mobile")}, false);
            }
        });

        // 回复根节点
        final String tweetId = tweet.get("tweetid").toString();
        final Map<String, Object> content = JsonFormat.formatJson(tweet.get("content"), new String[]{"text", "images"});
        holder.setText(R.id.tv_nickname, tweet.get("nickname"));
        // create_time is in seconds and is multiplied by 1000 for milliseconds, e.g. 1000 becomes
        // 1000000.
        holder.setText(R.id.tv_date, DateFormat.formatRelativeDate(Long.valueOf(tweet.get("create_time").toString()) * 1000));
        holder.setImageViewByAddress(tweet.get("photo"), R.id.iv_portrait, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);

        // 动态内容.
        if (isEmpty(content.get("text"))) {
            holder.setVisibility(R.id.tv_dynamic, View.GONE);
        } else {
            holder.setVisibility(R.id.tv_dynamic, View.VISIBLE);
            holder.setText(R.id.tv_dynamic, content.get("text"));
        }

        // 删除动态.
        if (tweet.get("by_me").equals("1")) {
            holder.setVisibility(R.id.tv_delete, View.VISIBLE);
            holder.getView(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("tweetId", tweetId);
                    // The position is read when tapped, so it matches the row's place after
                    // earlier removals.
                    bundle.putInt("position", holder.getLayoutPosition());
                    showDialog(1, bundle, null);
                }
            });
        } else {
            holder.setVisibility(R.id.tv_delete, View.INVISIBLE);
        }

        // 图片列表.
        if (!UltimateUtils.isEmpty(content.get("images"))) {
            GridView gridView = (GridView) holder.getView(R.id.gv);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The viewer receives the grid adapter's full image list and the tapped index.
                    startActivity(DisplayImageActivity.class, new String[]{"c_data", "s_data_type", "i_load_type", "i_position"}, new Object[]{((ImageAdapter) parent.getAdapter()).getDatum(), "data_list", UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), position}, false);
                }
            });
            // A new adapter is set on every bind, so a recycled row never shows another post's
            // images.
            gridView.setAdapter(new ImageAdapter(getActivity(), JsonFormat.formatArray(content.get("images")), R.layout.lay_simple_imageview));
            holder.setVisibility(R.id.gv, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.gv, View.GONE);
        }

        final Map<String, Object> pData = JsonFormat.formatJson(map.get("top"), new String[]{"number", "is_top"});
        // 判断是否显示点赞/评论区域.
        if (!(UltimateUtils.isEmpty(map.get("top")) || Integer.valueOf(pData.get("number").toString()) <= 0) || !UltimateUtils.isEmpty(map.get("reply"))) {
            holder.setVisibility(R.id.lin_dynamic, View.VISIBLE);
            Compatible.compatSize(holder.getView(R.id.iv_img), 36, 22);
            if (UltimateUtils.isEmpty(map.get("top")) || Integer.valueOf(pData.get("number").toString()) <= 0) {
                holder.setVisibility(R.id.v_temp, View.GONE);
            } else {
                if (UltimateUtils.isEmpty(map.get("reply"))) {
                    holder.setVisibility(R.id.v_temp, View.GONE);
                } else {
                    holder.setVisibility(R.id.v_temp, View.VISIBLE);
                }
            }

            // 回复列表区域.
            Map<String, Object> ref = JsonFormat.formatJson(map.get("reply"), new String[]{"items"});
            List<Map<String, Object>> replys = JsonFormat.formatArray(ref.get("items"), new String[]{"replyid", "create_time", "userid", "content", "referid", "reply_nickname", "reply_photo", "to_nickname", "to_photo"});
            // The context keys let CommentAdapter clicks rebuild ItemViews and let responses
            // update this row's views.
            for (Map<String, Object> dataMap : replys) {
                dataMap.put("tweetId", tweetId);
                dataMap.put("positionData", map);
                dataMap.put("vTemp", holder.getView(R.id.v_temp));
                dataMap.put("linDynamic", holder.getView(R.id.lin_dynamic));
                dataMap.put("linPraise", holder.getView(R.id.lin_praise));
                dataMap.put("ivImg", holder.getView(R.id.iv_img));
            }
            ((ListView) holder.getView(R.id.lv)).setAdapter(new CommentAdapter(getActivity(), replys, R.layout.lay_dynamic_comment_item));

            // 点赞区域.
            if (!UltimateUtils.isEmpty(map.get("top")) && Integer.valueOf(pData.get("number").toString()) > 0) {
                holder.setVisibility(R.id.lin_praise, View.VISIBLE);
                holder.setText(R.id.tv_praise_count, getString(R.string.text_f_feel_great, pData.get("number")));
                // The like icon and color follow is_top: "1" gives the filled icon in blue,
                // anything else the hollow icon in grey.
                if (pData.get("is_top").equals("1")) {
                    holder.setText(R.id.tv_ic_praise, getString(R.string.text_ic_praise));
                    holder.setTextColor(R.id.tv_ic_praise, getResources().getColor(R.color.c_18b4ed));
                } else {
                    holder.setText(R.id.tv_ic_praise, getString(R.string.text_ic_praise_hollow));
                    holder.setTextColor(R.id.tv_ic_praise, getResources().getColor(R.color.c_999999));
                }
            } else {
                holder.setVisibility(R.id.lin_praise, View.GONE);
            }
        } else {
            ((ListView) holder.getView(R.id.lv)).setAdapter(new CommentAdapter(getActivity(), new ArrayList<Map<String, Object>>(), R.layout.lay_dynamic_comment_item));
            holder.setVisibility(R.id.lin_dynamic, View.GONE);
        }

        // 点赞回复.
        holder.getView(R.id.tv_ic_review).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popup rows: row 0 is the like icon with "cancel" or "praise" depending on
                // is_top, and row 1 is the message icon with "review".
                String[][] data = new String[2][2];
                data[0][0] = getString(R.string.text_ic_praise_hollow);
                Map<String, Object> ref = JsonFormat.formatJson(map.get("top"), new String[]{"number", "is_top"});
                if (ref.containsKey("is_top") && ref.get("is_top").equals("1")) {
                    data[0][1] = getString(android.R.string.cancel);
                } else {
                    data[0][1] = getString(R.string.text_praise);
                }
                data[1][0] = getString(R.string.text_ic_msg1);
                data[1][1] = getString(R.string.text_review);
                // Snapshot of this row's views, its comment adapter and its map, taken at tap time
                // and passed as the popup tag.
                showActionPopup(v, new ItemViews(tweetId, (CommonAdapter) ((ListView) holder.getView(R.id.lv)).getAdapter(), (LinearLayout) holder.getView(R.id.lin_praise), (LinearLayout) holder.getView(R.id.lin_dynamic), holder.getView(R.id.v_temp), (ImageView) holder.getView(R.id.iv_img), map), data);
            }
        });

        // 详情页查看.
        holder.getView(R.id.tv_dynamic).setOnClickListener(new ReplyClickListener(tweetId, holder));
        holder.getView(R.id.lin_temp).setOnClickListener(new ReplyClickListener(tweetId, holder));
        holder.getView(R.id.tv_nickname).setOnClickListener(new ReplyClickListener(tweetId, holder));
    }

    /**
     * Opens the detail page for one post and hides the input bar first.
     */
    class ReplyClickListener implements View.OnClickListener {

        private final String tweetId;
        private final UltimateRecycleHolder holder;

        public ReplyClickListener(String tweetId, UltimateRecycleHolder holder) {
            this.tweetId = tweetId;
            this.holder = holder;
        }


        @Override
        public void onClick(View v) {
            // Started from the parent fragment when nested, otherwise from this one. The position
            // is read at tap time and sent as a string.
            hideInput();
            (getParentFragment() != null ? (UltimateFragment) getParentFragment() : DynamicFragment.this).startFragmentForResult(new TweetDetailFragment().setArgument(new String[]{"s_id", "s_position"}, new Object[]{tweetId, String.valueOf(holder.getLayoutPosition())}), REQUEST_INFO_DETAIL_DYNAMIC);
        }
    }

    /**
     * Grid cells for a post's images: several images become fixed squares, and a single image
     * wraps its own size.
     */
    private class ImageAdapter extends CommonAdapter {

        public ImageAdapter(Context context, List datum, int layoutResId) {
            super(context, datum, layoutResId);
        }

        @Override
        public void convert(Object data, Holder holder, int position) {
            ImageView imageView = ((ImageView) holder.getContentView());
            if (getCount() > 1) {
                imageView.setAdjustViewBounds(false);
                // Squares are 270 scaled by mScreenScale, e.g. 0.5 gives 135 by 135 pixels.
                imageView.setLayoutParams(new AbsListView.LayoutParams((int) (270.0f * mScreenScale), (int) (270.0f * mScreenScale)));
            } else {
                imageView.setAdjustViewBounds(true);
                // A single image keeps its aspect ratio, with a scaled minimum of 100 wide and 200
                // high.
                imageView.setMinimumHeight((int) (200.0f * mScreenScale));
                imageView.setMinimumWidth((int) (100.0f * mScreenScale));
                imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
            }
            holder.setImageViewByAddress(data, imageView, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        }
    }

    @Override
    public void onDestroy() {
        // The shared popup is dismissed before the fragment is torn down.
        if (actionPopup != null) {
            actionPopup.dismiss();
        }
        super.onDestroy();
    }

    /**
     * A row's views and data map, as passed to convertItem. Like and reply responses use it to
     * update that row without rebinding.
     */
    private class ItemViews {
        private final String tweetId;
        private final CommonAdapter adapter;
        private final LinearLayout layoutPraise;
        private final LinearLayout layoutDynamic;
        private final View vTemp;
        private final Map<String, Object> positionData;
        private final ImageView ivImg;

        public ItemViews(String tweetId, CommonAdapter adapter, LinearLayout layoutPraise, LinearLayout layoutDynamic, View vTemp, ImageView ivImg, Map<String, Object> positionData) {
            this.layoutDynamic = layoutDynamic;
            this.tweetId = tweetId;
            this.adapter = adapter;
            this.layoutPraise = layoutPraise;
            this.vTemp = vTemp;
            this.positionData = positionData;
            this.ivImg = ivImg;
        }
    }

    /**
     * Reply list of one row; it shows at most six replies.
     */
    private class CommentAdapter extends CommonAdapter {

        public CommentAdapter(Context context, List<Map<String, Object>> datum, int layoutResId) {
            super(context, datum, layoutResId);
        }

        @Override
        public int getCount() {
            // Example: nine replies give a count of 6; three give 3.
            if (getDatum().size() <= 6) {
                return getDatum().size();
            } else {
                return 6;
            }
        }

        @Override
        public void convert(Object data, Holder holder, int position) {
            // Builds "nickname [reply text + target nickname]: content", coloring the nickname
            // and, when referid is set, the target nickname.
            final Map<String, Object> item = (Map<String, Object>) data;
            StringBuffer buffer = new StringBuffer();
            String referid = null;
            final String nickName = UltimateUtils.isEmpty(item.get("reply_nickname")) ? "" : item.get("reply_nickname").toString();
            String text = ": " + item.get("content").toString();
            buffer.append(nickName);

            if (!UltimateUtils.isEmpty(item.get("referid"))) {
                buffer.append(" ").append(getString(R.string.text_reply));
                referid = UltimateUtils.isEmpty(item.get("to_nickname")) ? "" : item.get("to_nickname").toString();
                buffer.append(referid);
            }

            buffer.append(text);
            SpannableStringBuilder builder = new SpannableStringBuilder(buffer);
            // Colors characters 0 up to the nickname length; an empty nickname gives an empty
            // span.
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_18b4ed)), 0, nickName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            if (!UltimateUtils.isEmpty(item.get("referid"))) {
                // The target's start is found by searching the built text.
                int index = buffer.indexOf(referid);
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_18b4ed)), index, index + referid.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ((TextView) holder.getContentView()).setText(builder);

            holder.getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends a type "two" reply to this reply. ItemViews is rebuilt from the
                    // context keys so the response updates the same row.
                    showReplyInput(nickName, "two", item.get("replyid").toString(), item.get("tweetId").toString(), item.get("userid").toString(), item.get("referid").toString(), new ItemViews(item.get("tweetId").toString(), CommentAdapter.this, (LinearLayout) item.get("linPraise"), (LinearLayout) item.get("linDynamic"), (View) item.get("vTemp"), (ImageView) item.get("ivImg"), (Map<String, Object>) item.get("positionData")));
                }
            });
        }
    }
}
