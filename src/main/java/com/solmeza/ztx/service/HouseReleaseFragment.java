/*
 * Runs a form that either publishes a new house listing or edits an existing one, and picks the
 * mode from the fragment arguments. A non-null s_rent_type means a new listing. Its photos stay as
 * local paths and are sent as files with the form to the add endpoint. Otherwise, when s is "1",
 * the listing is loaded with request tag 9 and its data fills the form. Each photo added
 * afterwards is uploaded at once with tag 3, so the list holds server URLs that are posted back as
 * a JSON array. photoList is shared by the grid adapter and every handler, and it keeps a trailing
 * null entry that draws the add button.
 */
package com.solmeza.ztx.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.bellebex.ultimatefram.util.Relevance;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.imageview.DelImageView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.ProgressPopupWindow;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HouseReleaseFragment extends UltimateNetFrag implements View.OnClickListener , AdapterView.OnItemClickListener, IOSListDialog.OnIOSItemClickListener {
    /**
     * Grid adapter built over photoList; the grid shows its last cell as the add button rather
     * than as a photo.
     */
    private PhotoGridAdapter photoAdapter;

    @Override
    public int setContentView() {
        return R.layout.lay_house_apply_release;
    }

    @Override
    public void initView() {

    }

    /**
     * Path the camera is told to write to. It has to outlive the camera round trip so that
     * onActivityResult can add or upload the file.
     */
    private String capturedPhotoPath;
    /**
     * houseType and houseId are filled only from the detail response (tag 9) and are sent back in
     * the update request.
     */
    private String houseType;
    private String houseId;
    /**
     * Photo paths (new listing) or server URLs (edit), followed by one null entry for the add
     * cell.
     */
    protected List<String> photoList;


    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnFlexibleClickListener();
        setOnClick(this, R.id.tv_release, R.id.lin_decorate);
        compatTextSize(R.id.et_area, R.id.et_name, R.id.et_room, R.id.et_hall, R.id.et_rest, R.id.et_no_tier, R.id.et_all_tier, R.id.et_square, R.id.et_money, R.id.et_describe, R.id.et_nickname, R.id.et_phone_num, R.id.rb_sir, R.id.rb_lady);
        GridView gv = (GridView) findViewById(R.id.gv);
        photoList = new ArrayList<String>();
        // This null entry is the add cell. Every count below subtracts 1 for it, so two photos
        // give size 3 and two uploads.
        photoList.add(null);
        gv.setOnItemClickListener(HouseReleaseFragment.this);
        gv.setAdapter(photoAdapter = new PhotoGridAdapter(getActivity(), photoList, R.layout.lay_simple_del_imageview));
        // Each number in the int array pairs with the text view at the same index, so both arrays
        // must keep the same length and order.
        Relevance.relevanceView(new TextView[]{((TextView) findViewById(R.id.et_name)), ((TextView) findViewById(R.id.et_area)), ((TextView) findViewById(R.id.et_room)), ((TextView) findViewById(R.id.et_hall)), ((TextView) findViewById(R.id.et_no_tier)), ((TextView) findViewById(R.id.et_all_tier)), ((TextView) findViewById(R.id.tv_decorate)), ((TextView) findViewById(R.id.et_square)), ((TextView) findViewById(R.id.et_money)), ((TextView) findViewById(R.id.et_describe)), ((TextView) findViewById(R.id.et_nickname)), ((TextView) findViewById(R.id.et_phone_num))}, new int[]{2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 11}, findViewById(R.id.tv_release));
        String s_rent_type = getArguments().getString("s_rent_type");
        // Type "3" relabels the form for a sale, with the price shown in 万 instead of a monthly
        // rent.
        if (s_rent_type != null && s_rent_type.equals("3")) {
            setText(R.id.tv_name, "楼房名称");
            setTextHint(R.id.et_name, "请输入楼房名称");
            setText(R.id.tv_rent, "售        价");
            setTextHint(R.id.et_money, "请输入楼房售价");
            setText(R.id.tv_money_unit, "万");
            setFlexTitle("发布房源");
        } else {
            // Edit mode loads the existing listing with tag 9; onConnComplete then fills the form
            // from the response.
            if (s_rent_type == null && getArguments().getString("s").equals("1")) {
                setFlexTitle("编辑房源");
                openUrl(AppConfig.ServerUrl.baseUrl + "/user/issue/issueDetail", new RequestParams(new String[]{"sess_id", "id", "issue_type"}, new String[]{getSessId(), getArguments().getString("s_id"), getArguments().getString("s_issue_type")}), 9);
            } else
                setFlexTitle("发布出租");
        }
    }

    @Override
    public void onConnComplete(String result, int tag, Object[] headers) {
        if (tag == 9) {
            // Field lists passed to JsonFormat name the keys to read from the response; the edit
            // form below depends on apartment, floors, photo, i_id and type.
            Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"rentalid", "userid", "userid", "landlord", "sex", "head", "mobile", "title", "photo", "place_info", "apartment", "rent", "area", "description", "decoration", "floors", "invalid", "create_time", "i_id", "type"});
            Map<String, Object> apartment = JsonFormat.formatJson(map.get("apartment"), new String[]{"bathroom", "hall", "room"});
            houseId = map.get("i_id").toString();
            houseType = map.get("type").toString();
            setText(R.id.et_room, apartment.get("room"));
            setText(R.id.et_hall, apartment.get("hall"));
            setText(R.id.et_rest, apartment.get("bathroom"));
            setText(R.id.et_name, map.get("title"));
            setText(R.id.et_area, map.get("place_info"));
            // Floors are stored as "current/total", so "5/18" fills 5 and 18. This matches the
            // join on submit, since File.separator is "/" on Android.
            String[] floors = map.get("floors").toString().split("/");
            setText(R.id.et_no_tier, floors[0]);
            setText(R.id.et_all_tier, floors[1]);
            setText(R.id.tv_decorate, map.get("decoration"));
            setText(R.id.et_square, map.get("area"));
            setText(R.id.et_money, map.get("rent"));
            setText(R.id.et_describe, map.get("description"));
            setText(R.id.et_nickname, map.get("landlord"));
            setText(R.id.et_phone_num, map.get("mobile"));
            ((RadioGroup) findViewById(R.id.rg_sex)).check(map.get("sex").equals("1") ? R.id.rb_sir : R.id.rb_lady);
            List<String> photoUrls = JsonFormat.formatArray(map.get("photo"));
            // The URLs are inserted before the trailing null, so [null] plus u1, u2 becomes [u1,
            // u2, null] and the add cell stays last.
            photoList.addAll(photoList.size() - 1, photoUrls);
            photoAdapter.notifyDataSetChanged();
        } else if (tag == 3) {
            Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"file"});
            List<String> photoUrls = JsonFormat.formatArray(map.get("file"));
            // URLs returned by the tag 3 upload are inserted before the add cell in the same way.
            photoList.addAll(photoList.size() - 1, photoUrls);
            photoAdapter.notifyDataSetChanged();
        } else if (tag == 1) {
            sendMessage(null, "编辑成功！", null, MessageHandler.WHAT_TOAST);
            setResult(Activity.RESULT_OK);
        } else {
            sendMessage(null, getString(R.string.text_release_success), null, MessageHandler.WHAT_TOAST);
            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_release:
                // New listing: the form and the local image files go in one multipart request.
                if (getArguments().getString("s_rent_type") != null) {
                    List<String> photos = photoAdapter.getDatum();
                    // Arrays are sized size-1 to leave out the trailing add cell. Every key is
                    // "photo[]", so the files arrive as one array.
                    RequestFileParams.FileParams[] params = new RequestFileParams.FileParams[photos.size() - 1];
                    String[] keys = new String[photos.size() - 1];
                    for (int i = 0; i < photos.size() - 1; i++) {
                        params[i] = new RequestFileParams.FileParams(photos.get(i), RequestFileParams.DEFAULT_SIZE_KBS);
                        keys[i] = "photo[]";
                    }
                    // In this branch, type is s_rent_type and id and issue_type resolve to empty
                    // strings. sex is the tag of the checked radio button.
                    openUrl(AppConfig.ServerUrl.baseUrl + "/service/rentalhouse/add", new RequestParams(new String[]{"sess_id", "title", "place_info", "room", "hall", "bathroom", "rent", "type", "area", "description", "decoration", "floors", "landlord", "mobile", "sex", "id", "issue_type"}, new String[]{getSessId(), getTextViewText(R.id.et_name), getTextViewText(R.id.et_area), getTextViewText(R.id.et_room, "0"), getTextViewText(R.id.et_hall, "0"), getTextViewText(R.id.et_rest, "0"), getTextViewText(R.id.et_money), getArguments().getString("s_rent_type") != null ? getArguments().getString("s_rent_type") : houseType, getTextViewText(R.id.et_square), getTextViewText(R.id.et_describe), getTextViewText(R.id.tv_decorate), getTextViewText(R.id.et_no_tier) + File.separator + getTextViewText(R.id.et_all_tier), getTextViewText(R.id.et_nickname), getTextViewText(R.id.et_phone_num), (String) getViewTag(((RadioGroup) findViewById(R.id.rg_sex)).getCheckedRadioButtonId()), getArguments().getString("s_rent_type") != null ? "" : houseId, getArguments().getString("s_rent_type") != null ? "" : getArguments().getString("s_issue_type")}), new RequestFileParams(keys, params));
                } else {
                    // Update: the photos are already uploaded, so their URLs (add cell excluded)
                    // go as a JSON array in "photo". houseId is sent as i_id.
                    openUrl(AppConfig.ServerUrl.baseUrl + "/user/issue/update", new RequestParams(new String[]{"sess_id", "title", "place_info", "room", "hall", "bathroom", "rent", "type", "area", "description", "decoration", "floors", "landlord", "mobile", "sex", "i_id", "issue_type", "photo"}, new String[]{getSessId(), getTextViewText(R.id.et_name), getTextViewText(R.id.et_area), getTextViewText(R.id.et_room, "0"), getTextViewText(R.id.et_hall, "0"), getTextViewText(R.id.et_rest, "0"), getTextViewText(R.id.et_money), houseType, getTextViewText(R.id.et_square), getTextViewText(R.id.et_describe), getTextViewText(R.id.tv_decorate), getTextViewText(R.id.et_no_tier) + File.separator + getTextViewText(R.id.et_all_tier), getTextViewText(R.id.et_nickname), getTextViewText(R.id.et_phone_num), (String) getViewTag(((RadioGroup) findViewById(R.id.rg_sex)).getCheckedRadioButtonId()), houseId, "1", String.valueOf(JsonFormat.decodeJsonArray(photoList.subList(0, photoList.size() - 1).toArray()))}), 1);
                }
                break;
            case R.id.lin_decorate:
                // onCreateDialog answers this request with the decoration-level list.
                showDialog(2);
                break;
            default:
                // Any other clicked view offers take photo or choose photo, in that order;
                // onIOSItemClick relies on this order.
                showDialog(1, new IOSListDialog(getActivity()).addListItem(getString(R.string.text_take_photo), 0).addListItem(getString(R.string.text_choose_photo), 0).setOnIOSItemClickListener(this));
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object data) {
        // The dialog id is ignored, and the decoration list is always built. The "decorate" tag
        // lets onIOSItemClick tell its items from those of the photo dialog, which sets no tag.
        String[] array = getResources().getStringArray(R.array.text_array_decorate_degree);
        IOSListDialog dialog = new IOSListDialog(getActivity());
        dialog.setTag("decorate");
        for (String anArray : array) {
            dialog.addListItem(anArray, 0);
        }
        dialog.setOnIOSItemClickListener(this);
        return dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == parent.getCount() - 1) {   //点击addView
            // The count minus the add cell gives the number of photos, capped at 9.
            if (photoAdapter.getCount() - 1 >= 9) {
                sendMessage(null, getString(R.string.text_f_max_images, 9), null, MessageHandler.WHAT_TOAST);
            } else {
                showDialog(1, new IOSListDialog(getActivity()).addListItem(getString(R.string.text_take_photo), 0).addListItem(getString(R.string.text_choose_photo), 0).setOnIOSItemClickListener(this));
            }
        } else {
            // The preview gets the list without the add cell. Positions still match because the
            // add cell is last. Local paths load from storage and server URLs load over HTTP.
            List<String> datum = ((CommonAdapter<String>) parent.getAdapter()).getDatum();
            List<String> sublist = new ArrayList<String>();
            for (int x = 0; x < datum.size() - 1; x++)
                sublist.add(datum.get(x));
            startActivity(DisplayImageActivity.class, new String[]{"c_data", "s_data_type", "i_load_type", "i_position"}, new Object[]{sublist, "data_list", (getArguments().getString("s_rent_type") != null ? UltimateImageLoaderHelper.LoadType.STORAGE : UltimateImageLoaderHelper.LoadType.HTTP).ordinal(), position}, false);
        }
    }

    @Override
    public boolean isShowWindow(int type) {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed camera and album results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case UltimateService.TAKE_PICTURE:
                    if (getArguments().getString("s_rent_type") != null) {
                        // The TAKE_PICTURE case reads capturedPhotoPath, which is assigned only when
                        // the camera option is chosen.
                        photoAdapter.addDatum(0, capturedPhotoPath);
                    } else {
                        // Edit mode uploads the single captured photo at once; the tag 3 response
                        // adds its URL.
                        List<String> list = new ArrayList<String>();
                        list.add(capturedPhotoPath);
                        uploadImages(list);
                    }
                    break;
                case PhotoAlbumActivity.REQUEST_CODE:
                    if (getArguments().getString("s_rent_type") != null) {
                        // Each path is inserted at index 0, so picks a, b end up as [b, a, …,
                        // null], still ahead of the add cell.
                        for (String path : data.getStringArrayListExtra("pickImage")) {
                            photoAdapter.addDatum(0, path);
                        }
                    } else {
                        uploadImages(data.getStringArrayListExtra("pickImage"));
                    }
                    break;
            }
        }
    }

    private void uploadImages(List<String> list) {
        // keys and files are parallel arrays, one "file[]" entry per local path. The response
        // arrives as tag 3.
        String[] keys = new String[list.size()];
        RequestFileParams.FileParams[] files = new RequestFileParams.FileParams[list.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = "file[]";
        }
        for (int i = 0; i < keys.length; i++) {
            files[i] = new RequestFileParams.FileParams(list.get(i), RequestFileParams.DEFAULT_SIZE_KBS);
        }
        openUrl(AppConfig.ServerUrl.baseUrl + "/user/issue/upload_image", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), new RequestFileParams(keys, files), 3);
        sendMessage(null, "正在上传图片,请稍后!", null, MessageHandler.WHAT_TOAST);
    }

    @Override
    public void onProgressPopupShow(ProgressPopupWindow popup, int requestCode) {
        // Only the image upload request gets its own progress message.
        if (requestCode == 3) {
            popup.setMessage("正在上传,请稍后!");
        }
    }

    @Override
    public void onIOSItemClick(IOSListDialog.IOSListItem item, TextView textView, int position, Object tag) {
        if (tag != null && tag.equals("decorate")) {
            // A decoration choice copies the chosen item's text into tv_decorate.
            setText(R.id.tv_decorate, textView.getText());
        } else {
            // If the SD card check fails, neither the camera nor the album opens.
            if (!ExternalFileHelper.checkSDCard())
                return;
            switch (position) {   //position的顺序和set进去的顺序相对应
                case 0:
                    // The timestamp-named .png path is stored before the camera starts, so
                    // onActivityResult can read it later.
                    UltimateService.takePictureOnFragment(HouseReleaseFragment.this, capturedPhotoPath = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png", true));
                    break;
                case 1:
                    Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                    // The album may select only what is left of the 9-photo cap: with 3 photos, 6
                    // more.
                    intent.putExtra("i_max_select", 9 - (photoAdapter.getCount() - 1));
                    this.startActivityForResult(intent, PhotoAlbumActivity.REQUEST_CODE);
                    break;
            }
        }
    }

    /**
     * Draws each photo as a deletable image cell. The last position is drawn as the add button.
     */
    private class PhotoGridAdapter extends CommonAdapter<String> {
        public PhotoGridAdapter(Context context, List<String> datum, int itemLayoutResId) {
            super(context, datum, itemLayoutResId);
        }

        @Override
        public void convert(final String item, Holder holder, final int position) {
            // Each cell is scaled from a base size of 250.
            Compatible.compatSize(holder.getContentView(), 250);
            DelImageView contentView = (DelImageView) holder.getContentView();
            // The last position is the add cell, so its delete badge is hidden and a fixed
            // drawable is shown.
            if (photoList.size() - 1 == position) {
                contentView.setDelViewVisibility(View.GONE);
                holder.setImageViewByAddress(R.drawable.icon_add_pic, contentView.getImageView(), UltimateImageLoaderHelper.LoadType.DRAWABLE, null);
            } else {
                contentView.setDelViewVisibility(View.VISIBLE);
                // New listings hold local file paths and edits hold server URLs, so the load
                // source follows the mode.
                if (getArguments().getString("s_rent_type") != null) {
                    holder.setImageViewByAddress(item, contentView.getImageView(), UltimateImageLoaderHelper.LoadType.STORAGE, null);
                } else {
                    holder.setImageViewByAddress(item, contentView.getImageView(), UltimateImageLoaderHelper.LoadType.HTTP, null);
                }
            }
            contentView.setOnDelClickListener(new DelImageView.OnDelClickListener() {
                @Override
                public void onDelClick(ImageView delImg) {
                    // Removes the entry at the position bound to this cell and refreshes the grid
                    // so later cells rebind with their new positions.
                    photoList.remove(position);
                    notifyDataSetChanged();
                }
            });

        }
    }

}
