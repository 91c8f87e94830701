/*
 * Collects a property service appointment and posts it as one multipart request. On start it loads
 * the default address; the user then picks a two-level service category from server lists, a visit
 * time and up to five photos, and types a need. Network calls are told apart by the integer flag
 * given to openUrl and handled in onConnComplete: 4 loads the address, 1 and 2 fetch the top and
 * second-level categories, and 3 submits. The category dialogs write the chosen cateid into
 * typeCateId and contentCateId, which the submit branch reads. The photo grid's list ends in a
 * null placeholder, so new photos are inserted at index 0.
 */
package com.solmeza.ztx.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.imageview.DelImageView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.personal_center.OrderPagerFragment;
import com.solmeza.ztx.personal_center.OwnActivity;
import com.solmeza.ztx.personal_center.address.AddressListFrag;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * <p/>
 * 类描述：物业服务
 */
public class PropertyServiceFrag extends UltimateNetFrag implements View.OnClickListener, AdapterView.OnItemClickListener, TimePopupWindow.OnTimeSelectListener {

    /**
     * Its data list holds photo paths followed by a null placeholder; getCount hides that
     * placeholder once five photos are present.
     */
    protected PhotoGridAdapter imageAdapter;
    protected TextView addressView, timeView, serviceTypeView, serviceContentView;
    /**
     * Filled from the address the user picks in the address list.
     */
    protected String phone, consigneeName;
    protected EditText needEdit;
    /**
     * Epoch milliseconds of the picked visit time, compared at submit against now plus two hours.
     */
    protected long appointTime;
    /**
     * photoPath is set just before the camera starts and read back when the picture result
     * arrives; the two ids hold the cateid of the chosen type and content.
     */
    private String photoPath, typeCateId, contentCateId;
    /**
     * Created on the first tap of the time field, then reused.
     */
    private TimePopupWindow timePopup;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(getString(R.string.text_property_service));
        setOnFlexibleClickListener();
        // Clicks on these five views are routed to onClick.
        setOnClick(this, new int[]{R.id.lin_add_address_group, R.id.tv_submit_order, R.id.lin_service_type_group, R.id.lin_service_content_group, R.id.tv_choose_time});
        // Flag 4 routes the reply to the address case in onConnComplete.
        openUrl(AppConfig.ServerUrl.baseUrl + "/main/addrecenter/getDefaultAddress", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 4, false);
        compatTextSize(needEdit);
        // Heights pair with ids by position, so v_temp gets 50 and tv_submit_order gets 140.
        mCompatible.compatHeight(new int[]{R.id.v_temp, R.id.lin_temp, R.id.lin_temp1, R.id.tv_submit_order, R.id.lin_temp2}, new int[]{50, 281, 120, 140, 140});
        mCompatible.compatHeight(new int[]{R.id.lin_add_address_group, R.id.lin_service_type_group, R.id.lin_service_content_group}, 146);
        mCompatible.compatHeight(new int[]{R.id.v_temp1, R.id.v_temp2, R.id.v_temp3}, 30);
        Compatible.compatHeight(needEdit, 295);
        GridView gridView = (GridView) findViewById(R.id.gv);
        List<Object> dataList = new ArrayList<>();
        // trailing null item is the "add image" placeholder
        dataList.add(null);
        gridView.setAdapter(imageAdapter = new PhotoGridAdapter(getActivity(), dataList, R.layout.lay_simple_del_imageview));
        gridView.setOnItemClickListener(this);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_property_service;
    }

    @Override
    public void initView() {
        addressView = (TextView) findViewById(R.id.tv_address);
        serviceTypeView = (TextView) findViewById(R.id.tv_service_type);
        serviceContentView = (TextView) findViewById(R.id.tv_service_content);
        timeView = (TextView) findViewById(R.id.tv_choose_time);
        needEdit = (EditText) findViewById(R.id.et_your_need);
    }

    @Override
    public void onConnComplete(String message, int flag, Object[] objects) {
        switch (flag) {
            case 4:
                // The reply is parsed for its address key only.
                Map<String, Object> result = JsonFormat.formatJson(message, new String[]{"address"});
                setText(addressView, result.get("address"));
                break;
            case 1:
                // Passes the raw reply on; onCreateDialog parses it into the type list.
                showDialog(1, null, message);
                break;
            case 2:
                // The content list follows the chosen type, so the dialog is built anew each time.
                removeDialog(2);
                showDialog(2, null, message);
                break;
            case 3:
                sendMessage(null, getString(R.string.text_appointment_success), null, MessageHandler.WHAT_TOAST);
                // Opens the order pager inside OwnActivity with the service order title and
                // position 1 as extras.
                startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "s_position"},
                        new Object[]{"key_ultimate_frag_jump", OrderPagerFragment.class, getString(R.string.text_service_order), 1}, false);
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int create, Bundle params, Object message) {
        Dialog dialog;
        switch (create) {
            case 1:
                List<Map<String, Object>> typeList = JsonFormat.formatArray(message, new String[]{"cateid", "parentid", "cate_name", "communityid", "zone_id"});
                List<IOSListDialog.IOSListItem> items = new ArrayList<>();
                for (int i = 0; i < typeList.size(); i++) {
                    // Labels come from cate_name in list order, so item index i matches typeList
                    // index i.
                    IOSListDialog.IOSListItem listItem = new IOSListDialog.IOSListItem(typeList.get(i).get("cate_name").toString(), 0);
                    items.add(listItem);
                }
                dialog = new IOSListDialog(getActivity())
                        .setOnIOSItemClickListener(new ServiceTypeListener())
                        .setIOSListData(items).setTag(typeList);
                break;
            case 2:
                List<Map<String, Object>> contentList = JsonFormat.formatArray(message, new String[]{"cateid", "parentid", "cate_name", "communityid", "zone_id"});
                List<IOSListDialog.IOSListItem> contentItems = new ArrayList<>();
                for (int i = 0; i < contentList.size(); i++) {
                    IOSListDialog.IOSListItem listItem = new IOSListDialog.IOSListItem(contentList.get(i).get("cate_name").toString(), 0);
                    contentItems.add(listItem);
                }
                dialog = new IOSListDialog(getActivity())
                        .setOnIOSItemClickListener(new ServiceContentListener())
                        .setIOSListData(contentItems).setTag(contentList);
                break;
            default:
                dialog = super.onCreateDialog(create, params, message);
                break;
        }
        return dialog;
    }

    @Override
    public boolean isShowWindow(int create) {
        // Dialogs 1 to 3 are reported as shown windows; any other id is left to the superclass.
        return create == 1 || create == 2 || create == 3 || super.isShowWindow(create);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lin_add_address_group:
                // Opens the address list with b_isChoose set to true; its result comes back under
                // request code 2651256.
                startFragmentForResult(new AddressListFrag().setArgument(new String[]{"b_isChoose"},
                        new Object[]{true}), 2651256);
                break;
            case R.id.tv_submit_order:
                // Checks run in order, and the first one that fails shows its toast and stops the
                // submit.
                if (TextUtils.isEmpty(timeView.getText().toString())) {
                    sendMessage(null, getString(R.string.text_please_select_time), null, MessageHandler.WHAT_TOAST);
                } else if (TextUtils.isEmpty(addressView.getText().toString())) {
                    sendMessage(null, getString(R.string.text_not_have_address_please_add), null, MessageHandler.WHAT_TOAST);
                } else if (TextUtils.isEmpty(serviceContentView.getText())) {
                    sendMessage(null, getString(R.string.text_please_select_required_service), null, MessageHandler.WHAT_TOAST);
                } else if (appointTime < System.currentTimeMillis() + 2 * 60 * 60 * 1000L) {
                    sendMessage(null, "预约时间应至少大于当前两小时", null, MessageHandler.WHAT_TOAST);
                } else {
                    // the last datum is always the "add image" placeholder
                    String[] keys = new String[imageAdapter.getDatum().size() - 1];
                    // One file per photo. With three photos the data size is 4, so both arrays
                    // have length 3 and indexes 0 to 2 are real paths.
                    RequestFileParams.FileParams[] files = new RequestFileParams.FileParams[imageAdapter.getDatum().size() - 1];
                    for (int i = 0; i < keys.length; i++) {
                        files[i] = new RequestFileParams.FileParams(imageAdapter.getItem(i).toString(), RequestFileParams.DEFAULT_SIZE_KBS);
                    }
                    for (int i = 0; i < keys.length; i++) {
                        // Every file is sent under the same key, file[].
                        keys[i] = "file[]";
                    }
                    // visit_time is parsed back from the shown yyyy-MM-dd HH:mm text, not taken
                    // from appointTime; flag 3 sends the reply to the success case.
                    openUrl(AppConfig.ServerUrl.baseUrl + "/service/property/addAppoint", new RequestParams(new String[]{"sess_id", "cateid", "visit_time", "message", "address"},
                            new String[]{getSessId(), contentCateId, String.valueOf(DateFormat.parseUnixDate(timeView.getText().toString(), "yyyy-MM-dd HH:mm")),
                                    needEdit.getText().toString(), addressView.getText().toString()}), new RequestFileParams(keys, files), 3);
                }
                break;
            case R.id.tv_choose_time:
                // Hides the soft keyboard so it does not cover the popup.
                hideInput();
                if (timePopup == null) {
                    timePopup = new TimePopupWindow(getActivity(), TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);
                    timePopup.setOnTimeSelectListener(this);
                }
                // The popup opens at the current date each time.
                timePopup.showAtLocation(view, Gravity.BOTTOM, 0, 0, new Date());
                break;
            case R.id.lin_service_type_group:
                // The first tap fetches the top categories; later taps reuse the dialog already
                // built, so no message is needed.
                if (findDialog(1) == null) {
                    openUrl(AppConfig.ServerUrl.baseUrl + "/service/property/topCategory",
                            new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 1);
                } else {
                    showDialog(1, null, null);
                }
                break;
            case R.id.lin_service_content_group:
                // A type must be chosen first. The content list is fetched fresh for the current
                // typeCateId on every tap.
                if (TextUtils.isEmpty(serviceTypeView.getText()) || TextUtils.isEmpty(typeCateId)) {
                    sendMessage(null, getString(R.string.text_please_select_service_type_first), null, MessageHandler.WHAT_TOAST);
                } else {
                    openUrl(AppConfig.ServerUrl.baseUrl + "/service/property/secondCategory",
                            new RequestParams(new String[]{"sess_id", "cateid"}, new String[]{getSessId(), typeCateId}), 2);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case UltimateService.TAKE_PICTURE:
                    // Inserting at index 0 keeps the null placeholder at the end of the list.
                    imageAdapter.addDatum(0, photoPath);
                    break;
                case 2651256:
                    // The chosen address comes back as JSON in the data extra.
                    if (data != null) {
                        Map<String, Object> result = JsonFormat.formatJson(data.getStringExtra("data"),
                                new String[]{"phone", "consigneename", "address"});
                        setText(addressView, result.get("address"));
                        phone = result.get("phone").toString();
                        consigneeName = result.get("consigneename").toString();
                    }
                    break;
                case PhotoAlbumActivity.REQUEST_CODE:
                    // Picked paths are also inserted at the front, ahead of the placeholder.
                    imageAdapter.addAllDatum(0, data.getStringArrayListExtra("pickImage"));
                    break;
            }
        }
    }

    @Override
    public void onTimeSelect(Date date, Object tag, int position) {
        // The text uses the same pattern that submit parses back.
        appointTime = date.getTime();
        timeView.setText(DateFormat.formatDate(date.getTime(), "yyyy-MM-dd HH:mm"));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // A tap on the placeholder with fewer than five photos offers camera or album. With five
        // photos the data size is 6, so a tap on the last cell opens the viewer instead.
        if (position == imageAdapter.getCount() - 1 && imageAdapter.getDatum().size() < 6) {
            showDialog(3, new IOSListDialog(getActivity()).addListItem(getString(R.string.text_take_photo), 0)
                    .addListItem(getString(R.string.text_choose_photo), 0)
                    .setOnIOSItemClickListener(new PhotoSourceListener()));
            return;
        }
        List<Object> images = new ArrayList<>();
        // Copies only the visible cells. With five photos getCount is 5, so the placeholder is
        // already left out.
        images.addAll(((PhotoGridAdapter) adapterView.getAdapter()).getDatum().subList(0, adapterView.getAdapter().getCount()));
        // With fewer than five images the placeholder is still in the copy, so it is dropped here.
        images.remove(null);
        // Since the placeholder sits last, the tapped position still indexes the right photo in
        // the copy.
        startActivity(DisplayImageActivity.class, new String[]{"c_data", "s_data_type", "i_load_type", "i_position"},
                new Object[]{images, "data_list", UltimateImageLoaderHelper.LoadType.STORAGE.ordinal(), position}, false);
    }

    @Override
    public void onDestroy() {
        // Dismisses the popup so its window is not left open after the fragment is gone.
        if (timePopup != null) timePopup.dismiss();
        super.onDestroy();
    }

    /**
     * Grid adapter over photo paths with a trailing null placeholder, shown as an add tile.
     */
    protected class PhotoGridAdapter extends CommonAdapter<Object> {

        public PhotoGridAdapter(Context context, List<Object> datum, int item) {
            super(context, datum, item);
        }

        @Override
        public int getCount() {
            int count = super.getCount();
            // A data size of 6 means five photos plus the placeholder, so reporting 5 hides the
            // placeholder. With four photos the size is 5, the count is 5, and the placeholder
            // shows last.
            return count == 6 ? 5 : count;
        }

        @Override
        public void convert(Object item, Holder holder, final int position) {
            DelImageView image = (DelImageView) holder.getContentView();
            Compatible.compatSize(image, 172);
            // The last visible cell is the add tile unless the list is full. When full, it is the
            // fifth photo with its delete button.
            if (position == getCount() - 1) {
                if (getDatum().size() < 6) {
                    image.setDelViewVisibility(View.GONE);
                    holder.setImageViewByAddress(R.drawable.icon_add_img, image.getImageView(), UltimateImageLoaderHelper.LoadType.DRAWABLE, null);
                } else {
                    image.setDelViewVisibility(View.VISIBLE);
                    holder.setImageViewByAddress(item, image.getImageView(), UltimateImageLoaderHelper.LoadType.STORAGE, null);
                }
            } else {
                image.setDelViewVisibility(View.VISIBLE);
                holder.setImageViewByAddress(item, image.getImageView(), UltimateImageLoaderHelper.LoadType.STORAGE, null);
            }
            // The delete action removes the item at this bound position.
            image.setOnDelClickListener(new DelImageView.OnDelClickListener() {
                @Override
                public void onDelClick(ImageView view) {
                    itemRemove(position);
                }
            });
        }
    }

    private class PhotoSourceListener implements IOSListDialog.OnIOSItemClickListener {

        @Override
        public void onIOSItemClick(IOSListDialog.IOSListItem listItem, TextView view, int position, Object tag) {
            switch (position) {
                case 0://拍照
                    // The path uses the current milliseconds as a .png name and is stored before
                    // capture, so the TAKE_PICTURE result can add it.
                    UltimateService.takePictureOnFragment(PropertyServiceFrag.this,
                            photoPath = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png", true));
                    break;
                case 1://相册
                    Intent i = new Intent(getActivity(), PhotoAlbumActivity.class);
                    // Remaining slots are five minus the photos held. With two photos the count is
                    // 3, so 5 - 2 = 3 may be picked.
                    i.putExtra("i_max_select", 5 - (imageAdapter.getCount() - 1));
                    startActivityForResult(i, PhotoAlbumActivity.REQUEST_CODE);
                    break;
            }
        }
    }

    private class ServiceTypeListener implements IOSListDialog.OnIOSItemClickListener {

        @Override
        public void onIOSItemClick(IOSListDialog.IOSListItem listItem, TextView view, int position, Object tag) {
            // The tag is the parsed list set in onCreateDialog, indexed the same as the dialog
            // items.
            typeCateId = (String) ((List<Map<String, Object>>) tag).get(position).get("cateid");
            serviceTypeView.setText(view.getText());
            // Clears the old content choice so submit requires a content from the newly chosen
            // type.
            contentCateId = null;
            serviceContentView.setText("");
        }
    }

    private class ServiceContentListener implements IOSListDialog.OnIOSItemClickListener {

        @Override
        public void onIOSItemClick(IOSListDialog.IOSListItem listItem, TextView view, int position, Object tag) {
            contentCateId = (String) ((List<Map<String, Object>>) tag).get(position).get("cateid");
            serviceContentView.setText(view.getText());
        }
    }

}
