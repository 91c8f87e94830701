/*
 * Lists the signed-in user's own published items and lets each row be edited or deleted through a
 * small popup menu. openUrl loads the list with the session id. Pull-to-refresh and every return
 * from another screen call openUrl again, and the default branch of onConnComplete turns the reply
 * into rows. Tapping a row's option view packs the item's id, layout position and issue type into
 * a Bundle and shows popup 1, which onCreatePopup builds and onPreparePopup fills and positions.
 * The popup's choices open an editor, fetch details for one, or send a delete whose reply removes
 * the row.
 */
package com.solmeza.ztx.personal_center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.pupupwindow.UltimatePopupWindow;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.service.HouseReleaseFragment;
import com.solmeza.ztx.service.PublishMessageFragment;

import java.util.Map;

/**
 * 我的发布
 */
public class MyReleaseFragment extends UltimateMaterialRecyclerFrag implements OnRefreshListener {
    @Override
    public void openUrl() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/user/issue/index", new RequestParams(
                new String[]{"sess_id"}, new String[]{getSessId()}));
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle("我的发布");
        setOnFlexibleClickListener();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Pull-to-refresh is routed to onRefresh, which reloads the whole list through openUrl
        // rather than fetching only new items.
        setOnRefreshListener(this);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_my_release_item;
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    /**
     * Menu popup for a single row; onPreparePopup overwrites its id, position, type and option
     * view before each show, and onClick and onDismiss read them, so they describe the row whose
     * menu was opened last.
     */
    class ItemMenuPopup extends UltimatePopupWindow implements View.OnClickListener {
        private String issueId;
        private int position;
        private String issueType;
        private TextView optionView;

        public ItemMenuPopup(Context context, int resid, int width, int h, boolean canCancel) {
            super(context, resid, width, h, canCancel);
        }

        @Override
        protected void initView() {

        }

        @Override
        protected void initEvent() {
            setOnClick(this, R.id.lin_edit, R.id.lin_del);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lin_edit:
                    // Issue type "1" opens the house editor directly with the id and type; any
                    // other type first fetches the item's details with request code 9, and case 9
                    // of onConnComplete opens the message editor from that reply.
                    if (issueType.equals("1")) {//房屋信息
                        // Started with request code 1; onActivityResult reloads the list for any
                        // result, so an edit shows up on return.
                        startFragmentForResult(new HouseReleaseFragment()
                                .setArgument(new String[]{"s", "s_id", "s_issue_type"},
                                        new Object[]{"1", issueId, issueType}), 1);
                    } else {
                        openUrl(AppConfig.ServerUrl.baseUrl + "/user/issue/issueDetail", new RequestParams(
                                new String[]{"sess_id", "id", "issue_type"}, new String[]{getSessId(), issueId, issueType}), 9);
                    }
                    break;
                case R.id.lin_del:
                    // Carries the row position with request code 1 so case 1 of onConnComplete can
                    // remove exactly that row once the server answers.
                    openUrl(AppConfig.ServerUrl.baseUrl + "/user/issue/delete", new RequestParams(
                            new String[]{"sess_id", "id"}, new String[]{getSessId(), issueId}), 1, position);
                    break;
                default:
                    break;
            }
            // Closes the menu after either choice, and also after a tap on an id that matches
            // neither case.
            dismiss();
        }

        public void setIssueType(String issueType) {
            this.issueType = issueType;
        }

        public void setIssueId(String uId) {
            this.issueId = uId;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setOptionView(TextView optionView) {
            this.optionView = optionView;
        }

        @Override
        public void onDismiss() {
            super.onDismiss();
            // Undoes the text swap made when the option view was tapped; optionView must already
            // be set, which onPreparePopup does before showing.
            optionView.setText(R.string.text_ic_more_operation);
        }
    }

    @Override
    protected PopupWindow onCreatePopup(int viewId, Bundle args, Object anchor) {
        // Only popup id 1 is built here, sized through Compatible.compatibleSize; every other id
        // falls through to the base class.
        if (viewId == 1) {
            return new ItemMenuPopup(getActivity(),
                    R.layout.lay_shop_menu, Compatible.compatibleSize(500), Compatible.compatibleSize(184), true);
        }
        return super.onCreatePopup(viewId, args, anchor);
    }

    @Override
    protected void onPreparePopup(int viewId, PopupWindow popupWindow, Bundle args, Object anchor) {
        if (viewId == 1) {
            ItemMenuPopup itemMenuPopup = (ItemMenuPopup) popupWindow;
            itemMenuPopup.setIssueId(args.getString("id"));
            itemMenuPopup.setPosition(args.getInt("position"));
            itemMenuPopup.setIssueType(args.getString("issue_type"));
            TextView optionView = (TextView) anchor;
            int[] point = new int[2];
            optionView.getLocationOnScreen(point);
            itemMenuPopup.setOptionView(optionView);
            // Places the popup to the left of the option view with a 10 px gap and its top one
            // view-height above the view's top. With the view at x 900, y 400, height 60 and a 500
            // px wide popup, it shows at x 390, y 340.
            itemMenuPopup.showAtLocation(optionView, Gravity.NO_GRAVITY, point[0] - popupWindow.getWidth() - 10, point[1] - optionView.getHeight());
        } else {
            super.onPreparePopup(viewId, popupWindow, args, anchor);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads regardless of request or result code, so returning from either editor refreshes
        // the list.
        openUrl();
    }

    @Override
    public void onConnComplete(String result, int requestCode, Object... args) {
        switch (requestCode) {
            case 1://删除
                // args[0] is the row position that was sent along with the delete request.
                itemRemove((Integer) args[0]);
                break;
            case 2://刷新
                onRefresh();
                break;
            // Detail reply for a non-house item: only "type" is read from the parsed map, and the
            // raw JSON is handed to the editor as s_data. It is started with code 1, so returning
            // reloads the list.
            case 9:
                Map<String, Object> infoData = JsonFormat.formatJson(result, new String[]{"id", "type", "title", "mobile",
                        "imageurl", "photo", "info", "low_price", "price", "head", "name", "sex", "location", "i_id",
                        "update_time", "zone_id", "uid", "see_count"});//获取发布信息数据
                startFragmentForResult(new PublishMessageFragment().setArgument(new String[]{"s_type", "s_data"},
                        new Object[]{infoData.get("type"), result}), 1);
                break;
            default:
                // Any other code, including the plain list load from openUrl, ends the refresh
                // indicator and inserts the parsed array as rows.
                onRefreshComplete();
                insertAllData(JsonFormat.formatArray(result, new String[]{"id", "rentalid", "photo", "title", "rent",
                        "see_count", "invalid", "create_time", "floors", "decoration", "description", "area",
                        "apartment", "place_info", "mobile", "sex", "landlord", "userid", "type", "issue_type",
                        "see_count", "imageurl"}), true);
                break;
        }
    }

    @Override
    public void convertItem(Object item, final UltimateRecycleHolder holder, int position) {
        Compatible.compatSize(holder.getView(R.id.iv_img), 300, 236);
        final Map<String, Object> objectMap = (Map<String, Object>) item;
        holder.setImageViewByAddress(objectMap.get("imageurl"), R.id.iv_img
                , UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        holder.setText(R.id.tv_name, objectMap.get("title"));
        // create_time must be a numeric Unix time, or Long.valueOf throws; it is shown as
        // month-day after "发布于".
        holder.setText(R.id.tv_time, "发布于" + DateFormat.formatUnixDate(
                Long.valueOf(objectMap.get("create_time").toString()), "MM-dd"));
        holder.setText(R.id.tv_browse, objectMap.get("see_count"));
        holder.setOnClickListener(R.id.tv_option, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) v).setText(R.string.text_ic_bg_scan);
                Bundle args = new Bundle();
                args.putString("id", objectMap.get("id").toString());
                // The layout position is read at tap time rather than using the bound position, so
                // a delete removes the row where it sits now, even after earlier rows were
                // removed.
                args.putInt("position", holder.getLayoutPosition());
                args.putString("issue_type", objectMap.get("issue_type").toString());
                showPopupWindow(1, args, v);
            }
        });
    }
}
