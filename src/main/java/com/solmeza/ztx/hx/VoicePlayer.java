/*
 * Click listener of a voice-message row that plays the message's local audio file. The static
 * playing flag and currentPlayer are shared by all rows, so one clip plays at a time. A click
 * during playback first stops the current clip, and if that clip was this message the click ends
 * there, which makes it a toggle. Starting and stopping also set and clear the fragment's
 * playingMsgId and swap the row icon for an animation.
 */
package com.solmeza.ztx.hx;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;
import com.solmeza.ztx.R;
import com.solmeza.ztx.neighbor.group.ChatFragment;

/**
 * Plays the voice message of a chat row on click; a second click, or a click on another row,
 * stops it. While it plays, the fragment's playingMsgId names the message.
 */
public class VoicePlayer implements View.OnClickListener {
	public static boolean playing;
	public static VoicePlayer currentPlayer;

	private EMMessage message;
	private ImageView voiceIconView;
	private UltimateRecycleAdapter adapter;
	private ChatFragment fragment;
	private MediaPlayer mediaPlayer;

	public VoicePlayer(EMMessage message, ImageView voiceIconView, UltimateRecycleAdapter adapter, ChatFragment fragment) {
		this.message = message;
		this.voiceIconView = voiceIconView;
		this.adapter = adapter;
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (playing) {
			// Computed before stop, because stop clears playingMsgId.
			boolean same = message.getMsgId().equals(fragment.playingMsgId);
			currentPlayer.stop();
			if (same) {
				return;
			}
		}
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(((VoiceMessageBody) message.getBody()).getLocalUrl());
			mediaPlayer.prepare();
		} catch (Exception e) {
			// A file that cannot be prepared leaves the shared state unchanged, so nothing counts
			// as playing.
			mediaPlayer.release();
			return;
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stop();
			}
		});
		// The shared state is set before start, so a click during playback finds this player to
		// stop.
		playing = true;
		currentPlayer = this;
		fragment.playingMsgId = message.getMsgId();
		mediaPlayer.start();
		// The animation depends on direction: received messages use the from-icon animation, and
		// sent ones use the to-icon animation.
		voiceIconView.setImageResource(message.direct == EMMessage.Direct.RECEIVE ? R.anim.anim_voice_from_icon : R.anim.anim_voice_to_icon);
		((AnimationDrawable) voiceIconView.getDrawable()).start();
	}

	public void stop() {
		mediaPlayer.stop();
		mediaPlayer.release();
		playing = false;
		currentPlayer = null;
		fragment.playingMsgId = null;
		// Rebinding the rows puts the still icon back.
		adapter.notifyDataSetChanged();
	}
}
