/*
 * Shows the result of a newly created group: the portrait from its local path plus the name and id
 * passed by CreateGroupFirstFragment. It then offers to open the group details or to invite
 * friends, and both targets receive the same id and name. The back key and the title bar's left
 * button both call popBackToTop.
 */
package com.solmeza.ztx.neighbor.group;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper.LoadType;
import com.solmeza.ztx.R;

import java.util.Map;

public class CreateGroupSecondFragment extends UltimateFragment implements View.OnClickListener {

	/**
	 * Kept exactly as passed in, so they can be forwarded unchanged to GroupDetailFrag or
	 * InviteFriendsFragment.
	 */
	private Object groupName;
	private Object groupId;

	@Override
	public int setContentView() {
		return R.layout.lay_create_group_second;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initView() {
		mIsFinish = true;

		// These keys match the ones the first fragment sets in onConnComplete.
		Map<String, Object> argument = getArgument(new String[] { "s_photo", "s_group_name",
				"s_group_id" });
		mCompatible.compatSize(new int[] { R.id.iv_portrait, R.id.tv_temp }, new int[] { 174, 84 });
		mCompatible.compatHeight(R.id.tv_next, 130);

		UltimateImageLoaderHelper.loadImage(argument.get("s_photo"),
				(ImageView) findViewById(R.id.iv_portrait), LoadType.STORAGE);
		// The fields are assigned inside the array, so they are filled in the same step that sets
		// the texts.
		setText(new int[] { R.id.tv_group_name, R.id.tv_id },
				new Object[] { groupName = argument.get("s_group_name"),
						groupId = argument.get("s_group_id") });
		setOnClick(this, new int[] { R.id.lin_temp, R.id.tv_next });
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		setOnFlexibleClickListener();
		setFlexTitle(R.string.text_creating_successful);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_next:
			replaceFragment(new GroupDetailFrag().setArgument(new String[] {
					"s_group_id", "s_group_name" }, new Object[] { groupId, groupName }), true);
			break;

		case R.id.lin_temp:
			replaceFragment(new InviteFriendsFragment()
					.setArgument(new String[] { "s_group_id", "s_group_name" }, new Object[] {
							groupId, groupName }), true);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the press of back is consumed and routed to the left-button handler; other keys and
		// the back release fall through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			onLeftClickListener();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLeftClickListener() {
		popBackToTop();
	}

}
