/*
 * Builds a form for publishing or editing a listing. The s_type argument "1" selects a second-hand
 * item with photos, and any other value selects a wanted item with a price range; an s_data JSON
 * argument switches to editing an existing issue. Photos live in photoList, which ends with a null
 * placeholder drawn as the add-picture cell. In create mode picked photos stay local paths and go
 * out as multipart files with the publish request; in edit mode each new photo is uploaded at once
 * as request type 3, and only the returned URLs are kept and later sent as a JSON array.
 */
package com.solmeza.ztx.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.imageview.DelImageView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.ProgressPopupWindow;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PublishMessageFragment extends UltimateNetFrag implements View.OnClickListener, AdapterView.OnItemClickListener, IOSListDialog.OnIOSItemClickListener {
    /**
     * Photo entries followed by one null placeholder, so every count below subtracts 1 for it.
     * Entries are local file paths when creating and server URLs when editing.
     */
    protected List<String> photoList;
    private ImageGridAdapter imageAdapter;
    private String photoPath;
    private EditText titleEdit;
    private EditText describeEdit;
    private EditText nicknameEdit;
    private EditText phoneEdit;
    private EditText areaEdit;
    /**
     * The i_id of the issue being edited, read from s_data; the create request does not send it.
     */
    private String issueId;

    @Override
    public void onConnComplete(String s, int type, Object... o) {
        // Type 3 is the edit-mode image upload: the reply's file array goes just before the
        // placeholder, so the add cell stays last. Any other type is the add or update request
        // finishing, which shows a toast and sets RESULT_OK for the caller.
        if (type == 3) {
            photoList.addAll(photoList.size() - 1, JsonFormat.formatArray(JsonFormat.formatJson(s, "file").get("file")));
            imageAdapter.notifyDataSetChanged();
        } else {
            sendMessage(null, "发布成功", null, MessageHandler.WHAT_TOAST);
            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public boolean isShowWindow(int i) {
        // Every request shows the progress window; onProgressPopupShow changes its message for
        // uploads.
        return true;
    }

    @Override
    public int setContentView() {
        return R.layout.lay_post_message;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle bundle) {
        GridView gv = (GridView) findViewById(R.id.gv);
        photoList = new ArrayList<>();
        // the trailing null entry is the "add picture" cell
        photoList.add(null);
        gv.setOnItemClickListener(this);
        imageAdapter = new ImageGridAdapter(getActivity(), photoList, R.layout.lay_simple_del_imageview);
        gv.setAdapter(imageAdapter);
        // Both listing kinds share one layout: type "1" shows the photo grid and hides et_money
        // and tv_1, and any other type hides the grid and shows those two views.
        if (getArguments().getString("s_type").equals("1")) {
            setFlexTitle("二手物品");
            setViewVisible(R.id.gv, View.VISIBLE);
            setViewVisible(R.id.et_money, View.GONE);
            setViewVisible(R.id.tv_1, View.GONE);
            setText(R.id.tv_mo_ney, "想卖多少");
            setTextHint(R.id.et_title, "一句话描述下宝贝吧");
            setTextHint(R.id.et_describe, "补充下宝贝的来历,成色,两点吧!  (500字以内)");
            if (getArguments().getString("s_data") != null) {
                Map map = JsonFormat.formatJson(getArguments().getString("s_data"), "id", "type", "title", "imageurl", "photo", "info", "low_price", "price", "head", "name", "sex", "location", "i_id", "update_time", "zone_id", "uid", "see_count", "mobile");
                // The issue id is kept for the update request in onClick.
                issueId = map.get("i_id").toString();
                setText(R.id.et_title, map.get("title"));
                setText(R.id.et_describe, map.get("info"));
                setText(R.id.et_price, map.get("price"));
                setText(R.id.et_nickname, map.get("name"));
                setText(R.id.et_phone_num, map.get("mobile"));
                setText(R.id.et_area, map.get("location"));
                ((RadioGroup) findViewById(R.id.rg_sex)).check(map.get("sex").equals("1") ? R.id.rb_sir : R.id.rb_lady);
                // The existing photo URLs go in front of the placeholder, so the grid shows them
                // before the add cell.
                List<String> list = JsonFormat.formatArray(map.get("photo"));
                photoList.addAll(photoList.size() - 1, list);
                imageAdapter.notifyDataSetChanged();
            }
        } else {
            setFlexTitle("物品求购");
            setViewVisible(R.id.gv, View.GONE);
            setViewVisible(R.id.et_money, View.VISIBLE);
            setViewVisible(R.id.tv_1, View.VISIBLE);
            setText(R.id.tv_mo_ney, "价格范围");
            setTextHint(R.id.et_title, "描述下你想购买的宝贝吧");
            setTextHint(R.id.et_describe, "补充下你想购买宝贝的详情信息吧!  (500字以内)");
            if (getArguments().getString("s_data") != null) {
                Map map = JsonFormat.formatJson(getArguments().getString("s_data"), "id", "type", "title", "imageurl", "photo", "info", "low_price", "price", "head", "name", "sex", "location", "i_id", "update_time", "zone_id", "uid", "see_count", "mobile");
                issueId = map.get("i_id").toString();
                setText(R.id.et_title, map.get("title"));
                setText(R.id.et_describe, map.get("info"));
                // Only the wanted kind fills the low price field, since the second-hand kind hides
                // it.
                setText(R.id.et_money, map.get("low_price"));
                setText(R.id.et_price, map.get("price"));
                setText(R.id.et_nickname, map.get("name"));
                setText(R.id.et_phone_num, map.get("mobile"));
                setText(R.id.et_area, map.get("location"));
                ((RadioGroup) findViewById(R.id.rg_sex)).check(map.get("sex").equals("1") ? R.id.rb_sir : R.id.rb_lady);
            }
        }
        setOnFlexibleClickListener();
        compatTextSize(new int[]{R.id.et_title, R.id.et_describe, R.id.et_money, R.id.et_nickname, R.id.et_phone_num, R.id.rb_sir, R.id.rb_lady});
        setOnClick(this, new int[]{R.id.tv_release});
        mCompatible.compatHeight(new int[]{R.id.lin_title, R.id.lin_money, R.id.lin_name, R.id.lin_phone_num, R.id.lin_area}, 150);
        titleEdit = (EditText) findViewById(R.id.et_title);
        describeEdit = (EditText) findViewById(R.id.et_describe);
        nicknameEdit = (EditText) findViewById(R.id.et_nickname);
        phoneEdit = (EditText) findViewById(R.id.et_phone_num);
        areaEdit = (EditText) findViewById(R.id.et_area);
    }

    @Override
    public void onClick(View view) {
        if (getArguments().getString("s_type").equals("1")) {
            // getCount includes the placeholder, so below 3 means fewer than two real photos; with
            // two photos the count is 3 and publishing goes on. The wanted kind has no grid and
            // skips this check.
            if (imageAdapter.getCount() < 3) {
                sendMessage(null, "请选择至少两张图片!", null, MessageHandler.WHAT_TOAST);
                return;
            }
        }
        // The price and low price fields are not in this check and are sent as typed, even when
        // empty.
        if (isEmpty(titleEdit.getText()) ||
                isEmpty(describeEdit.getText()) ||
                isEmpty(nicknameEdit.getText()) ||
                isEmpty(phoneEdit.getText()) ||
                isEmpty(areaEdit.getText())) {
            sendMessage(null, "请完善信息!", null, MessageHandler.WHAT_TOAST);
        } else {
            // No s_data means a new listing, sent with its photo files to the add endpoint.
            if (getArguments().getString("s_data") == null) {
                List imageList = imageAdapter.getDatum();
                // Both arrays are sized to the list minus the placeholder: two photos plus the
                // placeholder give length 2, and the loop stops before the null entry. Every part
                // is named file[].
                RequestFileParams.FileParams[] fileParam = new RequestFileParams.FileParams[imageList.size() - 1];
                String[] files = new String[imageList.size() - 1];
                for (int i = 0; i < imageList.size() - 1; i++) {
                    fileParam[i] = new RequestFileParams.FileParams((String) imageList.get(i), RequestFileParams.DEFAULT_SIZE_KBS);
                    files[i] = "file[]";
                }
                // type maps s_type "1" to "1" and anything else to "2"; low_price is blank for the
                // second-hand kind, and sex is the tag of the checked radio button.
                openUrl(AppConfig.ServerUrl.baseUrl + "/service/Secondhands/add", new RequestParams(new String[]{"sess_id", "location", "type", "title", "info", "low_price", "price", "name", "sex", "mobile"},
                        new String[]{getSessId(), getTextViewText(R.id.et_area), getArguments().getString("s_type").equals("1") ? "1" : "2", getTextViewText(R.id.et_title), getTextViewText(R.id.et_describe),
                                getArguments().getString("s_type").equals("1") ? "" : getTextViewText(R.id.et_money), getTextViewText(R.id.et_price), getTextViewText(R.id.et_nickname),
                                (String) getViewTag(((RadioGroup) findViewById(R.id.rg_sex)).getCheckedRadioButtonId()), getTextViewText(R.id.et_phone_num)}), new RequestFileParams(files, fileParam), 1);
            } else {
                // Editing sends issue_type "2" with the issue id, and photo as a JSON array of the
                // URLs in photoList without the placeholder, so no files travel with this request.
                openUrl(AppConfig.ServerUrl.baseUrl + "/user/issue/update", new RequestParams(new String[]{"sess_id", "i_id", "issue_type", "location", "type", "title", "info", "low_price", "price", "name", "sex", "mobile", "photo"},
                        new String[]{getSessId(), issueId, "2", getTextViewText(R.id.et_area), getArguments().getString("s_type").equals("1") ? "1" : "2", getTextViewText(R.id.et_title), getTextViewText(R.id.et_describe),
                                getArguments().getString("s_type").equals("1") ? "" : getTextViewText(R.id.et_money), getTextViewText(R.id.et_price), getTextViewText(R.id.et_nickname),
                                (String) getViewTag(((RadioGroup) findViewById(R.id.rg_sex)).getCheckedRadioButtonId()), getTextViewText(R.id.et_phone_num), String.valueOf(JsonFormat.decodeJsonArray(photoList.subList(0, photoList.size() - 1).toArray()))}), 1);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case UltimateService.TAKE_PICTURE:
                    // In edit mode the new picture is uploaded at once and joins the grid only
                    // when onConnComplete gets its URL; in create mode the local path goes to the
                    // front of the list.
                    if (getArguments().getString("s_data") != null) {
                        List<String> list = new ArrayList<>();
                        list.add(photoPath);
                        uploadImages(list);
                    } else {
                        imageAdapter.addDatum(0, photoPath);
                    }
                    break;
                case PhotoAlbumActivity.REQUEST_CODE:
                    if (getArguments().getString("s_data") != null) {
                        uploadImages(data.getStringArrayListExtra("pickImage"));
                    } else {
                        // Each picked path is inserted at index 0 in turn, so the last one picked
                        // ends up first.
                        for (String p : data.getStringArrayListExtra("pickImage")) {
                            imageAdapter.addDatum(0, p);
                        }
                    }
                    break;
            }
        }
    }

    private class ImageGridAdapter extends CommonAdapter {

        public ImageGridAdapter(Context context, List data, int itemViewRes) {
            super(context, data, itemViewRes);
        }

        @Override
        public void convert(Object o, Holder holder, final int position) {
            Compatible.compatSize(holder.getContentView(), 250);
            DelImageView delImageView = (DelImageView) holder.getContentView();
            // The last position is the placeholder: its delete badge is hidden and the add-picture
            // drawable is shown instead of a photo.
            if (photoList.size() - 1 == position) {
                delImageView.setDelViewVisibility(View.GONE);
                UltimateImageLoaderHelper.loadImageByNormalOption(R.drawable.icon_add_pic, delImageView.getImageView(), UltimateImageLoaderHelper.LoadType.DRAWABLE);
            } else {
                delImageView.setDelViewVisibility(View.VISIBLE);
                // Photos load from storage unless both s_type and s_data are present, which is the
                // edit case where entries are server URLs.
                if (getArguments().getString("s_type") == null || getArguments().getString("s_data") == null) {
                    UltimateImageLoaderHelper.loadImageByNormalOption(o, delImageView.getImageView(), UltimateImageLoaderHelper.LoadType.STORAGE);
                } else {
                    UltimateImageLoaderHelper.loadImageByNormalOption(o, delImageView.getImageView(), UltimateImageLoaderHelper.LoadType.HTTP);
                }
            }
            // The listener captures this bind's position; notifyDataSetChanged then rebinds every
            // cell, so the remaining cells pick up their shifted positions.
            delImageView.setOnDelClickListener(new DelImageView.OnDelClickListener() {
                @Override
                public void onDelClick(ImageView view) {
                    photoList.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onProgressPopupShow(ProgressPopupWindow progressPopupWindow, int i) {
        // Only the upload request, type 3, gets its own message; other requests keep the window's
        // default text.
        if (i == 3) {
            progressPopupWindow.setMessage("正在上传,请稍后!");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last cell is the placeholder: it opens the take or choose dialog unless six photos
        // are already there, counting getCount minus the placeholder.
        if (position == parent.getCount() - 1) {
            if (imageAdapter.getCount() - 1 >= 6) {
                sendMessage(null, getString(R.string.text_f_max_images, 6), null, MessageHandler.WHAT_TOAST);
            } else {
                showDialog(1, new IOSListDialog(getActivity()).addListItem(getString(R.string.text_take_photo), 0).addListItem(getString(R.string.text_choose_photo), 0).setOnIOSItemClickListener(this));
            }
        } else {
            // Any other cell opens the image viewer at that position.
            List datum = ((CommonAdapter) parent.getAdapter()).getDatum();
            List list = new ArrayList();
            // The viewer list leaves out the placeholder, so position still points at the same
            // image.
            for (int a = 0; a < datum.size() - 1; a++) {
                list.add(datum.get(a));
            }
            // The viewer gets the load type as a LoadType ordinal: storage paths when creating,
            // URLs when editing.
            startActivity(DisplayImageActivity.class, new String[]{"c_data", "s_data_type", "i_load_type", "i_position"},
                    new Object[]{list, "data_list", (getArguments().getString("s_data") == null ? UltimateImageLoaderHelper.LoadType.STORAGE : UltimateImageLoaderHelper.LoadType.HTTP).ordinal(), position}, false);
        }
    }

    @Override
    public void onIOSItemClick(IOSListDialog.IOSListItem iosListItem, TextView textView, int i, Object o) {
        // When checkSDCard fails, neither choice does anything.
        if (ExternalFileHelper.checkSDCard()) {
            switch (i) {
                case 0:
                    // The path is kept in photoPath because onActivityResult needs it for
                    // TAKE_PICTURE; the file name comes from the current time in milliseconds.
                    photoPath = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png", true);
                    UltimateService.takePictureOnFragment(this, photoPath);
                    break;
                case 1: {
                    Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                    // Limits the album pick to the free slots: with two photos the count is 3, so
                    // 6 - (3 - 1) = 4 more may be chosen.
                    intent.putExtra("i_max_select", 6 - (imageAdapter.getCount() - 1));
                    startActivityForResult(intent, PhotoAlbumActivity.REQUEST_CODE);
                }
                break;
            }
        }
    }

    /**
     * Uploads the given local images right away with the session id, using two parallel arrays
     * with one file[] name per file. The reply comes back as type 3 in onConnComplete, which adds
     * the returned URLs to the grid.
     */
    private void uploadImages(List<String> imageList) {
        String[] string = new String[imageList.size()];
        RequestFileParams.FileParams[] fileParams = new RequestFileParams.FileParams[imageList.size()];
        for (int i = 0; i < string.length; i++) {
            string[i] = "file[]";
        }
        for (int i = 0; i < fileParams.length; i++) {
            fileParams[i] = new RequestFileParams.FileParams(imageList.get(i), RequestFileParams.DEFAULT_SIZE_KBS);
        }
        openUrl(AppConfig.ServerUrl.baseUrl + "/user/issue/upload_image", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), new RequestFileParams(string, fileParams), 3);
        // The toast is sent after openUrl has started the request and shows alongside the progress
        // window.
        sendMessage(null, "正在上传图片,请稍后!", null, MessageHandler.WHAT_TOAST);
    }
}
