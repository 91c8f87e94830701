package com.solmeza.ztx.hx.activity;

import android.os.Bundle;

import com.solmeza.ztx.neighbor.group.ChatFragment;
import com.solmeza.ztx.service.ServiceActivity;

/**
 * Host of ChatFragment. The extras s_title, i_chatType, s_receiver and s_receiver_photo become
 * the fragment's arguments.
 */
public class ChatActivity extends ServiceActivity {

	@Override
	public void initEvent(Bundle bundle) {
		startFragment(new ChatFragment(), getIntent().getExtras());
	}
}
