/*
 * Shows one forum's board: a parallax header list of pinned posts above a paged recycler of
 * ordinary posts, plus a follow toggle in the title bar and a publish button at the bottom.
 * Requests go out through openUrl with an integer state, and onConnComplete branches on that
 * state: index and load-more pages, follow changes (1), deletion (2), and praise or unpraise (3,
 * 4). The forum id read in initFlexibleBar goes into every request. The row maps shown by the
 * recycler are the same objects that PostItemTag and onActivityResult change in place, so later
 * binds show the updated counts. Confirm dialogs carry a post id or the "attention" tag, which
 * onIOSClick reads back.
 */
package com.solmeza.ztx.neighbor.postbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.UnSlipListView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.ActionPopupWindow;
import com.bellebex.ultimatefram.view.recycleview.CustomItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 贴吧页面
 */
public class PostBarFragment extends UltimateMaterialRecyclerFrag implements View.OnClickListener, AdapterView.OnItemClickListener,
        IOSAlertDialog.OnIOSAlertClickListener, OnRefreshListener, ActionPopupWindow.OnActionItemClickListener,
        UltimateRecycleAdapter.OnItemClickListener, UltimateRecyclerView.OnLoadMoreListener {

    /**
     * Read from the fragment arguments in initFlexibleBar and sent as "forumid" with the index,
     * follow, load-more and publish requests.
     */
    private String forumId;
    private String forumName;
    /**
     * Decides whether the right title action asks to unfollow through a dialog or follows at once.
     * It is set from the arguments and again from each follow response.
     */
    private boolean isAttention;
    /**
     * The same list object that TopPostAdapter holds, so clearing it and notifying the adapter
     * empties the pinned header.
     */
    private List topPosts;
    /**
     * Paging cursor: the postid of the last post in the latest response, sent as "minpostid" by
     * loadMore.
     */
    private String lastPostId;

    private ListView topListView;
    private CommonAdapter topAdapter;
    /**
     * Created on first use by showActionPopup and reused for every row after that.
     */
    private ActionPopupWindow actionPopup;

    private UltimateMaterialRecyclerView recyclerView;
    private UltimateRecycleAdapter adapter;

    @TargetApi(9)
    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);

        recyclerView = getUltimateRecycler();
        adapter = getAdapter();

        recyclerView.setOnRefreshListener(this);

        // Drops the recycler's current decoration before adding a 13dp divider in c_f5f5f5, so the
        // two are not stacked.
        recyclerView.removeItemDecoration(recyclerView.getCurrentItemDecoration());
        recyclerView.addItemDecoration(new CustomItemDecoration(getActivity(),
                1, 13.0F, getResources().getColor(R.color.c_f5f5f5)));

        // The pinned list is a plain ListView used as the recycler's parallax header, so it
        // scrolls away with the posts and needs no scrolling of its own.
        topListView = new UnSlipListView(getActivity());
        topListView.setVerticalScrollBarEnabled(false);
        topListView.setPadding((int) ScreenInfo.dip2Px(13.0F), 0, (int) ScreenInfo.dip2Px(13.0F), 0);
        topListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        topListView.setBackgroundColor(Color.WHITE);
        // The field topPosts is created here and handed to the adapter. onConnError depends on
        // this shared list, so it must not run before initEvent.
        topAdapter = new TopPostAdapter(getActivity(), topPosts = new ArrayList(), R.layout.lay_post_bar_top_item);
        topListView.setAdapter(topAdapter);
        topListView.setOnItemClickListener(this);
        recyclerView.setParallaxHeader(topListView);

        // Row taps go to onRecycleItemClickListener, and reaching the end of the list goes to
        // loadMore.
        setOnItemClickListener(this);
        setOnLoadMoreListener(this);
    }

    /**
     * 加载贴吧首页数据
     */
    @Override
    public void openUrl() {
        // Index request for page one. Its response carries "top", which onConnComplete uses to
        // tell it from a load-more page. onRefresh and the pinned-post result path reuse it.
        openUrl(AppConfig.ServerUrl.baseUrl + "/sns/forum/index",
                new RequestParams(new String[]{"sess_id", "forumid"}, new String[]{getSessId(), forumId}));
    }

    /**
     * 对请求结果进行判断
     *
     * @param result 成功返回值
     * @param state  状态
     * @param flag   标志
     */
    @Override
    public void onConnComplete(String result, int state, Object[] flag) {
        // The state is the integer given to openUrl. States 1 to 4 are sent from this class, and
        // any other state falls to default.
        switch (state) {
            default:
                // This branch handles both the index load (state 0) and the load-more request.
                // This local topPosts is the parsed response and hides
                // the field of the same name.
                final Map<String, Object> topPosts = JsonFormat.formatJson(result, new String[]{"top", "info"});
                List<Map<String, Object>> infoPosts = JsonFormat.formatArray(topPosts.get("info"),
                        new String[]{"postid", "forumid", "userid", "content", "create_time", "update_time", "top_time",
                                "lastreply_time", "reply_count", "praise_count", "del", "nickname", "photo", "forum_title",
                                "is_praise", "do_delete"});
                if (infoPosts.size() > 0) {
                    // Only a non-empty page moves the cursor. For postids 105, 104 and 103,
                    // lastPostId becomes "103" and the next load-more sends minpostid=103. An
                    // empty page keeps the old cursor.
                    lastPostId = infoPosts.get(infoPosts.size() - 1).get("postid").toString();
                }
                // The index page (first load or refresh), the only one carrying the pinned list
                // "top", replaces the pinned list and the posts and ends the refresh, posts or none.
                // Load-more pages go through insertAllData and leave the pinned list alone.
                if (!"".equals(topPosts.get("top"))) {
                    recyclerView.onRefreshComplete();
                    List<Map<String, Object>> topMaps = JsonFormat.formatArray(topPosts.get("top"),
                            new String[]{"postid", "title", "content", "nickname", "photo", "forum_title"});
                    topAdapter.resetData(topMaps);
                    // The second argument replaces the recycler contents instead of appending, as
                    // a refresh needs.
                    adapter.insertAll(infoPosts, true);
                } else {
                    insertAllData(infoPosts);
                }
                break;
            case 1:
                Map<String, Object> informationMap = JsonFormat.formatJson(result, new String[]{"is_add"});
                // equals(1) boxes to Integer, so only a numeric 1 in "is_add" counts as followed.
                // The title text and isAttention are updated together.
                if ((isAttention = informationMap.get("is_add").equals(1))) {
                    setFlexRightText(getString(R.string.text_cancel_attention));
                } else {
                    setFlexRightText(getString(R.string.text_attention));
                }
                break;
            case 2:
                // flag[0] is the row position that onIOSClick forwarded from the dialog's flag.
                adapter.itemRemove((int) flag[0]);
                break;
            case 3:
            case 4:
                // The tag holds the row's praise TextView and its data map, so the response
                // updates the row that was tapped even though it arrives later.
                final PostItemTag itemTag = (PostItemTag) flag[0];
                Map<String, Object> praiseCount = JsonFormat.formatJson(result, new String[]{"praise_count"});
                String count = praiseCount.get("praise_count").toString();
                switch (state) {
                    case 3:
                        SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.text_f_praise1, count));
                        // Only the first count.length() characters are coloured, so the praise
                        // string has to begin with the count. For "12", characters 0 to 2 are
                        // blue.
                        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_18b4ed)), 0,
                                count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        itemTag.praiseView.setText(style);
                        // The Integer 1 or 0 written here matches the equals(0) checks in
                        // convertItem and the review popup, so later binds and the next popup show
                        // the new state.
                        itemTag.data.put("is_praise", 1);
                        break;
                    case 4:
                        itemTag.praiseView.setText(getString(R.string.text_f_praise1, count));
                        itemTag.data.put("is_praise", 0);
                        break;
                }
                // Stored as the response string. convertItem calls toString on it, so the next
                // bind shows this value.
                itemTag.data.put("praise_count", count);
                break;
        }
    }

    @Override
    public void onConnError(String result, int state, Object[] flag) {
        // Only failures of the index request reach the base handler and empty the pinned list.
        // Failures of follow, delete, praise and load-more requests are ignored here.
        if (state == 0) {
            super.onConnError(result, state, flag);
            topPosts.clear();
            topAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 关注请求时显示加载窗口
     */
    @Override
    public boolean isShowWindow(int showWindowID) {
        // Shows the loading window for follow and unfollow requests (state 1), and defers to the
        // base class for every other id.
        return showWindowID == 1 || super.isShowWindow(showWindowID);
    }

    @Override
    public int setContentView() {
        // Returns 0 instead of a layout id. The view is built in setCustomContentView.
        return 0;
    }

    @Override
    public View setCustomContentView() {
        LinearLayout parentLayout = new LinearLayout(getActivity());
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.lay_simple_material_ultimate_recycle_view, null);
        // Height 0 with weight 1 makes the recycler fill whatever height the publish bar leaves.
        contentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        parentLayout.addView(contentView);

        TextView publishView = new TextView(getActivity());
        // The publish bar is the only view in this class that uses the fragment itself as its
        // click listener, which is why onClick ignores its argument.
        publishView.setOnClickListener(this);
        publishView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(50.0F));
        publishView.setTextColor(Color.WHITE);
        publishView.setPadding(0, (int) ScreenInfo.dip2Px(15.0F), 0, (int) ScreenInfo.dip2Px(15.0F));
        publishView.setGravity(Gravity.CENTER);
        publishView.setBackgroundColor(getResources().getColor(R.color.c_18b4ed));
        publishView.setText(R.string.text_publish_topic);
        parentLayout.addView(publishView);
        return parentLayout;
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh sends the index request again. Its "top" field makes onConnComplete
        // end the refresh and replace both lists.
        openUrl();
    }

    @Override
    public void initFlexibleBar() {
        Map args = getArgument(new String[]{"s_id", "s_name", "s_attention"});
        forumId = args.get("s_id").toString();
        forumName = args.get("s_name").toString();
        // The argument is compared with the string "1", while the follow response is compared with
        // the number 1.
        if ((isAttention = args.get("s_attention").equals("1"))) {
            setFlexRightText(getString(R.string.text_cancel_attention));
        } else {
            setFlexRightText(getString(R.string.text_attention));
        }
        setOnFlexibleClickListener();
        setFlexTitle(forumName);
    }

    @Override
    public void onRightClickListener() {
        // Unfollowing asks for confirmation with dialog 2, while following is sent at once as
        // state 1.
        if (isAttention) {
            showDialog(2, null, null);
        } else {
            openUrl(AppConfig.ServerUrl.baseUrl + "/sns/forum/addForum",
                    new RequestParams(new String[]{"sess_id", "forumid"}, new String[]{getSessId(), forumId}),
                    1, new Object[0]);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request 19 is the publish screen. A successful publish refreshes the whole board
                // so the new post appears.
                case 19:
                    recyclerView.autoRefresh();
                    break;
                case 21:
                    // Request 21 is post detail. RESULT_OK means the post was deleted there, and
                    // "position" is the recycler position that was sent to it.
                    adapter.itemRemove(data.getIntExtra("position", 0));
                    break;
            }
        } else {
            if (requestCode == 21) {
                // A pinned post's position belongs to the header list and not to the recycler, so
                // the whole index is reloaded instead of patching a row.
                if (data.hasExtra("isPlacedTop") && data.getBooleanExtra("isPlacedTop", false)) {
                    openUrl();
                } else {
                    int position = data.getIntExtra("position", 0);
                    String praiseCount = data.getStringExtra("praiseCount");
                    // The reply count and praise flag fall back to 0 when missing. The praise
                    // count is only replaced when the detail screen returned one.
                    int reviewCount = data.getIntExtra("reviewCount", 0);
                    int isPraise = data.getIntExtra("isPraise", 0);
                    // Changes the shared row map in place, and itemChange rebinds the row through
                    // convertItem with the new values.
                    Map<String, Object> map = (Map<String, Object>) adapter.getItem(position);
                    if (!UltimateUtils.isEmpty(praiseCount)) {
                        map.put("praise_count", praiseCount);
                    }
                    map.put("reply_count", reviewCount);
                    map.put("is_praise", isPraise);

                    adapter.itemChange(position);
                }
            }
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args, Object data) {
        switch (id) {
            case 1:
                ((IOSAlertDialog) dialog).setTag(args.getString("postid")).setFlag(args.getInt("position"));
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object data) {
        Dialog dialog = null;
        switch (id) {
            case 1:
                dialog = new IOSAlertDialog(getActivity()).setTitle(getString(R.string.text_delete_this_postbar))
                        .setOnIOSAlertClickListener(this);
                break;
            case 2:
                dialog = new IOSAlertDialog(getActivity()).setTitle(getString(R.string.text_cancel_attention1))
                        .setOnIOSAlertClickListener(this).setTag("attention");
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Request code 19 brings the result back to onActivityResult, which refreshes the board.
        startFragmentForResult(new PostPublishActivity()
                .setArgument(new String[]{"s_topic", "s_forumid"}
                        , new Object[]{forumName, forumId}), 19);
    }

    @Override
    public void onIOSClick(View dialogView, Object tag, int flag) {
        // Only the positive button acts, and any other button just closes the dialog.
        if (dialogView.getId() == R.id.tv_positive) {
            if (tag.equals("attention")) {
                openUrl(AppConfig.ServerUrl.baseUrl + "/sns/forum/unaddForum",
                        new RequestParams(new String[]{"sess_id", "forumid"}, new String[]{getSessId(), forumId}),
                        1, new Object[0]);
            } else {
                // Deletion goes out as state 2, with the row position as flag[0] so onConnComplete
                // can remove that row.
                openUrl(AppConfig.ServerUrl.baseUrl + "/sns/forum/delete",
                        new RequestParams(new String[]{"sess_id", "postid"}, new String[]{getSessId(), tag.toString()}),
                        2, new Object[]{flag});
            }
        }
    }

    /**
     * 置顶帖子列表适配器
     */
    private class TopPostAdapter extends CommonAdapter {

        public TopPostAdapter(Context context, List data, int viewItemRes) {
            super(context, data, viewItemRes);
        }

        @Override
        public void convert(Object data, Holder holder, int innerPosition) {
            Map<String, Object> map = (Map<String, Object>) data;
            // A post's "content" is itself a JSON string, and only its "text" field is shown for a
            // pinned post.
            holder.setText(R.id.tv_content, JsonFormat.formatJson(map.get("content"), new String[]{"text"}).get("text"));
        }
    }

    /**
     * 帖子图片网格适配器
     */
    private class ImageGridAdapter extends CommonAdapter {
        public ImageGridAdapter(Context context, List data, int viewItemRes) {
            super(context, data, viewItemRes);
        }

        @Override
        public void convert(Object data, Holder holder, int innerPosition) {
            final ImageView imageView = (ImageView) holder.getContentView();
            // With several images each cell is a fixed 270-unit square. A single image wraps its
            // content, with at least 100 by 200 units, keeping its aspect ratio.
            if (getCount() > 1) {
                imageView.setAdjustViewBounds(false);
                imageView.setLayoutParams(new AbsListView.LayoutParams((int) (mScreenScale * 270)
                        , (int) (mScreenScale * 270)));
            } else {
                imageView.setAdjustViewBounds(true);
                imageView.setMinimumHeight((int) (mScreenScale * 200));
                imageView.setMinimumWidth((int) (mScreenScale * 100));
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                        , ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            holder.setImageViewByAddress(data, imageView, UltimateImageLoaderHelper.LoadType.HTTP,
                    UltimateImageLoaderHelper.THUMBNAIL.T_300);
        }
    }

    /**
     * Passed through the action popup as its tag and then to the praise request as flag[0]. data
     * is the adapter's own row map, not a copy.
     */
    private class PostItemTag {
        TextView praiseView;
        String postId;
        Map<String, Object> data;
        int position;

        public PostItemTag(TextView praiseView, String postId, Map<String, Object> data, int position) {
            this.praiseView = praiseView;
            this.postId = postId;
            this.data = data;
            this.position = position;
        }
    }

    /*******************************************************************recycle adapter**********************************************************/

    @Override
    public int getItemViewRes() {
        return R.layout.lay_post_bar_info_item;
    }

    private void showActionPopup(View anchor, Object data, String[][] texts) {
        if (actionPopup == null) {
            actionPopup = new ActionPopupWindow(getActivity());
            actionPopup.setOnActionItemClickListener(this);
        }
        // build() runs before every showing so the reused popup takes this row's labels and tag.
        actionPopup.build();
        actionPopup.setActionText(texts);
        actionPopup.setTag(data);
        actionPopup.show(anchor);
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int i) {
        Compatible.compatSize(holder.getView(R.id.iv_portrait), 130);
        final Map<String, Object> postMap = (Map<String, Object>) item;
        postMap.get("forumid").toString();
        // create_time is in seconds and is multiplied to milliseconds. For example, 1700000000
        // becomes 1700000000000 before relative formatting.
        holder.setText(R.id.tv_date, DateFormat.formatRelativeDate(Long.valueOf(postMap.get("create_time").toString()).longValue() * 1000L));
        holder.setText(R.id.tv_nickname, postMap.get("nickname"));
        holder.setImageViewByAddress(postMap.get("photo"), R.id.iv_portrait, UltimateImageLoaderHelper.LoadType.HTTP,
                UltimateImageLoaderHelper.THUMBNAIL.T_300);
        Map<String, Object> postContentMap = JsonFormat.formatJson(postMap.get("content"), new String[]{"text", "images"});
        String forumTitle = postMap.get("forum_title").toString();
        // The span runs from 0 to forumTitle.length() + 1 to cover the leading '#'. For "Pets",
        // the text "#Pets  ..." is coloured over characters 0 to 5.
        holder.setForegroundColorSpanText(R.id.tv_dynamic, '#' + forumTitle + "  " + postContentMap.get("text"),
                new int[]{0}, new int[]{forumTitle.length() + 1},
                new int[]{getResources().getColor(R.color.c_18b4ed)}, new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE});
        // The delete icon shows only when "do_delete" is the number 1. Otherwise it is INVISIBLE
        // rather than GONE, so the row layout stays the same.
        if (postMap.get("do_delete").equals(1)) {
            holder.setVisibility(R.id.tv_ic_delete, View.VISIBLE);
            holder.getView(R.id.tv_ic_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    data.putString("postid", postMap.get("postid").toString());
                    // The position is read when the icon is tapped, not when the row is bound, so
                    // it stays right after earlier rows have been removed.
                    data.putInt("position", holder.getLayoutPosition());
                    showDialog(1, data, null);
                }
            });
        } else {
            holder.setVisibility(R.id.tv_ic_delete, View.INVISIBLE);
        }
        if (!UltimateUtils.isEmpty(postContentMap.get("images"))) {
            ((GridView) holder.getView(R.id.gv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the image viewer with this grid's whole image list and the tapped
                    // index, so the viewer starts on the tapped image.
                    startActivity(DisplayImageActivity.class,
                            new String[]{"c_data", "s_data_type", "i_load_type", "i_position"},
                            new Object[]{((ImageGridAdapter) parent.getAdapter()).getDatum(), "data_list",
                                    UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), position},
                            false);
                }
            });
            ((GridView) holder.getView(R.id.gv)).setAdapter(new ImageGridAdapter(getActivity(), JsonFormat.formatArray(postContentMap.get("images")), R.layout.lay_simple_imageview));
            holder.setVisibility(R.id.gv, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.gv, View.GONE);
        }
        String pra = postMap.get("praise_count").toString();
        String content = getString(R.string.text_f_praise1, new Object[]{pra});
        // A praised post shows its count in the highlight colour, just as the praise response does
        // in onConnComplete.
        if (postMap.get("is_praise").equals(0)) {
            holder.setText(R.id.tv_praise, content);
        } else {
            holder.setForegroundColorSpanText(R.id.tv_praise, content,
                    new int[]{0}, new int[]{pra.length()},
                    new int[]{getResources().getColor(R.color.c_18b4ed)},
                    new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE});
        }
        holder.setText(R.id.tv_comment, getString(R.string.text_f_comments, new Object[]{postMap.get("reply_count")}));
        holder.getView(R.id.tv_ic_review).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[][] texts = new String[2][2];
                texts[0][0] = getString(R.string.text_ic_praise_hollow);
                // The first action's label encodes the praise state. onActionItemClick compares
                // the label with text_praise to choose praise or unpraise, so the two strings must
                // stay in step.
                if ( postMap.get("is_praise").equals(0)) {
                    texts[0][1] = getString(R.string.text_praise);
                } else {
                    texts[0][1] = getString(android.R.string.cancel);
                }
                texts[1][0] = getString(R.string.text_ic_msg1);
                texts[1][1] = getString(R.string.text_review);

                showActionPopup(view, new PostItemTag((TextView) holder.getView(R.id.tv_praise),
                        postMap.get("postid").toString(), postMap, holder.getLayoutPosition()), texts);
            }
        });
    }

    @Override
    public void onRecycleItemClickListener(Object item, View v, int position, long id, int viewType) {
        Map<String, Object> data = (Map<String, Object>) item;
        // Request 21 returns the position, so onActivityResult can remove the row or update its
        // counts.
        startFragmentForResult(new PostDetailFrag()
                .setArgument(new String[]{"s_id", "s_position"}, new Object[]{data.get("postid"), position}), 21);
    }

    @Override
    public void onActionItemClick(ActionPopupWindow popupWindow, int position, Object data, int icPosition) {
        popupWindow.dismiss();
        PostItemTag pi = (PostItemTag) data;
        switch (position) {
            case 0:
                // The label that the review popup set for this row decides the request: "praise"
                // sends state 3, anything else sends unpraise as state 4.
                if (popupWindow.getText(0).equals(getString(R.string.text_praise))) {
                    openUrl(AppConfig.ServerUrl.baseUrl + "/sns/forum/praise",
                            new RequestParams(new String[]{"sess_id", "postid"}, new String[]{getSessId(), pi.postId}),
                            3, new Object[]{pi});
                } else {
                    openUrl(AppConfig.ServerUrl.baseUrl + "/sns/forum/unpraise",
                            new RequestParams(new String[]{"sess_id", "postid"}, new String[]{getSessId(), pi.postId}),
                            4, new Object[]{pi});
                }
                break;
            case 1:
                // Opens post detail with b_isReview set. The result comes back through request 21
                // like a normal row tap.
                startFragmentForResult(new PostDetailFrag()
                        .setArgument(new String[]{"s_id", "s_position", "b_isReview"},
                                new Object[]{pi.data.get("postid"), pi.position, true}), 21);
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> postMap = (Map<String, Object>) parent.getItemAtPosition(position);
        // position is in the top list. b_isPlacedTop lets the result path know it cannot be
        // applied to the recycler.
        startFragmentForResult(new PostDetailFrag()
                .setArgument(new String[]{"s_id", "s_position", "b_isPlacedTop"}
                        , new Object[]{postMap.get("postid"), position, true}), 21);
    }

    @Override
    public void loadMore(int lastPosition, int currentPageItemCount) {
        // Shows the load-more indicator before the request is sent. The page arrives in
        // onConnComplete, which appends it through insertAllData because it has no "top".
        showOnLoadMore();
        openUrl(AppConfig.ServerUrl.baseUrl + "/sns/forum/more",
                new RequestParams(new String[]{"sess_id", "forumid", "minpostid"},
                        new String[]{getSessId(), forumId, lastPostId}), false, new Object[0]);
    }

    @Override
    public void onDestroy() {
        // Dismisses the popup so its window does not outlive the fragment.
        if (actionPopup != null) {
            actionPopup.dismiss();
        }
        super.onDestroy();
    }
}
