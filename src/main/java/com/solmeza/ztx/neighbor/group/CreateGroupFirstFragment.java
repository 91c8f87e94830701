/*
 * Collects a group name, an introduction and a portrait image, then creates the group on the
 * server and hands over to CreateGroupSecondFragment. The add button opens a two-item dialog; the
 * camera item first stores a new file path in cameraPath, and onActivityResult later copies either
 * that path or the album's first pick into portraitPath and previews it. The next button posts the
 * name, the introduction and the portrait file to the makeGroup endpoint. onConnComplete then
 * forwards the photo path, the name and the returned groupid to the next step.
 */
package com.solmeza.ztx.neighbor.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestFileParams.FileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.Relevance;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper.LoadType;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog.IOSListItem;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.Map;

@SuppressWarnings("deprecation")
public class CreateGroupFirstFragment extends UltimateNetFrag implements View.OnClickListener,
		IOSListDialog.OnIOSItemClickListener {

	private EditText nameEdit;
	private EditText introduceEdit;

	/**
	 * Local file path of the chosen portrait. It stays null until a camera or album result
	 * arrives, and the next button sends no request while it is null.
	 */
	private String portraitPath;
	/**
	 * Target file for the camera. It is set just before the camera starts so that onActivityResult
	 * can pick it up.
	 */
	private String cameraPath;
	private ImageView portraitView;

	@Override
	public int setContentView() {
		return R.layout.lay_create_group_first;
	}

	@Override
	public void initView() {
		nameEdit = (EditText) findViewById(R.id.et_name);
		introduceEdit = (EditText) findViewById(R.id.et_introduce);
		portraitView = (ImageView) findViewById(R.id.iv_portrait);
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		setOnFlexibleClickListener();
		setFlexTitle(R.string.text_enter_group_name);

		compatTextSize(new TextView[] { introduceEdit, nameEdit });
		Compatible.compatHeight(new View[] { nameEdit, introduceEdit }, new int[] { 146, 350 });
		mCompatible.compatSize(new int[] { R.id.iv_portrait, R.id.iv_add }, new int[] { 250, 250 });
		mCompatible.compatHeight(new int[] { R.id.tv_next }, new int[] { 130 });

		setOnClick(this, new int[] { R.id.tv_next, R.id.iv_add });
		Relevance.relevanceView(new TextView[] { (TextView) findViewById(R.id.et_name),
				(TextView) findViewById(R.id.et_introduce), }, new int[] { 2, 1 },
				findViewById(R.id.tv_next));
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onConnComplete(String result, int resultCode, Object[] flag) {
		// Only the groupid key is read from the reply. The name is read again from the edit field
		// at this point, so it is whatever the field holds when the reply arrives.
		Map resultMap = JsonFormat.formatJson(result, new String[] { "groupid" });
		replaceFragment(new CreateGroupSecondFragment()
				.setArgument(new String[] { "s_photo", "s_group_name", "s_group_id" },
						new Object[] { portraitPath, nameEdit.getText().toString(),
								resultMap.get("groupid") }), true);
	}

	@Override
	public boolean isShowWindow(int what) {
		// Returns true for every request.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add:
			showDialog(
					1,
					new IOSListDialog(getActivity())
							.addListItem(getString(R.string.text_take_photo), 0)
							.addListItem(getString(R.string.text_choose_photo), 0)
							.setOnIOSItemClickListener(this));
			break;

		case R.id.tv_next:
			// Without a portrait, only a toast is shown and nothing is sent.
			if (portraitPath == null) {
				sendMessage(null, getString(R.string.text_please_add_a_portrait), null, MessageHandler.WHAT_TOAST);
				return;
			}

			// The texts go as form fields and the portrait as a file part named "file"; the reply
			// comes back through onConnComplete.
			openUrl(AppConfig.ServerUrl.baseUrl + "/sns/hxgroupTwo/makeGroup", new RequestParams(new String[] {
					"sess_id", "group_name", "describe" }, new String[] { getSessId(),
					nameEdit.getText().toString(), introduceEdit.getText().toString() }),
					new RequestFileParams(new String[] { "file" },
							new FileParams[] { new FileParams(portraitPath, RequestFileParams.DEFAULT_SIZE_KBS) }));
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled or failed result leaves portraitPath and the preview unchanged.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PhotoAlbumActivity.REQUEST_CODE:
			// Album results arrive with PhotoAlbumActivity.REQUEST_CODE. A camera result takes
			// the path that was set before the camera opened.
			portraitPath = intent.getStringArrayListExtra("pickImage").get(0);
			break;
		default:
			// Any other request code with RESULT_OK is taken as the camera result, so the path
			// chosen in onIOSItemClick becomes the portrait.
			portraitPath = cameraPath;
		}
		setViewVisible(new int[] { R.id.iv_portrait }, new int[] { 0 });
		// Loads the preview from local storage, since both sources yield a file path.
		UltimateImageLoaderHelper.loadImage(portraitPath, portraitView, LoadType.STORAGE);
	}

	@Override
	public void onIOSItemClick(IOSListItem item, TextView itemView, int position, Object object) {
		switch (position) {
		case 0:
			// The file name is the current time in milliseconds plus .png, so photos taken in
			// different milliseconds get different files.
			cameraPath = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png", true);
			// 从照相
			UltimateService.takePictureOnFragment(this, cameraPath);
			break;

		case 1:
			// 从选择器
			Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
			// Asks the album screen for a single pick; onActivityResult reads only the first entry
			// in any case.
			intent.putExtra("b_isSingle", true);
			startActivityForResult(intent, PhotoAlbumActivity.REQUEST_CODE);
			break;
		}

	}

}
