/*
 * Runs a one-to-one or group chat screen on the Easemob SDK: it loads the conversation for
 * receiverId, shows its messages in a recycler list, and composes text, sticker, voice, image and
 * location messages. Every outgoing message goes through sendMessage2, which tags it with both
 * users' names and photos, adds it to the conversation and refreshes; the network send starts
 * later, when MessageAdapter binds the row and finds a status other than SUCCESS, FAIL or
 * INPROGRESS. Refreshes copy the conversation into the shared messages array that the adapter
 * reads, then update and scroll on the UI thread. Input switches among the soft keyboard, the BQMM
 * sticker panel, a hold-to-talk button and a paged extras panel, with a pre-draw listener
 * measuring the soft keyboard so the sticker panel can take its height. The event listener is
 * registered in onResume and removed in onStop.
 */
package com.solmeza.ztx.neighbor.group;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.ui.BaiduMapFrag;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper.LoadType;
import com.bellebex.ultimatefram.view.gridview.UnSlipGridView;
import com.bellebex.ultimatefram.view.imageview.ProgressImageView;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.CustomItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.UltimateRefreshRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bellebex.ultimatefram.view.textview.UltimateTextWatcher;
import com.bellebex.ultimatefram.view.textview.UltimateTextWatcher.OnTextChangedListener;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMConversation.EMConversationType;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;
import com.easemob.util.LatLng;
import com.easemob.util.VoiceRecorder;
import com.bumptech.glide.Glide;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.BQMMMessageHelper;
import com.ixdetec.bqmmsdk.sdk.IBqmmSendMessageListener;
import com.ixdetec.bqmmsdk.sdk.IFetchEmojisByCodeListCallback;
import com.ixdetec.bqmmsdk.ui.keyboard.BQMMKeyboard;
import com.ixdetec.bqmmsdk.ui.store.EmojiDetail;
import com.ixdetec.bqmmsdk.widget.AnimatedGifDrawable;
import com.ixdetec.bqmmsdk.widget.AnimatedImageSpan;
import com.ixdetec.bqmmsdk.widget.BQMMSendButton;
import com.ixdetec.bqmmsdk.widget.GifMovieView;
import com.ixdetec.bqmmsdk.widget.UpdateListener;
import com.solmeza.ztx.R;
import com.solmeza.ztx.hx.ActivityTracker;
import com.solmeza.ztx.hx.ChatManager;
import com.solmeza.ztx.hx.VoicePlayer;
import com.solmeza.ztx.hx.message.MessageSummaryUtils;
import com.solmeza.ztx.hx.message.SmileyParser;
import com.solmeza.ztx.view.PasteEditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Acts as the click handler for the input bar buttons, as the pull-to-refresh listener that pages
 * in older history, and as the Easemob event listener while the screen is resumed.
 */
public class ChatFragment extends UltimateFragment implements OnClickListener,
		OnRefreshListener, EMEventListener {
	// 功能模块
	private String title;

	/**
	 * receiverId is the peer's id in a one-to-one chat and the group id when chatType is 2; it
	 * keys the conversation, the group lookup, the message receipt and the filter for incoming
	 * events. receiverPhoto is copied into every sent message as to_photo.
	 */
	private String receiverId, receiverPhoto;

	/**
	 * Read from the user_info preferences and copied into each sent message as nickname and photo;
	 * myPhoto is also the portrait shown on sent rows.
	 */
	private String myNickname, myPhoto;

	/**
	 * Shared between the photo actions and onActivityResult: takePhoto sets it before starting the
	 * camera and the TAKE_PICTURE result sends the file at this path; the album result also stores
	 * its pick here before sending.
	 */
	private String cameraImagePath;
	/**
	 * 若是群聊，则为群对象
	 */
	private EMGroup group;
	/**
	 * 消息会话对象
	 */
	private EMConversation conversation;
	/**
	 * 聊天类型
	 */
	private int chatType;

	// view
	/**
	 * 消息输入框
	 */
	private PasteEditText inputEdit;
	/**
	 * 按住说话
	 */
	private TextView voiceControl;
	/**
	 * 设置显示面板
	 */
	private ViewPagerIndicator indicator;
	/**
	 * 语音输入/文字输入切换按钮
	 */
	private TextView inputModeToggle;
	/**
	 * 表情按钮
	 */
	private TextView faceToggle;
	/**
	 * 更多(扩展功能)按钮
	 */
	private TextView moreToggle;

	// 表情功能
	private BQMM bqmm;
	/**
	 * 表情面板
	 */
	private BQMMKeyboard emojiKeyboard;
	/**
	 * 发送按钮
	 */
	private BQMMSendButton sendButton;

	// 语音
	/**
	 * 显示录音信息控件
	 */
	private TextView recordHint;
	/**
	 * Overlay shown while a recording runs and hidden whenever it ends, is cancelled or fails, and
	 * in onPause.
	 */
	private View recordContainer;
	private ImageView recordIcon;
	/**
	 * 录音工具
	 */
	private VoiceRecorder voiceRecorder;
	/**
	 * Fourteen animation frames decoded in initEvent; the handler picks one by the message's what
	 * value.
	 */
	private Bitmap[] recordFrames;
	/**
	 * 录音时防止屏幕关闭
	 */
	private WakeLock wakeLock;

	/**
	 * Given to the VoiceRecorder in initEvent; each message it receives selects the recording
	 * frame shown in recordIcon.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			// msg.what indexes recordFrames directly, so it must stay within 0 to 13; any other
			// value throws ArrayIndexOutOfBoundsException.
			recordIcon.setImageBitmap(recordFrames[msg.what]);
		}
	};

	// Adapter相关
	private ClipboardManager clipboard;
	private UltimateRefreshRecyclerView recyclerView;
	/**
	 * Index into the conversation that resendAt resets and scrolls to when request code 15 returns
	 * successfully.
	 */
	private int resendPosition;
	private MessageAdapter messageAdapter;
	/**
	 * Compared with each voice row's message id in setVoiceContent; together with
	 * VoicePlayer.playing it decides whether that row shows the playing animation.
	 */
	public String playingMsgId;
	/**
	 * Snapshot of the conversation rebuilt in onBackground; getAdapterItemCount and getMessage
	 * read from this array, so the list changes only after a refresh, not when the conversation
	 * itself changes.
	 */
	private EMMessage[] messages;

	// 其他属性
	private boolean hasMoreHistory = true;
	/**
	 * 是否请求键盘
	 */
	private boolean keyboardRequested;
	/**
	 * Filled with ztx1 through ztx53 by initServices.
	 */
	private List<String> emojiNames;
	/**
	 * Preference key under which the last measured soft keyboard height is stored, so the sticker
	 * panel opens at that height the next time.
	 */
	private final String keyboardHeightKey = "i_last_keyboard_height";
	/**
	 * Pixel threshold: a gap between the input bar and the screen bottom larger than this counts
	 * as a visible soft keyboard, and measured heights at or below it are never saved.
	 */
	private int minKeyboardHeight = 80;
	/**
	 * Number of older messages requested per database page, both on the first load and on each
	 * pull to refresh.
	 */
	private final int pageSize = 20;
	/**
	 * Entries for the extras panel, each a map with name, photo (a drawable id) and type; type
	 * must match a case in ServiceItemClickListener or the tap does nothing.
	 */
	private List<Map<String, Object>> services;
	/**
	 * 可见区域Rect
	 */
	private Rect visibleRect = new Rect();

	@Override
	public int setContentView() {
		return R.layout.lay_chat;
	}

	@Override
	public void initView() {
		// Only looks views up; listeners and data are set up afterwards in initEvent, which relies
		// on these fields being filled.
		recyclerView = (UltimateRefreshRecyclerView) findViewById(R.id.ultimate_recycler_view);
		inputEdit = (PasteEditText) findViewById(R.id.et_msg);
		voiceControl = (TextView) findViewById(R.id.tv_voice_control);
		indicator = (ViewPagerIndicator) findViewById(R.id.vp);
		inputModeToggle = (TextView) findViewById(R.id.tv_ic_input_mode);
		faceToggle = (TextView) findViewById(R.id.tv_ic_face);
		recordHint = (TextView) findViewById(R.id.tv_record);
		recordContainer = findViewById(R.id.rl_record_container);
		recordIcon = (ImageView) findViewById(R.id.iv_record);
		moreToggle = (TextView) findViewById(R.id.tv_ic_more);
		emojiKeyboard = (BQMMKeyboard) findViewById(R.id.bqmm_keyboard);
		sendButton = (BQMMSendButton) findViewById(R.id.bqmm_send);
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		mIsFinish = true;
		compatTextSize(new int[] { R.id.bqmm_send });
		// Binds the sticker SDK to inputEdit, emojiKeyboard and sendButton, so it needs the views
		// found in initView.
		setupBqmm();
		// 加载录音动画图片
		recordFrames = new Bitmap[] {
				BitmapFactory.decodeResource(getResources(),
						R.drawable.record_animate_01),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.record_animate_02),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.record_animate_03),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.record_animate_04),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.record_animate_05),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.record_animate_06),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.record_animate_07),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.record_animate_08),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.record_animate_09),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.record_animate_10),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.record_animate_11),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.record_animate_12),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.record_animate_13),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.record_animate_14) };
		// chatType is unboxed with a cast, so a missing i_chatType argument throws
		// NullPointerException here, and a missing s_title fails at toString a few lines below.
		Map<String, Object> map = getArgument(new String[] { "s_title",
				"i_chatType", "s_receiver", "s_receiver_photo" });
		receiverId = (String) map.get("s_receiver");
		receiverPhoto = (String) map.get("s_receiver_photo");
		chatType = (Integer) map.get("i_chatType");
		Map<String, Object> preference = getPreference("user_info",
				new String[] { "s_nickname", "s_photo" });
		myNickname = (String) preference.get("s_nickname");
		myPhoto = (String) preference.get("s_photo");
		// Builds services and emojiNames before any panel can be opened.
		initServices();
		// 显示标题
		title = map.get("s_title").toString();
		setFlexTitle(title);
		setOnFlexibleClickListener();
		setFlexRightTextSize(60);
		// 设置聊天状态
		if (chatType == 2) {
			loadGroup();
			setFlexRightText(getString(R.string.text_ic_two_people));
		} else {
			setFlexRightText(getString(R.string.text_ic_single_chat));
		}

		// 适配器相关设置
		recyclerView.setHasFixedSize(false);
		// The adapter is created without a data list; it reads the fragment's messages array
		// instead, which stays null, meaning zero rows, until the first refresh.
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		messageAdapter = new MessageAdapter(getActivity(), null, 0);
		recyclerView.setAdapter(messageAdapter);
		recyclerView
				.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());
		recyclerView.getItemAnimator().setAddDuration(300);
		recyclerView.getItemAnimator().setRemoveDuration(300);
		recyclerView.removeItemDecoration(recyclerView
				.getCurrentItemDecoration());
		// Replaces the default decoration with a vertical one whose spacing is 20 times
		// mScreenScale.
		recyclerView.addItemDecoration(new CustomItemDecoration(null,
				LinearLayoutManager.VERTICAL, (int) (10 * 2 * mScreenScale)));
		recyclerView.setDefaultOnRefreshListener(this);
		// 设置滚动指示点
		indicator.setIndicatorFillColor(getResources().getColor(
				R.color.c_5a626d));
		indicator
				.setIndicatorPageColor(getResources().getColor(R.color.c_959698));
		indicator.setIndicatorRadius(2f);
		indicator.setOnlyIndicator(false);
		Compatible.compatHeight(indicator, 350);
		// 设置输入监听
		inputEdit.addTextChangedListener(new UltimateTextWatcher(
				new InputTextListener()));

		// 设置点击事件
		findViewById(R.id.tv_voice_control).setOnTouchListener(
				new VoiceTouchListener());
		setOnClick(this, new View[] { moreToggle, faceToggle,
				inputModeToggle, inputEdit });

		// The recorder reports animation frames through handler while it records.
		voiceRecorder = new VoiceRecorder(handler);
		mCompatible.compatHeight(new int[] { R.id.lin_temp, R.id.et_msg },
				new int[] { 150, 112 });
		compatTextSize(new TextView[] { (TextView) inputEdit });

		clipboard = (ClipboardManager) getActivity().getSystemService(
				Context.CLIPBOARD_SERVICE);
		// Dim-screen wake lock held only from pressing the voice button until release, cancel,
		// failure or onPause.
		wakeLock = ((PowerManager) getActivity().getSystemService(
				Context.POWER_SERVICE)).newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "recorder");
		// For chatType 3 neither the conversation nor the list touch listener is set up, and
		// conversation stays null.
		if (chatType != 3) {
			loadConversation();
			setupTouchListener();
		}
	}

	/**
	 * Wires the BQMM sticker SDK to the input views, turns its send callbacks into Easemob text
	 * messages, and sizes the sticker panel to the stored soft keyboard height, which the pre-draw
	 * listener keeps current.
	 */
	private void setupBqmm() {
		bqmm = BQMM.getInstance();
		inputEdit.setBQMMEditViewEmojiSize(0,
				com.ixdetec.common.util.DensityUtil.dpToPx(getActivity(), 26.0F));
		bqmm.setEditView(inputEdit);
		bqmm.setKeyboard(emojiKeyboard);
		bqmm.setSendButton(sendButton);
		bqmm.load();
		// onSendFace sends one large sticker as a facetype message; onSendMixedMessage sends text
		// with inline stickers as emojitype, or as an ordinary text message when hasEmoji is
		// false.
		bqmm.setBqmmSendMsgListener(new IBqmmSendMessageListener() {
			@Override
			public void onSendFace(Emoji emoji) {
				List<Object> emojis = new ArrayList<Object>();
				emojis.add(emoji);
				JSONArray msgData = buildMsgData(emojis);
				sendEmojiMessage(emoji.getEmoText(), msgData, "facetype");
			}

			@Override
			public void onSendMixedMessage(List<Object> contents,
					boolean hasEmoji) {
				String emojiText = joinMixedText(contents);
				if (hasEmoji) {
					JSONArray msgData = buildMsgData(contents);
					sendEmojiMessage(emojiText, msgData, "emojitype");
				} else {
					sendText(emojiText);
				}
			}
		});

		// 250dp is the fallback when no keyboard height has been stored yet.
		int defaultKeyboardHeight = com.ixdetec.common.util.DensityUtil.dpToPx(getActivity(),
				250.0F);
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		int lastKeyboardHeight = sharedPreferences.getInt(
				keyboardHeightKey, defaultKeyboardHeight);
		ViewGroup.LayoutParams layoutParams = emojiKeyboard.getLayoutParams();
		// Layout params can be null before the panel has a parent; in that case the stored height
		// is not applied here.
		if (layoutParams != null) {
			layoutParams.height = lastKeyboardHeight;
			emojiKeyboard.setLayoutParams(layoutParams);
		}
		// Runs before every frame. While keyboardRequested is set, it copies the measured soft
		// keyboard height into the panel and preferences for as long as the keyboard is up, then,
		// once it has gone, shows the sticker panel and clears the flag. Otherwise it hides the
		// sticker panel when the soft keyboard is also up. Returning false cancels that frame so
		// the next layout pass already reflects the switch.
		inputEdit.getViewTreeObserver().addOnPreDrawListener(
				new OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (keyboardRequested) {
							if (isKeyboardShown()) {
								ViewGroup.LayoutParams layoutParams = emojiKeyboard
										.getLayoutParams();
								int realKeyboardHeight = computeKeyboardHeight();
								// Example: screen height 1920 and input bar bottom 1200 give 720;
								// it is saved only when above 80 and different from the panel's
								// current height, so preferences are written once per change
								// rather than on every frame.
								if (realKeyboardHeight > minKeyboardHeight
										&& realKeyboardHeight != layoutParams.height) {
									layoutParams.height = realKeyboardHeight;
									emojiKeyboard
											.setLayoutParams(layoutParams);
									PreferenceManager
											.getDefaultSharedPreferences(
													getActivity())
											.edit()
											.putInt(keyboardHeightKey,
													realKeyboardHeight).apply();
								}
							} else {
								refreshAt();
								showKeyboard();
								keyboardRequested = false;
							}
							return false;
						} else {
							// Panel visible and soft keyboard up at the same time means the
							// keyboard came back over the panel; the panel is hidden so the two
							// are not stacked.
							if (isKeyboardVisible() && isKeyboardShown()) {
								refreshAt();
								hideKeyboard();
								return false;
							}
							return true;
						}
					}
				});
	}

	/**
	 * Encodes mixed content as a JSON array of pairs: an emoji becomes [emoCode, "1"] and anything
	 * else [its toString, "0"]. Example: "hi" followed by an emoji with code ab gives
	 * [["hi","0"],["ab","1"]]. The result is stored in the msg_data attribute and setTextContent
	 * hands it back to BQMMMessageHelper for parsing.
	 */
	private JSONArray buildMsgData(List<Object> contents) {
		List<JSONArray> multiArray = new ArrayList<JSONArray>();
		for (int i = 0; i < contents.size(); i++) {
			JSONArray dataArray = new JSONArray();
			if (contents.get(i) instanceof Emoji) {
				dataArray.put(((Emoji) contents.get(i)).getEmoCode());
				dataArray.put("1");
			} else {
				dataArray.put(contents.get(i).toString());
				dataArray.put("0");
			}
			multiArray.add(dataArray);
		}
		return new JSONArray(multiArray);
	}

	/**
	 * Builds the plain body text: each emoji is written as its emoText inside square brackets,
	 * other parts by toString. Example: "hi" followed by an emoji whose text is smile gives
	 * hi[smile].
	 */
	private String joinMixedText(List<Object> contents) {
		String emojiText;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < contents.size(); i++) {
			if (contents.get(i) instanceof Emoji) {
				sb.append("[" + ((Emoji) contents.get(i)).getEmoText() + "]");
			} else {
				sb.append((contents.get(i)).toString());
			}
		}
		emojiText = sb.toString();
		return emojiText;
	}

	/**
	 * An empty showText sends nothing. Only facetype and emojitype add the txt_msgType and
	 * msg_data attributes; any other msgType sends a bare text message. The input box is cleared
	 * unless the message is facetype.
	 */
	public void sendEmojiMessage(String showText, JSONArray msgData,
			String msgType) {
		if (showText.length() > 0) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			TextMessageBody txtBody = new TextMessageBody(showText);
			if (msgType.equals("facetype")) {
				message.setAttribute("txt_msgType", "facetype");
				message.setAttribute("msg_data", msgData);
			} else if (msgType.equals("emojitype")) {
				message.setAttribute("txt_msgType", "emojitype");
				message.setAttribute("msg_data", msgData);
			}
			sendMessage2(message, txtBody);
			if (!msgType.equals("facetype")) {
				inputEdit.setText("");
			}
		}
	}

	/**
	 * Tells whether the soft keyboard is up from how far the input bar sits above the screen
	 * bottom. With the sticker panel hidden the gap must exceed 80; with it visible the panel
	 * fills part of that gap, so the gap must exceed the panel height plus 80. Example: panel 600
	 * shown and gap 720, which exceeds 680, so the keyboard counts as shown.
	 */
	private boolean isKeyboardShown() {
		return computeKeyboardHeight() > minKeyboardHeight
				&& !isKeyboardVisible()
				|| computeKeyboardHeight() > emojiKeyboard.getHeight()
						+ minKeyboardHeight && isKeyboardVisible();
	}

	private void showKeyboard() {
		if (emojiKeyboard.getVisibility() != View.VISIBLE) {
			emojiKeyboard.setVisibility(View.VISIBLE);
		}
	}

	private void hideKeyboard() {
		if (emojiKeyboard.getVisibility() != View.GONE) {
			emojiKeyboard.setVisibility(View.GONE);
		}
	}

	private boolean isKeyboardVisible() {
		return emojiKeyboard.getVisibility() == View.VISIBLE;
	}

	/**
	 * Gap in pixels between the on-screen bottom of lin_temp and mScreenHeight; it includes the
	 * sticker panel whenever that is visible.
	 */
	private int computeKeyboardHeight() {
		return mScreenHeight - getTempBottom();
	}

	private int getTempBottom() {
		// getGlobalVisibleRect fills the shared visibleRect in root-view coordinates, so the
		// bottom is comparable with the screen height.
		findViewById(R.id.lin_temp).getGlobalVisibleRect(visibleRect);
		return visibleRect.bottom;
	}

	/**
	 * 初始化其他服务选项
	 */
	private void initServices() {
		// Names ztx1 through ztx53; the loop stops before 54.
		emojiNames = new ArrayList<String>();
		for (int i = 1; i < 54; i++) {
			emojiNames.add("ztx" + i);
		}
		// Three extras in fixed order: album picture, camera photo and location; fillPanel pages
		// them six to a grid.
		services = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", getString(R.string.text_picture));
		map.put("photo", R.drawable.icon_chat_image);
		map.put("type", "picture");
		services.add(map);
		map = new HashMap<String, Object>();
		map.put("name", getString(R.string.text_take_photo));
		map.put("photo", R.drawable.icon_chat_takepic);
		map.put("type", "takephoto");
		services.add(map);
		map = new HashMap<String, Object>();
		map.put("name", getString(R.string.text_location));
		map.put("photo", R.drawable.icon_chat_location);
		map.put("type", "location");
		services.add(map);
	}

	/**
	 * 获取群组信息
	 */
	private void loadGroup() {
		group = EMGroupManager.getInstance().getGroup(receiverId);
	}

	/**
	 * 初始化消息会话对象并加载历史消息
	 */
	private void loadConversation() {
		// chatType 1 opens a one-to-one conversation and 2 a group conversation.
		if (chatType == 1)
			conversation = EMChatManager.getInstance().getConversationByType(
					receiverId, EMConversationType.Chat);
		else if (chatType == 2)
			conversation = EMChatManager.getInstance().getConversationByType(
					receiverId, EMConversationType.GroupChat);
		// Opening the chat marks every message in it as read.
		conversation.markAllMessagesAsRead();
		List<EMMessage> messages = conversation.getAllMessages();
		int msgCount = messages != null ? messages.size() : 0;
		// Tops the in-memory list up from the database only when it holds fewer messages than both
		// the stored total and one page. Example: 5 in memory of 100 stored loads 20 messages
		// older than the first of those 5; with none in memory msgId stays null and is passed as
		// the starting point.
		if (msgCount < conversation.getAllMsgCount() && msgCount < pageSize) {
			String msgId = null;
			if (messages != null && messages.size() > 0) {
				msgId = messages.get(0).getMsgId();
			}
			if (chatType == 1) {
				conversation.loadMoreMsgFromDB(msgId, pageSize);
			} else {
				conversation.loadMoreGroupMsgFromDB(msgId, pageSize);
			}
		}
	}

	/**
	 * 触摸消息列表时隐藏输入法、表情面板和扩展面板
	 */
	private void setupTouchListener() {
		// Touching the message list closes the soft keyboard, the sticker panel and the extras
		// panel; returning false lets the list still scroll.
		recyclerView.mRecyclerView.setOnTouchListener(new
		OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				hideInput();
				hideKeyboard();
				hidePanel();
				return false;
			}
		});
	}

	@Override
	public void onRightClickListener() {
		// Group chats open group details with the group id and title; every other chat opens the
		// peer's profile keyed by receiverId.
		if (chatType == 2) {
			replaceFragment(
					new GroupDetailFrag().setArgument(new String[] {
							"s_group_id", "s_group_name" }, new Object[] {
							receiverId, title }), true);
		} else {
			replaceFragment(new StrangerInfoFragment().setArgument(
					new String[] { "s_mobile" }, new Object[] { receiverId }),
					true);
		}

	}

	/**
	 * Pull to refresh pages in up to pageSize messages older than the first row, then positions
	 * the list at the newest of them so the reader keeps their place. Example: 20 loaded refreshes
	 * at index 19; fewer than 20, or none, ends the history, after which only a toast is shown.
	 */
	@Override
	public void onRefresh() {
		if (hasMoreHistory) {
			List<EMMessage> messages;
			// An empty list makes getMessage(0) return null, so getMsgId throws; that and any
			// database error are caught and only stop the spinner.
			try {
				if (chatType == 1) {
					messages = conversation.loadMoreMsgFromDB(messageAdapter
							.getMessage(0).getMsgId(), pageSize);
				} else {
					messages = conversation.loadMoreGroupMsgFromDB(messageAdapter
							.getMessage(0).getMsgId(), pageSize);
				}
			} catch (Exception e1) {
				recyclerView.setRefreshing(false);
				return;
			}
			if (messages.size() > 0) {
				refreshAt(messages.size() - 1);
				if (messages.size() != pageSize)
					hasMoreHistory = false;
			} else {
				hasMoreHistory = false;
			}
		} else {
			sendMessage(null, getString(R.string.text_no_more_messages),null,MessageHandler.WHAT_TOAST);
		}
		// Stops the refresh spinner on both the loading path and the no-more-history path.
		recyclerView.setRefreshing(false);
	}

	/**
	 * 刷新并到达指定位置
	 */
	private void refreshAt(int... position) {
		// With no argument the position is 0, which onBackground treats as scroll to the last
		// message rather than to the first row.
		run(position.length <= 0 ? 0 : position[0]);
	}

	/**
	 * Copies the conversation's current messages into the messages array, then on the UI thread
	 * notifies the adapter and scrolls. Position 0 scrolls to the last row; any other value
	 * selects that row, which onRefresh uses to stay at the boundary of the newly loaded page.
	 */
	@Override
	public void onBackground(final int position, Object... obj) {
		List<EMMessage> allMessages = conversation.getAllMessages();
		messages = allMessages
				.toArray(new EMMessage[allMessages.size()]);
		for (int i = 0; i < messages.length; i++) {
			conversation.getMessage(i);
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				messageAdapter.notifyDataSetChanged();
				if (position == 0) {
					scrollToLast();
				} else {
					recyclerView.setSelection(position);
				}

			}
		});

	}

	private void refreshList() {
		refreshAt();
	}

	private void scrollToLast() {
		// An empty list leaves the scroll position alone.
		if (messages.length > 0)
			recyclerView.setSelection(messages.length - 1);
	}

	@Override
	public void onClick(View v) {
		// The more button doubles as a send button: when its tag is not null the input text is
		// sent instead of opening the extras panel.
		switch (v.getId()) {
		case R.id.tv_ic_input_mode:
			toggleVoiceInput();
			break;
		case R.id.et_msg:
			hidePanel();
			break;
		case R.id.tv_ic_face:
			onFaceClick();
			break;
		case R.id.tv_ic_more:
			if (v.getTag() != null) {
				sendText(inputEdit.getText());
			} else {
				onMoreClick();
			}
			break;
		}
	}

	/**
	 * 切换语音输入/文字输入状态
	 */
	private void toggleVoiceInput() {
		// A null tag on inputModeToggle means text mode. Switching to voice closes every input
		// surface, clears the draft and swaps the edit box for the hold-to-talk button; otherwise
		// showVoiceMode restores text input and the soft keyboard is opened.
		if (inputModeToggle.getTag() == null) {
			hideInput();
			hidePanel();
			hideKeyboard();
			inputModeToggle.setTag("tag");
			inputModeToggle.setText(R.string.text_ic_keyboard);
			inputEdit.setText(null);
			setViewVisible(new View[] { inputEdit, voiceControl },
					new int[] { View.INVISIBLE, View.VISIBLE });
		} else {
			showVoiceMode();
			showInputMethod(inputEdit);
		}
	}

	@Override
	public void hideInput() {
		if (isFragAttach()) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is only asked to hide when the window's soft input mode is not exactly
			// STATE_HIDDEN and some view has focus, because the focused view supplies the window
			// token.
			if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
					&& getActivity().getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

	}

	/**
	 * Switches the bar back to text input: clears the toggle's tag, shows the edit box, hides the
	 * hold-to-talk button and focuses the input.
	 */
	private void showVoiceMode() {
		inputModeToggle.setTag(null);
		inputModeToggle.setText(R.string.text_ic_voice);
		setViewVisible(new View[] { inputEdit, voiceControl }, new int[] {View.VISIBLE,View.INVISIBLE});
		inputEdit.requestFocus();
	}

	/**
	 * Drops the extras pages as well as hiding them, so fillPanel builds them again the next time
	 * the panel opens.
	 */
	private void hidePanel() {
		indicator.removeAdapter();
		indicator.setVisibility(View.GONE);
	}

	/**
	 * 表情面板显示时切换到输入法；输入法显示时隐藏输入法并请求表情面板；否则直接显示表情面板
	 */
	private void onFaceClick() {
		if (indicator.getVisibility() == View.VISIBLE) {
			indicator.setVisibility(View.GONE);
		}
		if (isKeyboardVisible()) {
			showInputMethod(inputEdit);
		} else if (isKeyboardShown()) {
			// The sticker panel is not shown yet; the pre-draw listener shows it only after the
			// soft keyboard has gone, so both are never on screen together.
			keyboardRequested = true;
			hideInputMethod(inputEdit);
		} else {
			// Neither is up: the list is refreshed and scrolled to the end, text mode restored and
			// the sticker panel shown.
			refreshList();
			showVoiceMode();
			showKeyboard();
		}
	}

	private void showInputMethod(View view) {
		view.requestFocus();
		InputMethodManager manager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(view, 0);
	}

	private void hideInputMethod(View view) {
		InputMethodManager manager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Toggles the extras panel. Opening it closes the soft keyboard and sticker panel and builds
	 * fresh pages; closing it brings the soft keyboard back. Text mode is restored first either
	 * way.
	 */
	private void onMoreClick() {
		showVoiceMode();
		if (indicator.getVisibility() == View.GONE) {
			hideInput();
			hideKeyboard();
			fillPanel();
			indicator.setVisibility(View.VISIBLE);
		} else {
			hideKeyboard();
			hidePanel();
			showInputMethod(inputEdit);
		}
	}

	/**
	 * 填充扩展页列表
	 */
	private void fillPanel() {
		// Splits services into grid pages of six, three columns each, with at least one page. With
		// the three current services size/6 is 0, so one page is made; services.get(6) throws, the
		// catch leaves o null, and the page takes subList(0, 3).
		List<View> pages = new ArrayList<View>();
		int beginCount = 0;
		int endCount = 6;
		int size = services.size();
		int pageCount = size / 6;
		pageCount = pageCount == 0 ? 1 : pageCount;
		for (int i = 0; i < pageCount; i++) {
			UnSlipGridView gridView = new UnSlipGridView(getActivity());
			gridView.setId(R.id.gv);
			gridView.setNumColumns(3);
			gridView.setVerticalScrollBarEnabled(false);
			gridView.setFadingEdgeLength(0);
			gridView.setGravity(Gravity.CENTER);
			List<Map<String, Object>> temp = new ArrayList<Map<String, Object>>();
			Map<String, Object> o = null;
			try {
				o = services.get(endCount);
			} catch (IndexOutOfBoundsException e) {
			}
			temp.addAll(services.subList(beginCount, o == null ? services.size()
					: endCount));
			// After each page the window moves on: with 12 services the pages are [0, 6) and [6,
			// 12).
			beginCount += endCount;
			endCount += endCount;
			gridView.setAdapter(new ServiceAdapter(getActivity(), temp,
					R.layout.lay_service_item));
			gridView.setOnItemClickListener(new ServiceItemClickListener());
			pages.add(gridView);
		}
		indicator.setViewAdapter(pages);
	}

	/**
	 * Binds one service map to a grid cell: its name text and drawable photo, with fixed scaled
	 * cell and image sizes.
	 */
	private class ServiceAdapter extends CommonAdapter {
		public ServiceAdapter(Context context, List<?> data, int layoutId) {
			super(context, data, layoutId);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void convert(Object item, Holder h, int position) {
			h.getContentView().setBackgroundDrawable(null);
			Compatible.compatHeight(h.getContentView(), 330);
			Compatible.compatSize(h.getView(R.id.iv_service_img), 199, 197);
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) item;
			h.setText(R.id.tv_service_name, map.get("name"));
			h.setImageResource(R.id.iv_service_img,
					((Integer) map.get("photo")).intValue());
		};
	};

	private class ServiceItemClickListener implements OnItemClickListener {
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			// These type strings must match those set in initServices. BaiduMapFrag.REQUEST_CODE must
			// match the case in onActivityResult.
			String serviceType = map.get("type").toString();
			switch (serviceType) {
			case "picture":
				pickPhoto();
				break;

			case "takephoto":
				takePhoto();
				break;

			case "location":
				startFragmentForResult(new BaiduMapFrag(), BaiduMapFrag.REQUEST_CODE);
				break;
			}
		}
	};

	/**
	 * 拍照
	 */
	public void takePhoto() {
		// The file name is the current time in milliseconds plus .png; the path is kept in
		// cameraImagePath because the TAKE_PICTURE branch of onActivityResult reads it from there.
		cameraImagePath = ExternalFileHelper.getPath(
				System.currentTimeMillis() + ".png", true);
		UltimateService.takePictureOnFragment(this, cameraImagePath);
	}

	/**
	 * 去图库选择照片
	 */
	public void pickPhoto() {
		// Asks the album for a single image; the result arrives as the pickImage list in
		// onActivityResult.
		Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
		intent.putExtra("b_isSingle", true);
		startActivityForResult(intent, PhotoAlbumActivity.REQUEST_CODE);
	}

	@TargetApi(11)
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled. Each request code matches the one used when the
		// screen was started: BaiduMapFrag.REQUEST_CODE for the map, PhotoAlbumActivity.REQUEST_CODE
		// for the album.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 删除聊天成功
			case 2:
				// Code 2 clears the stored conversation for receiverId and refreshes the now empty
				// list.
				EMChatManager.getInstance().clearConversation(receiverId);
				refreshAt();
				break;

			// 获取GPS定位结果
			case BaiduMapFrag.REQUEST_CODE:
				double latitude = data.getDoubleExtra("d_latitude", 0d);
				double longitude = data.getDoubleExtra("d_longitude", 0d);
				String address = data.getStringExtra("s_address");
				// An empty or missing address only produces a toast; otherwise onMoreClick toggles
				// the extras panel and the location is sent with the returned coordinates.
				if (!TextUtils.isEmpty(address)) {
					onMoreClick();
					sendLocation(latitude, longitude, address);
				} else {
					sendMessage(null,
							getResources().getString(
									R.string.text_unable_to_get_loaction),null,MessageHandler.WHAT_TOAST);
				}
				break;

			case PhotoAlbumActivity.REQUEST_CODE:
				List<String> paths = data.getStringArrayListExtra("pickImage");
				// Only the first picked path is used, matching the single-image request made in
				// pickPhoto.
				cameraImagePath = paths.get(0);
				sendImage(cameraImagePath);
				break;

			case UltimateService.TAKE_PICTURE:
				sendImage(cameraImagePath);
				break;

			case 11:
				// Code 11 sends an image only when the clipboard text starts with the EASEMOBIMG
				// marker; every occurrence of the marker is removed to get the file path.
				if (!TextUtils.isEmpty(clipboard.getText())) {
					String text = clipboard.getText().toString();
					if (text.startsWith("EASEMOBIMG")) {
						sendImage(text.replace("EASEMOBIMG", ""));
					}
				}
				break;

			case 21:
				refreshAt();
				break;
			// 重发消息
			case 15:
				// Code 15 resets the message at resendPosition so it is sent again on its next
				// binding.
				resendAt();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		// Group and chat room messages are matched by their recipient, which is the group id, and
		// one-to-one messages by their sender. Example: a group message addressed to receiverId
		// refreshes this list and goes to the current-chat notifier; a message for any other chat
		// goes to the general new-message notifier.
		switch (event.getEvent()) {
		case EventNewMessage: {
			EMMessage emMessage = (EMMessage) event.getData();
			if ((emMessage.getChatType() == ChatType.GroupChat
					|| emMessage.getChatType() == ChatType.ChatRoom ? emMessage
					.getTo() : emMessage.getFrom()).equals(receiverId)) {
				refreshOnNew();
				ChatManager.getInstance().getNotifier()
						.onCurrentChatMessage(emMessage);
			} else {
				ChatManager.getInstance().getNotifier().onNewMessage(emMessage);
			}
			break;
		}
		// Delivery, offline and read events only refresh the list so status and ack marks are
		// redrawn.
		case EventDeliveryAck: {
			EMMessage emMessage = (EMMessage) event.getData();
			refreshOnAck();
			break;
		}
		case EventOfflineMessage:
			refreshOnAck();
			break;
		case EventReadAck: {
			EMMessage emMessage = (EMMessage) event.getData();
			refreshOnAck();
			break;
		}

		default:
			break;
		}
	}

	/**
	 * 刷新页面
	 */
	private void refreshOnAck() {
		// The adapter null check skips refreshes that arrive before initEvent has created it.
		if (messageAdapter != null) {
			refreshAt();
		}
	}

	/**
	 * 刷新页面
	 */
	private void refreshOnNew() {
		if (messageAdapter != null) {
			refreshList();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes on every return to the screen, then registers for the four event types handled
		// in onEvent; the registration is paired with the unregistration in onStop.
		if (messageAdapter != null) {
			refreshAt();
		}
		ActivityTracker.getInstance()
				.pushActivity(getActivity());
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] {
						EMNotifierEvent.Event.EventNewMessage,
						EMNotifierEvent.Event.EventOfflineMessage,
						EMNotifierEvent.Event.EventDeliveryAck,
						EMNotifierEvent.Event.EventReadAck });
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen ends everything tied to it: the wake lock, current voice playback and
		// any unfinished recording, which is discarded with its overlay hidden. Exceptions from
		// the recorder are ignored.
		if (wakeLock.isHeld())
			wakeLock.release();
		if (VoicePlayer.playing && VoicePlayer.currentPlayer != null) {
			VoicePlayer.currentPlayer.stop();
		}
		try {
			if (voiceRecorder.isRecording()) {
				voiceRecorder.discardRecording();
				recordContainer.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onStop() {
		// Unregisters before super.onStop, mirroring the registration after super.onResume.
		EMChatManager.getInstance().unregisterEventListener(this);
		ActivityTracker.getInstance()
				.popActivity(getActivity());
		super.onStop();
	}

	/**
	 * 发送文本消息
	 * 
	 * @param content
	 *            会话内容
	 */
	private void sendText(CharSequence content) {
		// Null or empty content sends nothing and leaves the input untouched.
		if (!TextUtils.isEmpty(content)) {
			EMMessage message = createMessage(EMMessage.Type.TXT);
			TextMessageBody body = new TextMessageBody(content.toString());
			sendMessage2(message, body);
			inputEdit.setText(null);
		}
	}

	/**
	 * 发送语音消息
	 * 
	 * @param filePath
	 *            音频文件路径
	 * @param length
	 *            时长
	 */
	private void sendVoice(String filePath, String length) {
		File voiceFile = new File(filePath);
		if (voiceFile.exists()) {
			// length must be decimal digits, since parseInt throws NumberFormatException
			// otherwise; a missing voice file sends nothing.
			int seconds = Integer.parseInt(length);
			EMMessage message = createMessage(EMMessage.Type.VOICE);
			VoiceMessageBody body = new VoiceMessageBody(voiceFile, seconds);
			sendMessage2(message, body);
		}
	}

	/**
	 * 发送图片消息
	 * 
	 * @param filePath
	 *            图片文件路径
	 */
	private void sendImage(String filePath) {
		EMMessage message = createMessage(EMMessage.Type.IMAGE);
		ImageMessageBody body = new ImageMessageBody(new File(filePath));
		sendMessage2(message, body);
	}

	/**
	 * 发送位置消息
	 * 
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 */
	private void sendLocation(double latitude, double longitude, String address) {
		EMMessage message = createMessage(EMMessage.Type.LOCATION);
		LocationMessageBody body = new LocationMessageBody(address, latitude,
				longitude);
		sendMessage2(message, body);
	}

	private EMMessage createMessage(Type type) {
		return EMMessage.createSendMessage(type);
	}

	/**
	 * 发送消息
	 * 
	 * @param message
	 *            消息对象
	 * @param body
	 *            消息Body
	 */
	private void sendMessage2(EMMessage message, MessageBody body) {
		// Only chatType 2 marks the message as a group chat; other types keep the chat type
		// createSendMessage gave them.
		if (chatType == 2) {
			message.setChatType(ChatType.GroupChat);
		}
		message.setReceipt(receiverId);
		message.addBody(body);
		// These four attributes travel with the message: MessageAdapter reads nickname and photo
		// back for each row, using a fixed fallback string when they are absent.
		message.setAttribute("to_nickname", title);
		message.setAttribute("to_photo", receiverPhoto);
		message.setAttribute("nickname", myNickname);
		message.setAttribute("photo", myPhoto);
		// The message is only added locally here; the SDK send starts when the refreshed row is
		// bound and its status is none of SUCCESS, FAIL or INPROGRESS.
		conversation.addMessage(message);
		refreshList();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to the title bar's left action and consumed; every other key goes to the
		// base class.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			onLeftClickListener();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 重置指定位置消息的状态以便重发
	 */
	private void resendAt() {
		// Setting the status back to CREATE makes the next binding of that row send it again
		// through the status handling in MessageAdapter; scrolling to the row brings it on screen
		// for that binding.
		EMMessage resendMsg = conversation.getMessage(resendPosition);
		resendMsg.status = EMMessage.Status.CREATE;
		recyclerView.setSelection(resendPosition);
	}

	/**
	 * 录音touch监听者
	 * 
	 */
	class VoiceTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true on ACTION_DOWN keeps MOVE and UP events coming to this listener;
			// returning false on failure gives up the gesture.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Without mounted external storage recording is refused with a toast.
				if (!MessageSummaryUtils.isExternalStorageMounted()) {
					sendMessage(null,
							getString(R.string.text_send_voice_need_sdcard_support),null,MessageHandler.WHAT_TOAST);
					return false;
				}
				try {
					v.setPressed(true);
					// The wake lock is taken before recording starts and released on each exit:
					// release, cancel, failure and onPause.
					wakeLock.acquire();
					if (VoicePlayer.playing) {
						VoicePlayer.currentPlayer.stop();
					}
					recordContainer.setVisibility(View.VISIBLE);
					recordHint
							.setText(getString(R.string.text_move_up_to_cancel));
					recordHint.setBackgroundColor(0);
					// Any exception in this block rolls back the pressed state, the wake lock, the
					// recording and the overlay in the catch, then shows a failure toast.
					voiceRecorder.startRecording(null, receiverId,
							getActivity().getApplicationContext());
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					v.setPressed(false);
					if (wakeLock.isHeld())
						wakeLock.release();
					if (voiceRecorder != null) {
						voiceRecorder.discardRecording();
					}
					recordContainer.setVisibility(View.INVISIBLE);
					sendMessage(null,
							getString(R.string.text_recoding_fail),null,MessageHandler.WHAT_TOAST);
				}

				return false;
			case MotionEvent.ACTION_MOVE: {
				// A negative y means the finger has slid above the top of the button; the hint
				// switches to release-to-cancel on a red background and back again when the finger
				// returns.
				if (event.getY() < 0) {
					recordHint
							.setText(getString(R.string.text_release_to_cancel));
					recordHint
							.setBackgroundResource(R.drawable.bg_corner_5_solid_55ff0000);
				} else {
					recordHint
							.setText(getString(R.string.text_move_up_to_cancel));
					recordHint.setBackgroundColor(0);
				}
				return true;
			}
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				recordContainer.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld())
					wakeLock.release();
				// Releasing above the button discards the recording instead of sending it.
				if (event.getY() < 0) {
					// 放弃录音
					voiceRecorder.discardRecording();
				} else {
					// 停止录音并发送
					String st1 = getResources().getString(
							R.string.text_recording_without_permission);
					String st2 = getResources()
							.getString(
									R.string.text_the_recording_time_is_too_short);
					String st3 = getResources().getString(
							R.string.text_send_failure_please);
					try {
						// stopRecoding returns the length: above 0 it is sent as a voice message,
						// -1011 shows st1, and any other value shows st2; an exception shows st3.
						int length = voiceRecorder.stopRecoding();
						if (length > 0) {
							sendVoice(voiceRecorder.getVoiceFilePath(),
									Integer.toString(length));
						} else if (length == -1011) {
							sendMessage(null,st1,null,MessageHandler.WHAT_TOAST);
						} else {
							sendMessage(null,st2,null,MessageHandler.WHAT_TOAST);
						}
					} catch (Exception e) {
						e.printStackTrace();
						sendMessage(null,st3,null,MessageHandler.WHAT_TOAST);
					}
				}
				return true;
			// Any other action, such as ACTION_CANCEL, ends the gesture as a cancel: overlay
			// hidden, wake lock released and recording discarded.
			default:
				v.setPressed(false);
				recordContainer.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld())
					wakeLock.release();
				if (voiceRecorder != null) {
					voiceRecorder.discardRecording();
				}
				return false;
			}
		}
	}

	/**
	 * Without text, the more button is shown and the send button hidden. With text, it is the
	 * other way round.
	 */
	private class InputTextListener implements OnTextChangedListener {
		@Override
		public void onTextChanged(Editable editable, boolean isEmpty) {
			if (isEmpty) {
				setViewVisible(moreToggle, View.VISIBLE);
				setViewVisible(sendButton, View.GONE);
			} else {
				setViewVisible(moreToggle, View.GONE);
				setViewVisible(sendButton, View.VISIBLE);
			}
		}
	}
	
	/**
	 * Renders the messages array with one layout per message type and direction, and starts or
	 * tracks the sending of outgoing rows as they are bound. spanCache keeps the built sticker
	 * text per message id so rebinding the same message does not reload its images.
	 */
	private class MessageAdapter extends UltimateRecycleAdapter {
		private Map<String, SpannableStringBuilder> spanCache = new HashMap<String, SpannableStringBuilder>();

		public MessageAdapter(Context context, List<?> data, int layoutId) {
			super(context, data, layoutId, null, 0);
		}
		
		@Override
		public int getAdapterItemCount() {
			return messages == null ? 0 : messages.length;
		}
		
		/**
		 * A null array or a position at or past the end gives null instead of throwing, so callers
		 * such as onRefresh and getViewType must handle null.
		 */
		public EMMessage getMessage(int position) {
			return messages == null || position >= messages.length ? null
					: messages[position];
		}



		public Object getItem(int position) {
			return getMessage(position);
		}

		@Override
		public int getViewType(int position) {
			// Each type and direction has its own code, matched in onCreateUltimateHolder: text 16
			// received and 17 sent, image 19 and 18, location 5 and 4, voice 7 and 6. Other types
			// and missing messages give -1, which falls to the same sent-text layout as 17.
			EMMessage message = getMessage(position);
			if (message != null) {
				EMMessage.Direct direction = message.direct;
				switch (message.getType()) {
				case TXT:
					return direction == EMMessage.Direct.RECEIVE ? 16 : 17;
				case IMAGE:
					return direction == EMMessage.Direct.RECEIVE ? 19 : 18;
				case LOCATION:
					return direction == EMMessage.Direct.RECEIVE ? 5 : 4;
				case VOICE:
					return direction == EMMessage.Direct.RECEIVE ? 7 : 6;
				}
			}
			return -1;
		}

		@Override
		public RecyclerView.ViewHolder onCreateUltimateHolder(ViewGroup parent,
				int viewType) {
			switch (viewType) {
				case 4:
					return new UltimateRecycleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_chat_sent_location, parent,
							false),this);
				case 5:
					return new UltimateRecycleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_chat_received_location, parent,
							false),this);
				case 6:
					return new UltimateRecycleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_chat_send_voice, parent,
							false),this);
				case 7:
					return new UltimateRecycleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_chat_received_voice, parent,
							false),this);
				case 18:
					return new UltimateRecycleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_chat_send_picture, parent,
							false),this);
				case 19:
					return new UltimateRecycleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_chat_received_picture, parent,
							false),this);
				case 16:
					return new UltimateRecycleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_chat_received_message, parent,
							false),this);
				default:
					return new UltimateRecycleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_chat_send_message, parent,
							false),this);
			
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void convert(Object d, final UltimateRecycleHolder e, int position) {
			final EMMessage message = (EMMessage) d;
			EMMessage.ChatType chatType = message.getChatType();
			// 时间戳
			TextView timeView = (TextView) e.getView(R.id.tv_timestamp);
			// The timestamp shows on the first row and whenever this message is not close enough
			// in time to the previous one, so a burst of messages shares one header.
			if (position == 0) {
				timeView.setText(DateUtils.getTimestampString(new Date(
						message.getMsgTime())));
				timeView.setVisibility(View.VISIBLE);
			} else {
				EMMessage prevMessage = getMessage(position - 1);
				if (prevMessage != null
						&& DateUtils.isCloseEnough(message.getMsgTime(),
								prevMessage.getMsgTime())) {
					timeView.setVisibility(View.GONE);
				} else {
					timeView.setText(DateUtils.getTimestampString(new Date(
							message.getMsgTime())));
					timeView.setVisibility(View.VISIBLE);
				}
			}
			// 昵称
			if (chatType != EMMessage.ChatType.Chat) {
				// Names appear only outside one-to-one chats, taken from the sender's nickname
				// attribute with a fixed fallback string when absent.
				String from = message.getStringAttribute("nickname",
						"\u533f\u540d\u7528\u6237");
				e.setVisibility(R.id.tv_nickname, View.VISIBLE);
				e.setText(R.id.tv_nickname, from);
			}
			// 头像
			if (message.direct == EMMessage.Direct.SEND) {
				// Sent rows use the local user's photo and clear any portrait click; received rows
				// use the message's photo attribute and open the sender's profile on tap.
				e.setImageViewByAddress(myPhoto, R.id.iv_portrait,
						LoadType.HTTP, null);
				e.setOnClickListener(R.id.iv_portrait, null);
			} else {
				e.setImageViewByAddress(
						message.getStringAttribute("photo",
								"\u533f\u540d\u7528\u6237"),
						R.id.iv_portrait, LoadType.HTTP, null);
				e.setOnClickListener(R.id.iv_portrait, new OnClickListener() {
					@Override
					public void onClick(View view) {
						replaceFragment(new StrangerInfoFragment()
						.setArgument(new String[] { "s_mobile" },
								new Object[] { message.getFrom() }), true);
					}
				});
			}
			// 是否是已读消息
			ackMessage(e, message, chatType);
			// 内容
			switch (message.getType()) {
			case TXT:
				setTextContent(message, e, position);
				break;
			case IMAGE:
				setImageContent(message, e, position);
				break;
			case LOCATION:
				setLocationContent(message, e, position);
				break;
			case VOICE:
				setVoiceContent(message, e, position);
				break;
			}
			// Tapping the status icon of a sent row resets it to CREATE and calls setStatus, whose
			// default branch sends it again.
			if (message.direct == EMMessage.Direct.SEND) {
				e.setOnClickListener(R.id.iv_msg_status,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								message.status = EMMessage.Status.CREATE;
								setStatus(message, e);
							}
						});
			}

		}

		/**
		 * 已读回执
		 * 
		 * @param e
		 * @param message
		 */
		private void ackMessage(UltimateRecycleHolder e, EMMessage message,
				EMMessage.ChatType chatType) {
			// Sent one-to-one rows that have a tv_ack view show it once isAcked is true. Otherwise
			// text and location messages in a one-to-one chat that are not yet acked send a read
			// ack to the sender on binding, and isAcked is set so the ack is sent once.
			if (chatType == EMMessage.ChatType.Chat
					&& message.direct == EMMessage.Direct.SEND
					&& e.getView(R.id.tv_ack) != null) {
				if (message.isAcked)
					e.setVisibility(R.id.tv_ack, View.VISIBLE);
				else
					e.setVisibility(R.id.tv_ack, View.GONE);
			} else if ((message.getType() == EMMessage.Type.TXT || message.getType() == EMMessage.Type.LOCATION)
					&& !message.isAcked && chatType == EMMessage.ChatType.Chat) {
				try {
					EMChatManager.getInstance().ackMessageRead(
							message.getFrom(), message.getMsgId());
					message.isAcked = true;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}

		/**
		 * 设置文本消息
		 *
		 * @param message
		 *            消息对象
		 * @param e
		 *            listView的item
		 * @param position
		 *            消息索引
		 */
		private void setTextContent(EMMessage message,
				final UltimateRecycleHolder e, int position) {
			// txt_msgType picks the renderer: facetype shows one large sticker, emojitype text
			// with inline stickers, and anything else, including messages without the attribute,
			// plain text with local smileys.
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			final ImageView picture = (ImageView) e.getView(R.id.iv_Picture);
			final GifMovieView gif = (GifMovieView) e.getView(R.id.iv_Gif);
			final TextView content = (TextView) e.getView(R.id.tv_content);
			((View) content.getParent()).setVisibility(View.VISIBLE);
			java.lang.String txtMessageType = "";
			JSONArray jsonarrayData = null;
			// A missing txt_msgType throws EaseMobException, which is ignored, so txtMessageType
			// stays empty and the default branch runs.
			try {
				txtMessageType = message.getStringAttribute("txt_msgType");
				jsonarrayData = message.getJSONArrayAttribute("msg_data");
			} catch (EaseMobException e1) {
			}
			switch (txtMessageType) {
			case "facetype":
				content.setVisibility(View.GONE);
				picture.setVisibility(View.VISIBLE);
				// A loading image is shown and clicks are disabled until the sticker is fetched;
				// view changes made from the fetch callback are posted with runOnUiThread.
				Glide.with(getActivity())
						.load(Integer.valueOf(R.drawable.bqmm_emoji_loading))
						.into(picture);
				gif.setVisibility(View.GONE);
				gif.setClickable(false);
				picture.setClickable(false);
				bqmm.fetchBigEmojiByCodeList(getActivity(),
						BQMMMessageHelper.parseFaceMsgData(jsonarrayData),
						new IFetchEmojisByCodeListCallback() {
							@Override
							public void onSuccess(final List<Emoji> emojis) {
								if (emojis != null && emojis.size() > 0) {
									final Emoji emoji = emojis.get(0);
									// A sticker counts as found only with a non-empty guid; an
									// empty result or a missing guid shows the load-failed image
									// instead.
									if (emoji.getGuid() != null
											&& !emoji.getGuid().equals("")) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												gif.setClickable(true);
												picture.setClickable(true);
												picture.setVisibility(View.VISIBLE);
												// PNG stickers load into the ImageView through
												// Glide; GIF stickers hide the image and the text
												// bubble and play in the GifMovieView, from the
												// local file when pathofImage is set, else from the
												// encoded main image URL.
												if (emoji.getMainImage()
														.endsWith(".png")) {
													picture.setVisibility(View.VISIBLE);
													gif.setVisibility(View.GONE);
													Glide.with(getActivity())
															.load(emoji.getMainImage())
															.placeholder(R.drawable.icon_emoticon_loading)
															.into(picture);
												} else if (emoji.getMainImage()
														.endsWith(".gif")) {
													picture.setVisibility(View.GONE);
													(((View) content.getParent()))
															.setVisibility(View.GONE);
													gif.setVisibility(View.VISIBLE);
													if (emoji.getPathofImage() != null
															&& !emoji.getPathofImage()
																	.equals("")) {
														gif.setMovieResourceByUri(emoji
																.getPathofImage());
													} else {
														gif.setResource(com.ixdetec.core.util.StringUtils.encodeUrl(emoji
																.getMainImage()));
													}
												}
												picture.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(
															View v) {
														// Taps open the sticker's detail page only when it
														// has a package id.
														if (emoji.getPackageId() != null
																&& !emoji.getPackageId()
																		.equals("")) {
															openEmojiDetail(
																	getActivity(),
																	emoji);
														}
													}
												});
												gif.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(
															View v) {
														if (emoji.getPackageId() != null
																&& !emoji.getPackageId()
																		.equals("")) {
															openEmojiDetail(
																	getActivity(),
																	emoji);
														}
													}
												});
											}
										});
									} else {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Glide.with(getActivity())
														.load(Integer.valueOf(R.drawable.bqmm_emoji_loadfail))
														.into(picture);
											}
										});
									}
								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Glide.with(getActivity())
													.load(Integer.valueOf(R.drawable.bqmm_emoji_loadfail))
													.into(picture);
										}
									});
								}
							}

							// Fetch errors leave the loading image in place.
							@Override
							public void onError(Throwable throwable) {
							}
						});
				break;
			case "emojitype":
				content.setVisibility(View.VISIBLE);
				picture.setVisibility(View.GONE);
				gif.setVisibility(View.GONE);
				content.setText("");
				// The text is cleared first so a recycled row does not keep showing the previous
				// message while stickers load.
				setMixedTextAsync(content,
						BQMMMessageHelper.parseMixedMsgData(jsonarrayData),
						position, message);
				break;
			default:
				content.setVisibility(View.VISIBLE);
				picture.setVisibility(View.GONE);
				gif.setVisibility(View.GONE);
				content.setText(SmileyParser.toSmileySpannable(getActivity(),
						txtBody.getMessage()), TextView.BufferType.SPANNABLE);
			}
			// Status is applied for every text flavour, which also starts the send of a new
			// outgoing text.
			setStatus(message, e);
		}

		/**
		 * Builds a spannable in which each emoji is written as [emoCode] and then covered by an
		 * image span over exactly those characters; other parts are appended as text. Example:
		 * "hi" then an emoji with code ab gives hi[ab], and the span covers indices 2 to 6. The
		 * result is cached by message id, so later bindings reuse it.
		 */
		private void setMixedText(final TextView content, List<Object> jsonarrayData,
				EMMessage message) {
			SpannableStringBuilder spannableString = spanCache.get(message
					.getMsgId());
			if (spannableString == null) {
				spannableString = new SpannableStringBuilder();
				for (int i = 0; i < jsonarrayData.size(); i++) {
					if (jsonarrayData.get(i).getClass().equals(Emoji.class)) {
						Emoji e = (Emoji) jsonarrayData.get(i);
						String text = "[" + e.getEmoCode() + "]";
						spannableString.append(text);
						// Images are attached only when the guid is present and not the text null;
						// otherwise the bracketed code stays visible as text.
						if (e.getGuid() != null && !e.getGuid().equals("null")) {
							// PNG thumbnails are decoded at 26dp square into a static ImageSpan;
							// anything else is read from pathofImage as an animated GIF that
							// invalidates the TextView on each frame update.
							if (e.getThumbail().endsWith(".png")) {
								try {
									Bitmap b = com.ixdetec.common.image.BitmapUtils.loadBitmap(
											e.getPathofThumb(),
											com.ixdetec.common.util.DensityUtil.dpToPx(getActivity(), 26.0F),
											com.ixdetec.common.util.DensityUtil.dpToPx(getActivity(), 26.0F));
									spannableString.setSpan(new ImageSpan(
											getActivity(), b),
											spannableString.length()
													- text.length(),
											spannableString.length(),
											Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								} catch (Exception err) {
									err.printStackTrace();
								}
							} else {
								InputStream gifInputstream = null;
								try {
									gifInputstream = new FileInputStream(
											e.getPathofImage());
									AnimatedGifDrawable gifDrawable = new AnimatedGifDrawable(
											gifInputstream, e.getPathofImage(),
											new UpdateListener() {
												@Override
												public void update() {
													content.postInvalidate();
												}
											});
									AnimatedImageSpan span = new AnimatedImageSpan(
											gifDrawable);
									spannableString.setSpan(span,
											spannableString.length()
													- text.length(),
											spannableString.length(),
											Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									// The stream is closed once the drawable is built; on failure
									// it is closed in the catch and that sticker stays as text.
									gifInputstream.close();
								} catch (Exception err) {
									err.printStackTrace();
									if (gifInputstream != null) {
										try {
											gifInputstream.close();
										} catch (Exception closeErr) {
										}
									}
								}
							}
						}
					} else {
						spannableString.append(jsonarrayData.get(i).toString());
					}
				}
				spanCache.put(message.getMsgId(), spannableString);
			}
			content.setText(spannableString);
		}

		private void setMixedTextAsync(final TextView content,
				final List<Object> jsonarrayData, final int position,
				final EMMessage message) {
			// texcode is the plain text form, shown directly when the data holds no stickers.
			// Otherwise the small stickers are fetched and the spannable built on the UI thread; a
			// null result falls back to the plain text and an error leaves the cleared field
			// empty.
			final String texcode = BQMMMessageHelper
					.parseMixedMsgToString(jsonarrayData);
			if (!BQMMMessageHelper.isMixedMessage(jsonarrayData)) {
				content.setText(texcode);
			} else {// 文字加表情
				BQMM.getInstance().fetchSmallEmojiByCodeList(getActivity(),
						BQMMMessageHelper.findEmojiFormMixedMsg(jsonarrayData),
						new IFetchEmojisByCodeListCallback() {
							@Override
							public void onSuccess(final List<Emoji> emojis) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (emojis == null) {
											content.setText(texcode);
										} else {
											setMixedText(content,
													BQMMMessageHelper.parseMixedMsg(
															texcode, emojis),
													message);
										}
									}
								});
							}

							@Override
							public void onError(Throwable throwable) {
							}
						});
			}
		}

		/**
		 * Passes the whole Emoji as a Serializable extra under Emoji_Detail.
		 */
		private void openEmojiDetail(Activity context, Emoji emoji) {
			Intent intent = new Intent(context, EmojiDetail.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("Emoji_Detail", emoji);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}

		/**
		 * Applies to sent rows only. SUCCESS hides both indicators, FAIL shows the error icon and
		 * INPROGRESS the spinner; any other status, such as CREATE on a new or reset message,
		 * starts the send through resendMessage.
		 */
		private void setStatus(EMMessage message, UltimateRecycleHolder e) {
			if (message.direct == EMMessage.Direct.SEND) {
				switch (message.status) {
				case SUCCESS: // 发送成功
					e.setVisibility(R.id.pb_sending, View.GONE);
					e.setVisibility(R.id.iv_msg_status, View.GONE);
					break;
				case FAIL: // 发送失败
					e.setVisibility(R.id.pb_sending, View.GONE);
					e.setVisibility(R.id.iv_msg_status, View.VISIBLE);
					break;
				case INPROGRESS: // 发送中
					e.setVisibility(R.id.pb_sending, View.VISIBLE);
					e.setVisibility(R.id.iv_msg_status, View.GONE);
					break;
				default:
					// 发送消息
					resendMessage(message, e);
				}
			}
		}

		/**
		 * 设置图片消息
		 *
		 * @param d
		 *            消息对象
		 * @param e
		 *            listView的item
		 */
		private void setImageContent(final EMMessage d, final UltimateRecycleHolder e, int p) {
			// Received images still downloading get a download callback; other received images
			// load from the remote URL. Sent images load from the local file and follow the
			// status: done or failed ends the progress view, in progress checks once, and any
			// other status starts sendWithProgress.
			final ImageMessageBody body = (ImageMessageBody) d.getBody();
			final ProgressImageView progressImage = (ProgressImageView) e
					.getView(R.id.iv_pro);
			String imagePath = null;
			if (d.direct == EMMessage.Direct.RECEIVE) {
				if (d.status == EMMessage.Status.INPROGRESS) {
					// imagePath stays null for an image still downloading, so its click listener
					// receives null.
					setFileDownload(d, e);// 下载图片
				} else {
					imagePath = body.getRemoteUrl();
					e.setImageViewByAddress(imagePath, progressImage
							.getImageView(), LoadType.HTTP, null);
				}
			} else {
				imagePath = body.getLocalUrl();
				e.setImageViewByAddress(imagePath, progressImage.getImageView(),
						LoadType.STORAGE, null);
				switch (d.status) {
				case SUCCESS:// 发送成功
					progressImage.loadComplete();
					e.setVisibility(R.id.iv_msg_status, View.GONE);
					break;
				case FAIL:// 发送失败
					progressImage.loadComplete();
					e.setVisibility(R.id.iv_msg_status, View.VISIBLE);
					break;
				case INPROGRESS:// 发送中
					e.setVisibility(R.id.iv_msg_status, View.GONE);
					// Posted once per binding: it writes the current progress, since lastUpdate
					// starts at 0 and the first run always passes the 1000 ms check, and ends the
					// progress view if the message has already succeeded or failed by then.
					getActivity().runOnUiThread(new Runnable() {
						int interval = 1000;
						long lastUpdate = 0;

						@Override
						public void run() {
							long now = System.currentTimeMillis();
							if (now - lastUpdate >= interval) {
								progressImage.setTextProgress(d.progress);
								lastUpdate = now;
							}
							if (d.status == EMMessage.Status.SUCCESS) {
								progressImage.loadComplete();
							} else if (d.status == EMMessage.Status.FAIL) {
								progressImage.loadComplete();
								e.setVisibility(R.id.iv_msg_status,
										View.VISIBLE);
								sendMessage(
										null,
										getString(R.string.text_send_fail)
												+ getString(R.string.text_connect_failuer_toast),null,MessageHandler.WHAT_TOAST);
							}
						}
					});
					break;
				default:
					sendWithProgress(d, e);
				}
			}
			// Received rows open the large image over HTTP and sent rows open it from storage.
			progressImage.setOnClickListener(new ImageClickListener(imagePath,
					d.direct == EMMessage.Direct.RECEIVE));
		}

		/**
		 * 点击查看大图
		 */
		private class ImageClickListener implements OnClickListener {
			private final String url;
			private final boolean isRemote;

			public ImageClickListener(String url, boolean isRemote) {
				this.url = url;
				this.isRemote = isRemote;
			}

			@Override
			public void onClick(View v) {
				// The viewer takes a one-item list plus the load type as its enum ordinal.
				List<Object> data = new ArrayList<Object>();
				data.add(url);
				startActivity(DisplayImageActivity.class,
						new String[] { "c_data", "s_data_type", "i_load_type" },
						new Object[] {
								data,
								"data_list",
								isRemote ? LoadType.HTTP.ordinal()
										: LoadType.STORAGE.ordinal() }, false);
			}
		}

		/**
		 * 设置语音消息
		 */
		private void setVoiceContent(EMMessage message,
				final UltimateRecycleHolder e, int position) {
			// The length label is the duration followed by a double-quote mark, so 5 becomes 5".
			VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
			e.setText(R.id.tv_length, voiceBody.getLength() + "\"");
			ImageView voiceIconView = (ImageView) e.getView(R.id.iv_voice);
			final ProgressBar pb = (ProgressBar) e.getView(R.id.pb_sending);
			final ImageView statusView = (ImageView) e
					.getView(R.id.iv_msg_status);
			// A new VoicePlayer is attached on each binding to handle taps on the icon.
			voiceIconView.setOnClickListener(new VoicePlayer(message,
					voiceIconView, this, ChatFragment.this));

			// Only the row whose id equals playingMsgId, while VoicePlayer.playing is set, shows
			// the animated icon; every other row gets the static one, so recycled rows do not keep
			// animating.
			if (playingMsgId != null && playingMsgId.equals(message.getMsgId())
					&& VoicePlayer.playing) {
				if (message.direct == EMMessage.Direct.RECEIVE) {
					voiceIconView
							.setImageResource(R.anim.anim_voice_from_icon);
				} else {
					voiceIconView.setImageResource(R.anim.anim_voice_to_icon);
				}
				AnimationDrawable voiceAnimation = (AnimationDrawable) voiceIconView
						.getDrawable();
				voiceAnimation.start();
			} else {
				if (message.direct == EMMessage.Direct.RECEIVE) {
					voiceIconView
							.setImageResource(R.drawable.chatfrom_voice_playing);
				} else {
					voiceIconView
							.setImageResource(R.drawable.chatto_voice_playing);
				}
			}
			if (message.direct == EMMessage.Direct.RECEIVE) {
				// Received voice still downloading shows the spinner; success hides it and rebinds
				// the row at its current layout position, and error only hides it.
				if (message.status == EMMessage.Status.INPROGRESS) {
					pb.setVisibility(View.VISIBLE);
					((FileMessageBody) message.getBody())
							.setDownloadCallback(new EMCallBack() {
								@Override
								public void onSuccess() {
									getActivity().runOnUiThread(
											new Runnable() {
												public void run() {
													pb.setVisibility(View.INVISIBLE);
													itemChange(e.getLayoutPosition());
												}
											});
								}

								@Override
								public void onProgress(int progress,
										String status) {
								}

								@Override
								public void onError(int code, String message) {
									getActivity().runOnUiThread(
											new Runnable() {
												public void run() {
													pb.setVisibility(View.INVISIBLE);
												}
											});
								}

							});
				} else {
					pb.setVisibility(View.INVISIBLE);
				}
			} else {
				// Sent voice follows the same status rules as setStatus, including starting the
				// send for a new message.
				switch (message.status) {
				case SUCCESS:// 发送成功
					pb.setVisibility(View.GONE);
					statusView.setVisibility(View.GONE);
					break;
				case FAIL:// 发送失败
					pb.setVisibility(View.GONE);
					statusView.setVisibility(View.VISIBLE);
					break;
				case INPROGRESS:// 发送中
					pb.setVisibility(View.VISIBLE);
					statusView.setVisibility(View.GONE);
					break;
				default:
					// 发送消息
					resendMessage(message, e);
				}
			}
		}

		/**
		 * 设置位置消息
		 *
		 * @param message
		 * @param e
		 * @param position
		 */
		@SuppressWarnings("unchecked")
		private void setLocationContent(EMMessage message,
				final UltimateRecycleHolder e, int position) {
			final LocationMessageBody locBody = (LocationMessageBody) message
					.getBody();
			e.setText(R.id.tv_location, locBody.getAddress());
			final LatLng location = new LatLng(locBody.getLatitude(),
					locBody.getLongitude());
			e.getView(R.id.tv_location).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							replaceFragment(new BaiduMapFrag().setArgument(
									new String[] { "d_longitude", "d_latitude",
											"s_address" }, new Object[] {
											location.longitude, location.latitude,
											locBody.getAddress() }), true);
						}
					});
			// Sent locations follow the same status rules; INPROGRESS shows the spinner without
			// touching the error icon.
			if (message.direct == EMMessage.Direct.SEND) {
				switch (message.status) {
				case SUCCESS:
					e.setVisibility(R.id.pb_sending, View.GONE);
					e.setVisibility(R.id.iv_msg_status, View.GONE);
					break;
				case FAIL:
					e.setVisibility(R.id.pb_sending, View.GONE);
					e.setVisibility(R.id.iv_msg_status, View.VISIBLE);
					break;
				case INPROGRESS: // 发送中
					e.setVisibility(R.id.pb_sending, View.VISIBLE);
					break;
				default:
					// 发送消息
					resendMessage(message, e);
				}
			}
		}

		/**
		 * 发送消息
		 *
		 * @param message
		 * @param holder
		 */
		public void resendMessage(final EMMessage message,
				final UltimateRecycleHolder holder) {
			// 发送之前显示发送进度，发送后更新
			holder.setVisibility(R.id.iv_msg_status, View.GONE);
			// Spinner on and error icon off before sending; success and error both end in
			// updateAfterSend, which reads the final status from the message itself.
			holder.setVisibility(R.id.pb_sending, View.VISIBLE);
			EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
				@Override
				public void onSuccess() {
					updateAfterSend(message, holder);
				}

				@Override
				public void onError(int code, String error) {
					updateAfterSend(message, holder);
				}

				@Override
				public void onProgress(int progress, String status) {
				}
			});
		}

		/**
		 * 设置视频、文件形的附件下载状态
		 *
		 * @param message
		 * @param e
		 */
		private void setFileDownload(final EMMessage message,
				final UltimateRecycleHolder e) {
			// Video rows show the spinner and percentage; image rows report progress into the
			// ProgressImageView. On success the row is rebound at its layout position; errors are
			// ignored.
			final FileMessageBody body = (FileMessageBody) message.getBody();
			final ProgressImageView progressImage = (ProgressImageView) e
					.getView(R.id.iv_pro);
			if (message.getType() == EMMessage.Type.VIDEO) {// 视频
				e.setVisibility(R.id.pb_sending, View.VISIBLE);
				e.setVisibility(R.id.tv_progress, View.VISIBLE);
			}
			body.setDownloadCallback(new EMCallBack() {
				@Override
				public void onSuccess() {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (message.getType() == EMMessage.Type.IMAGE) {
								progressImage.loadComplete();
							}
							itemChange(e.getLayoutPosition());
						}
					});
				}

				@Override
				public void onProgress(final int i, String s) {
					if (message.getType() == EMMessage.Type.IMAGE) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressImage.setTextProgress(i);
							}
						});
					}
				}

				@Override
				public void onError(int i, String s) {
				}
			});
		}

		/**
		 * 发送消息并显示发送进度
		 *
		 * @param message
		 * @param e
		 */
		private void sendWithProgress(final EMMessage message,
				final UltimateRecycleHolder e) {
			// Used for outgoing images: resets progress to 0 (or 0% for video), sends, and reports
			// progress, success and failure back to the row on the UI thread. Each callback checks
			// isFragAttach first because it reaches the UI thread through getActivity.
			try {
				final ProgressImageView progressImage = (ProgressImageView) e
						.getView(R.id.iv_pro);
				final EMMessage.Type type = message.getType();
				if (type == EMMessage.Type.VIDEO) {
					e.setVisibility(R.id.iv_msg_status, View.GONE);
					e.setVisibility(R.id.pb_sending, View.VISIBLE);
					e.setVisibility(R.id.tv_progress, View.VISIBLE);
					e.setText(R.id.tv_progress, "0%");
				} else if (type == EMMessage.Type.IMAGE) {
					e.setVisibility(R.id.iv_msg_status, View.GONE);
					progressImage.setTextProgress(0);
				}
				EMChatManager.getInstance().sendMessage(message,
						new EMCallBack() {
							@Override
							public void onSuccess() {
								if (isFragAttach()) {
									// On success the message is imported into the local store
									// before the row is updated.
									EMChatManager.getInstance().importMessage(
											message, false);
									getActivity().runOnUiThread(
											new Runnable() {
												@Override
												public void run() {
													if (type == EMMessage.Type.IMAGE) {
														progressImage
																.loadComplete();
													} else {
														e.setVisibility(
																R.id.iv_msg_status,
																View.GONE);
														e.setVisibility(
																R.id.pb_sending,
																View.GONE);
														e.setVisibility(
																R.id.tv_progress,
																View.GONE);
													}
												}
											});
								}
							}

							@Override
							public void onError(int error, String msg) {
								if (isFragAttach()) {
									getActivity().runOnUiThread(
											new Runnable() {
												@Override
												public void run() {
													if (type == EMMessage.Type.IMAGE) {
														progressImage
																.loadComplete();
													} else {
														e.setVisibility(
																R.id.pb_sending,
																View.GONE);
														e.setVisibility(
																R.id.tv_progress,
																View.GONE);
													}
													e.setVisibility(
															R.id.iv_msg_status,
															View.VISIBLE);
													sendMessage(
															null,
															getString(R.string.text_send_fail)
																	+ getString(R.string.text_connect_failuer_toast),null,MessageHandler.WHAT_TOAST);
												}
											});
								}
							}

							@Override
							public void onProgress(final int progress,
									String status) {
								if (isFragAttach()) {
									getActivity().runOnUiThread(
											new Runnable() {
												@Override
												public void run() {
													if (type == EMMessage.Type.IMAGE) {
														progressImage
																.setTextProgress(progress);
													} else {
														e.setText(
																R.id.tv_progress, progress
																		+ "%");
													}
												}
											});
								}
							}
						});
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		/**
		 * 发送消息后更新自身UI
		 *
		 * @param message
		 * @param e
		 */
		private void updateAfterSend(final EMMessage message,
				final UltimateRecycleHolder e) {
			// Posts to the row's own view so the update runs on the UI thread. Only FAIL produces
			// a toast: -2001 and -2000 each select their own message text and any other error the
			// connection text. The row is then rebound at its layout position to redraw the final
			// status.
			e.getContentView().post(new Runnable() {
				@Override
				public void run() {
					if (message.getType() == EMMessage.Type.VIDEO) {
						e.setVisibility(R.id.tv_progress, View.GONE);
					}
					if (message.status == EMMessage.Status.SUCCESS) {
					} else if (message.status == EMMessage.Status.FAIL) {
						if (message.getError() == -2001) {
							sendMessage(null, getString(R.string.text_send_fail)
									+ getString(R.string.text_error_send_invalid_content),null,MessageHandler.WHAT_TOAST);
						} else if (message.getError() == -2000) {
							sendMessage(null, getString(R.string.text_send_fail)
									+ getString(R.string.text_error_send_not_in_the_group),null,MessageHandler.WHAT_TOAST);
						} else {
							sendMessage(null,
									getString(R.string.text_send_fail)
											+ getString(R.string.text_connect_failuer_toast),null,MessageHandler.WHAT_TOAST);
						}
					}
					itemChange(e.getLayoutPosition());
				}
			});
		}
	}
}
