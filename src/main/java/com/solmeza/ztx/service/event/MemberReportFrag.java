/*
 * A form fragment that collects a member's name, sex, nationality, date, ID card number, address,
 * phone number and up to five photos, then posts them to /government/member/add. Photos are
 * uploaded as soon as they are picked from the camera or album (request id 1), and the server's
 * returned photo URLs are inserted at the front of the grid adapter's list. That list always ends
 * with one null placeholder that draws the add tile, so every reader of it drops the last entry.
 * Three pieces of state link the callbacks: reportTime, written by the date picker and read on
 * submit; cameraImagePath, written before the camera starts and read when its result arrives; and
 * the adapter's list. Any other completed request is treated as the submit succeeding, which
 * closes the page and shows a toast.
 */
package com.solmeza.ztx.service.event;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.bellebex.ultimatefram.util.Relevance;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.imageview.DelImageView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * @Description 党员报备
 */
public class MemberReportFrag extends UltimateNetFrag implements View.OnClickListener, AdapterView.OnItemClickListener, IOSListDialog.OnIOSItemClickListener, TimePopupWindow.OnTimeSelectListener {

    /**
     * Holds uploaded photo URLs followed by a single trailing null that stands for the add tile.
     */
    private PhotoGridAdapter photoAdapter;
    /**
     * Seconds since the epoch, taken from the date picker; it stays 0, and is submitted as "0", if
     * no date is picked.
     */
    private long reportTime;

    /**
     * Set when the camera is launched and read back in onActivityResult, because the camera result
     * does not carry the file path.
     */
    private String cameraImagePath;

    @Override
    public int setContentView() {
        return R.layout.lay_government_report;
    }

    @Override
    public void initEvent(Bundle saveBundle) {
        setOnFlexibleClickListener();
        setFlexTitle("党员报备");

        // Sex and date are picker-backed text views, so clicks open a dialog or popup instead of
        // the keyboard.
        setOnClick(this, new int[]{R.id.tv_sex, R.id.tv_date, R.id.tv_release});
        compatTextSize(new int[]{R.id.et_name, R.id.et_nationality, R.id.et_card, R.id.et_address, R.id.et_phone_num});
        Relevance.relevanceView(new TextView[]{(TextView) findViewById(R.id.et_name), (TextView) findViewById(R.id.tv_sex), (TextView) findViewById(R.id.et_nationality),
                (TextView) findViewById(R.id.et_name), (TextView) findViewById(R.id.tv_date), (TextView) findViewById(R.id.et_card),
                (TextView) findViewById(R.id.et_address), (TextView) findViewById(R.id.et_phone_num)}, findViewById(R.id.tv_release));

        GridView gv = (GridView) findViewById(R.id.gv);
        List<String> photoDatum = new ArrayList<String>();
        // The initial null is the add-tile placeholder; later code assumes it stays the last
        // element.
        photoDatum.add(null);
        gv.setAdapter(photoAdapter = new PhotoGridAdapter(getActivity(), photoDatum, R.layout.lay_simple_del_imageview));
        gv.setOnItemClickListener(this);
    }

    @Override
    public void initView() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_sex:
                // onCreateDialog builds the male/female list.
                showDialog(1);
                break;
            case R.id.tv_date:
                // Popup id 1 is the year-month-day picker built in onCreatePopup and shown at the
                // bottom in onPreparePopup.
                showPopupWindow(1);
                break;
            case R.id.tv_release:
                // Sex maps "男" to "1" and any other text, including an unpicked field, to "2". The
                // photo subList drops the placeholder, so a list of [url1, url2, null] is sent as
                // a JSON array of url1 and url2.
                List<String> photoList = photoAdapter.getDatum();
                openUrl(AppConfig.ServerUrl.baseUrl + "/government/member/add",
                        new RequestParams(new String[]{"sess_id", "name", "sex", "nation", "time", "identity", "mobile", "address", "photo"},
                                new String[]{getSessId(), getTextViewText(R.id.et_name), getTextViewText(R.id.tv_sex).equals("男") ? "1" : "2",
                                        getTextViewText(R.id.et_nationality), String.valueOf(reportTime), getTextViewText(R.id.et_card), getTextViewText(R.id.et_phone_num), getTextViewText(R.id.et_address),
                                        String.valueOf(JsonFormat.decodeJsonArray(photoList.subList(0, photoList.size() - 1).toArray()))}));
                break;
        }
    }

    @Override
    public boolean isShowWindow(int windowId) {
        // Every popup id is allowed to show.
        return true;
    }

    @Override
    protected PopupWindow onCreatePopup(int windowId, Bundle bundle, Object o) {
        if (windowId == 1) {
            TimePopupWindow window = new TimePopupWindow(getActivity(), TimePopupWindow.Type.YEAR_MONTH_DAY);
            window.setOnTimeSelectListener(this);
            return window;
        }
        return super.onCreatePopup(windowId, bundle, o);
    }

    @Override
    protected void onPreparePopup(int windowId, PopupWindow window, Bundle bundle, Object o) {
        if(windowId == 1) {
            window.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
        } else {
            super.onPreparePopup(windowId, window, bundle, o);
        }
    }

    @Override
    public void onConnComplete(String result, int requestId, Object... params) {
        switch (requestId) {
            case 1:
                // Id 1 is a photo upload response. Its "photo" URLs are inserted at index 0, so
                // the null placeholder stays last.
                Map<String, Object> resultMap = JsonFormat.formatJson(result, new String[]{"photo"});
                List<String> photoList = JsonFormat.formatArray(resultMap.get("photo"));
                photoAdapter.addAllDatum(0, photoList);
                break;
            default:
                // Any id other than 1 is the submit completing: the page closes through the
                // left-button handler, then a success toast is shown.
                onLeftClickListener();
                sendMessage(null, "报备成功", null, MessageHandler.WHAT_TOAST);
                break;
        }
    }

    /**
     * 创建对话框
     */
    @Override
    protected Dialog onCreateDialog(int dialogId, Bundle saveBundle, Object o) {
        // Builds the two-item sex list. Picking an item sends its label to onIOSItemClick, which
        // writes it into tv_sex.
        IOSListDialog dialog = new IOSListDialog(getActivity());
        dialog.setOnIOSItemClickListener(this);
        dialog.addListItem("男", 0).addListItem("女", 0);
        return dialog;
    }

    @Override
    public void onTimeSelect(Date date, Object tag, int tagId) {
        // Converts milliseconds to whole seconds by integer division; for example, 1500000123456
        // ms becomes 1500000123.
        reportTime = date.getTime() / 1000;
        setText(R.id.tv_date, DateFormat.formatDate(date, "yyyy年MM月dd日"));
    }

    @Override
    public void onIOSItemClick(IOSListDialog.IOSListItem item, TextView textView, int position2, Object tag) {
        // Copies the chosen label as is, so the submit's comparison with "男" decides the sex code.
        setText(R.id.tv_sex, textView.getText());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last visible cell is the add tile only while the list has fewer than 6 entries. With
        // [a, null] the count is 2, so position 1 opens the photo-source chooser and position 0
        // previews photo a.
        if (position == photoAdapter.getCount() - 1 && photoAdapter.getDatum().size() < 6) {
            showDialog(3,
                    new IOSListDialog(getActivity()).addListItem(getString(R.string.text_take_photo), 0).addListItem(getString(R.string.text_choose_photo), 0).setOnIOSItemClickListener(new PhotoSourceListener()));
        } else {
            ArrayList<String> photoList = new ArrayList<String>();
            PhotoGridAdapter adapter = (PhotoGridAdapter) parent.getAdapter();
            // The preview list excludes the trailing placeholder. Passing the tapped position lets
            // the viewer open on that photo.
            photoList.addAll(adapter.getDatum().subList(0, adapter.getDatum().size() - 1));
            startActivity(DisplayImageActivity.class, new String[]{"c_data", "s_data_type", "i_load_type", "i_position"}, new Object[]{photoList, "data_list", UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), position}, false);
        }
    }

    /**
     * Item 0 of the source chooser launches the camera and item 1 opens the album picker.
     */
    private class PhotoSourceListener implements IOSListDialog.OnIOSItemClickListener {

        @Override
        public void onIOSItemClick(IOSListDialog.IOSListItem listItem, TextView itemView, int position2, Object tag) {
            switch (position2) {
                case 0:
                    //拍照
                    UltimateService.takePictureOnFragment(MemberReportFrag.this, cameraImagePath = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png", true));
                    break;
                case 1:
                    //相册
                    Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                    // The album limit is 5 minus the photos already shown. With two photos the
                    // list is [a, b, null], the count is 3 and the limit is 3.
                    intent.putExtra("i_max_select", 5 - (photoAdapter.getCount() - 1));
                    startActivityForResult(intent, PhotoAlbumActivity.REQUEST_CODE);
                    break;
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so nothing is uploaded.
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<String> photoList = new ArrayList<String>();
            switch (requestCode) {
                case UltimateService.TAKE_PICTURE:
                    //相机
                    photoList.add(cameraImagePath);
                    break;
                case PhotoAlbumActivity.REQUEST_CODE:
                    //相册
                    photoList = data.getStringArrayListExtra("pickImage");
                    break;
            }
            int len = photoList.size();
            String[] fileKey = new String[len];
            RequestFileParams.FileParams[] fileParams = new RequestFileParams.FileParams[len];
            for (int i = 0; i < len; i++) {
                // Every file goes under the repeated key "photo[]" with the default size limit.
                // Request id 1 sends the response to the upload branch of onConnComplete.
                fileKey[i] = "photo[]";
                fileParams[i] = new RequestFileParams.FileParams(photoList.get(i), RequestFileParams.DEFAULT_SIZE_KBS);
            }
            openUrl(AppConfig.ServerUrl.baseUrl + "/government/member/upload_image",
                    new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}),
                    new RequestFileParams(fileKey, fileParams), 1);
            // The toast appears as soon as the upload is requested, not when it finishes.
            sendMessage(null, "正在上传，请稍后", null, MessageHandler.WHAT_TOAST);
        }
    }

    private class PhotoGridAdapter extends CommonAdapter {

        public PhotoGridAdapter(Context context, List<?> datum, int itemViewRes) {
            super(context, datum, itemViewRes);
        }

        @Override
        public int getCount() {
            // When the list reaches 6 entries (five photos and the null placeholder), only 5 cells
            // are reported, which hides the add tile and caps photos at five.
            return super.getCount() == 6 ? 5 : super.getCount();
        }

        @Override
        public void convert(Object data, Holder holder, final int position) {
            final DelImageView imageView = (DelImageView) holder.getContentView();
            Compatible.compatSize(imageView, 172);
            // This is the add tile: it has no delete button and uses a local drawable instead of
            // the null data.
            if (position == getCount() - 1 && getDatum().size() < 6) {
                imageView.setDelViewVisibility(View.GONE);
                holder.setImageViewByAddress(R.drawable.icon_add_img, imageView.getImageView(), UltimateImageLoaderHelper.LoadType.DRAWABLE, null);
            } else {
                imageView.setDelViewVisibility(View.VISIBLE);
                // Photos are loaded as HTTP addresses, which are the URLs returned by the upload.
                holder.setImageViewByAddress(data, imageView.getImageView(), UltimateImageLoaderHelper.LoadType.HTTP, null);
            }
            imageView.setOnDelClickListener(new DelImageView.OnDelClickListener() {
                @Override
                public void onDelClick(ImageView delView) {
                    // Removes the entry at the position captured when this cell was bound.
                    itemRemove(position);
                }
            });
        }
    }
}
