/*
 * Shows one forum post with its author, text, images, praise count and replies, and lets the user
 * praise or unpraise it, reply to it or to another reply, and delete it. initEvent reads the
 * arguments, wires the adapters and listeners, then requests the post detail. Every server answer
 * arrives in onConnComplete, which routes by tag: 4 is the delete, 1 and 2 are praise and
 * unpraise, 3 is a posted reply, and any other tag is parsed as the detail. The fields isPraise,
 * position and isPlacedTop are shared between those responses and the result Intent built on
 * delete, on the back key or on the title's back button. The submit button's listener switches
 * between a one-shot reply-to-user handler and this fragment, and hideInput switches it back.
 */
package com.solmeza.ztx.neighbor.postbar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.InputHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.CompatScrollView;
import com.bellebex.ultimatefram.view.ResizeLayout;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.ActionPopupWindow;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PostDetailFrag extends UltimateNetFrag implements TextWatcher, View.OnClickListener,
		AdapterView.OnItemClickListener, CompatScrollView.OnScrollChangeListener, ResizeLayout.OnResizeListener,
		IOSAlertDialog.OnIOSAlertClickListener, ActionPopupWindow.OnActionItemClickListener {

	private GridView imageGrid;
	private ListView replyList;
	private TextView nicknameView, dateView, contentView, praiseView, reviewButton, deleteButton;
	private ImageView portraitView;
	private CompatScrollView scrollView;

	private ImageAdapter imageAdapter;
	private ReplyAdapter replyAdapter;

	/** ----评论与回复相关变量---- **/
	private ResizeLayout reviewLayout;
	private EditText reviewInput;
	private TextView submitButton;
	private ActionPopupWindow actionPopup;

	/**
	 * Post id from the s_id argument, sent as postid in every request this screen makes.
	 */
	private String postId;
	/** 用来记录弹出输入框时的屏幕高度，若高度变大则隐藏输入法 **/
	private int lastScreenHeight;
	/** 当返回时，将此position与更改的属性一并返回 **/
	private int position;
	/**
	 * 1 when the current user has praised the post, 0 when not; null until the detail or a praise
	 * response sets it, and both menu code paths treat null as not praised.
	 */
	private Integer isPraise;
	/**
	 * When true, every result Intent carries only isPlacedTop, not the position and counts.
	 */
	private boolean isPlacedTop;

	@Override
	public void initEvent(Bundle savedInstanceState) {
		setFlexTitle(R.string.text_msg_details);
		setOnFlexibleClickListener();

		// Each value is read with toString, so a missing argument throws a NullPointerException
		// here.
		Map<String, Object> data = getArgument(new String[] { "s_id", "s_position", "b_isReview", "b_isPlacedTop" });
		postId = data.get("s_id").toString();
		position = Integer.parseInt(data.get("s_position").toString());
		boolean isReview = Boolean.valueOf(data.get("b_isReview").toString());
		isPlacedTop = Boolean.valueOf(data.get("b_isPlacedTop").toString());

		setOnClick(this, new View[] { deleteButton, submitButton, reviewButton });
		imageGrid.setAdapter(imageAdapter = new ImageAdapter(getActivity(), new ArrayList<String>(),
				R.layout.lay_simple_imageview));
		imageGrid.setOnItemClickListener(this);
		replyList.setAdapter(replyAdapter = new ReplyAdapter(getActivity(), new ArrayList<Map<String, Object>>(),
				R.layout.lay_dynamic_details_item));
		// Starting value for OnResize; it is compared against the next new height to spot the
		// keyboard closing.
		lastScreenHeight = mScreenHeight;
		reviewInput.addTextChangedListener(this);
		reviewLayout.setOnResizeListener(this);
		replyList.setOnItemClickListener(this);
		scrollView.setOnScrollChangeListener(this);

		Compatible.compatSize(portraitView, 130);
		compatTextSize(new TextView[] { reviewInput });
		// The caller can ask for the input to open at once; with null arguments it is a top-level
		// review with no reply target.
		if (isReview) {
			showReviewInput((String) null, (String) null);
		}
		// The detail request is sent without a tag, and handleResponse's default branch parses it.
		openUrl(AppConfig.ServerUrl.baseUrl + "/sns/forum/detail",
				new RequestParams(new String[] { "sess_id", "postid" }, new String[] { getSessId(), postId }));
	}

	@Override
	public int setContentView() {
		return R.layout.lay_post_bar_details;
	}

	@Override
	public void initView() {
		replyList = (ListView) findViewById(R.id.lv);
		imageGrid = (GridView) findViewById(R.id.gv);
		nicknameView = (TextView) findViewById(R.id.tv_nickname);
		dateView = (TextView) findViewById(R.id.tv_date);
		contentView = (TextView) findViewById(R.id.tv_dynamic);
		portraitView = (ImageView) findViewById(R.id.iv_portrait);
		praiseView = (TextView) findViewById(R.id.tv_praise);
		reviewButton = (TextView) findViewById(R.id.tv_ic_review);
		deleteButton = (TextView) findViewById(R.id.tv_ic_delete);
		scrollView = (CompatScrollView) findViewById(R.id.scrollview);
		reviewLayout = (ResizeLayout) findViewById(R.id.lin_review);
		reviewInput = (EditText) findViewById(R.id.et_review);
		submitButton = (TextView) findViewById(R.id.tv_submit);
	}

	@Override
	public void onConnComplete(final String returnValue, final int whatTag, Object[] params) {
		switch (whatTag) {
		// Delete succeeded: the result gives RESULT_OK with the position only for a normal post; a
		// placed-top post returns code 0 with the isPlacedTop flag.
		case 4:
			Intent intent = new Intent();
			if (!isPlacedTop) {
				intent.putExtra("position", position);
				setResult(21, Activity.RESULT_OK, intent);
			} else {
				intent.putExtra("isPlacedTop", true);
				setResult(21, 0, intent);
			}
			break;
		default:
			handleResponse(returnValue, whatTag);
			break;
		}
	}

	/**
	 * Parses a response by tag and updates the views, going through post or sendMessage to change
	 * them rather than setting them directly.
	 */
	private void handleResponse(final String returnValue, final int whatTag) {
		Map<String, Object> map = null;
		switch (whatTag) {
		case 3:
			// Response to sendReview; an empty body leaves the reply list as it is.
			if (!UltimateUtils.isEmpty(returnValue)) {
				replyAdapter.addAllDatum(JsonFormat.formatArray(returnValue, new String[] { "replyid", "postid",
						"create_time", "userid", "userinfo", "touserid", "touserinfo", "content" }), true);
			}
			break;
		case 1:
			// Praise succeeded: marks the post praised and colours the first praiseCount.length()
			// characters of the text, for example 2 characters for a count of "12", which covers
			// the number only because the span starts at index 0.
			isPraise = 1;
			map = JsonFormat.formatJson(returnValue, new String[] { "praise_count" });
			final String praiseCount = map.get("praise_count").toString();
			final SpannableStringBuilder praiseText = new SpannableStringBuilder(getString(R.string.text_f_praise1,
					praiseCount));
			praiseText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_18b4ed)), 0,
					praiseCount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			praiseView.post(new Runnable() {

				@Override
				public void run() {
					praiseView.setText(praiseText);
				}
			});
			break;
		case 2:
			// Unpraise succeeded: plain text without a span drops the highlight the praised state
			// added.
			isPraise = 0;
			praiseView.post(new Runnable() {

				@Override
				public void run() {
					praiseView.setText(getString(R.string.text_f_praise1, JsonFormat.formatJson(returnValue,
							new String[] { "praise_count" }).get("praise_count")));
				}
			});
			break;
		default:
			// Detail response: "detail" holds the post fields, and its "content" is JSON again
			// with "text" and "images", so it is parsed twice.
			final Map<String, Object> map1 = JsonFormat.formatJson(returnValue, new String[] { "detail", "reply" });
			map = JsonFormat.formatJson(map1.get("detail"), new String[] { "forumid", "forum_title", "postid", "title",
					"content", "praise_count", "create_time", "userid", "nickname", "photo", "is_praise", "do_delete" });
			Map<String, Object> dataList = JsonFormat.formatJson(map.get("content"), new String[] { "text", "images" });
			sendMessage(nicknameView, map.get("nickname").toString(), null, MessageHandler.WHAT_SET_TEXT);
			// create_time is in seconds and is turned into milliseconds, for example 1500000000
			// becomes 1500000000000.
			sendMessage(dateView, DateFormat.formatRelativeDate(Long.valueOf(map.get("create_time").toString()) * 1000),
					null, MessageHandler.WHAT_SET_TEXT);
			UltimateImageLoaderHelper.loadImage(map.get("photo"), portraitView,
					UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
			if (!isEmpty(dataList.get("text"))) {
				sendMessage(contentView, dataList.get("text"), null, MessageHandler.WHAT_SET_TEXT);
			}

			if (!isEmpty(dataList.get("images"))) {
				imageAdapter.addAllDatum(JsonFormat.formatArray(dataList.get("images")), true);
			}

			final String praiseCount1 = map.get("praise_count").toString();
			// is_praise drives both the highlighted count here and the praise or cancel label in
			// the action menu.
			isPraise = Integer.valueOf(map.get("is_praise").toString());
			if (isPraise == 1) {
				praiseView.post(new Runnable() {

					@Override
					public void run() {
						SpannableStringBuilder praiseText1 = new SpannableStringBuilder(getString(
								R.string.text_f_praise1, praiseCount1));
						praiseText1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_18b4ed)), 0,
								praiseCount1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						praiseView.setText(praiseText1);
					}
				});
			} else {
				sendMessage(praiseView, getString(R.string.text_f_praise1, praiseCount1), null, MessageHandler.WHAT_SET_TEXT);
			}

			// Matches only when do_delete parsed to the Integer 1; the delete button stays in its
			// layout state otherwise.
			if (map.get("do_delete").equals(1)) {
				sendMessage(deleteButton, null, View.VISIBLE, MessageHandler.WHAT_VISIBLE);
			}

			if (!UltimateUtils.isEmpty(map1.get("reply"))) {
				replyAdapter.addAllDatum(JsonFormat.formatArray(map1.get("reply"), new String[] { "replyid", "postid",
						"create_time", "userid", "userinfo", "touserid", "touserinfo", "content" }), true);
			}

			// Posted on the list so the scroll runs after the new rows are queued, bringing the
			// post header back to the top.
			replyList.post(new Runnable() {

				@Override
				public void run() {
					scrollView.smoothScrollTo(0, 0);
				}
			});
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			// The fragment's own submit handler posts a top-level review with no target user.
			sendReview(null);
			break;
		case R.id.tv_ic_review:
			// Each row is an icon text and a label; the row index is the location later passed to
			// onActionItemClick, where 0 toggles praise and 1 opens the review input.
			String[][] actions = new String[2][2];
			actions[0][0] = getString(R.string.text_ic_praise_hollow);
			if (isPraise != null && isPraise == 1) {
				actions[0][1] = getString(android.R.string.cancel);
			} else {
				actions[0][1] = getString(R.string.text_praise);
			}
			actions[1][0] = getString(R.string.text_ic_msg1);
			actions[1][1] = getString(R.string.text_review);
			showActionMenu(v, actions);
			break;
		case R.id.tv_ic_delete:
			// The confirmation dialog's positive button sends the delete request in onIOSClick.
			showDialog(1, null, null);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args, Object data) {
		// Every dialog id gets the same delete confirmation.
		return new IOSAlertDialog(getActivity()).setTitle(getString(R.string.text_delete_this_postbar))
				.setOnIOSAlertClickListener(this);
	}

	@Override
	public void onIOSClick(View v, Object data, int position) {
		if (v.getId() == R.id.tv_positive) {
			// Tag 4 routes the answer to the result-setting branch of onConnComplete.
			openUrl(AppConfig.ServerUrl.baseUrl + "/sns/forum/delete",
					new RequestParams(new String[] { "sess_id", "postid" }, new String[] { getSessId(), postId }), 4);
		}
	}

	private void showActionMenu(View v, String[][] datas) {
		// The popup is created once and reused; build and setActionText refresh it on each show.
		if (actionPopup == null) {
			actionPopup = new ActionPopupWindow(getActivity());
			actionPopup.setOnActionItemClickListener(this);
		}
		actionPopup.build();
		actionPopup.setActionText(datas);
		actionPopup.show(v);
	}

	/**
	 * value is the nickname shown in the hint, and userId becomes the touserid of the reply.
	 */
	private void showReviewInput(String value, final String userId) {
		InputHelper.showInputTextNull(reviewInput);
		if (isEmpty(value)) {
			reviewInput.setHint(getString(R.string.text_review));
		} else {
			reviewInput.setHint(getString(R.string.text_f_reply, isEmpty(value) ? "" : value));
		}
		// Submit stays disabled until onTextChanged sees text.
		submitButton.setEnabled(false);
		// One-shot listener: it sends the reply to userId, then gives the button back to the
		// fragment so later submits are top-level.
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendReview(userId);
				submitButton.setOnClickListener(PostDetailFrag.this);
			}
		});
	}

	/**
	 * touserId is null for a top-level review; tag 3 brings the answer to handleResponse's reply
	 * branch.
	 */
	private void sendReview(String touserId) {
		openUrl(
				AppConfig.ServerUrl.baseUrl + "/sns/forum/reply",
				new RequestParams(new String[] { "sess_id", "postid", "userid", "content" }, new String[] { getSessId(),
						postId, touserId, reviewInput.getText().toString() }), 3);
		hideInput();
	}

	@Override
	public void hideInput() {
		// Works only while the keyboard is active for the input, resetting the hint, disabling
		// submit and dropping any pending reply target.
		if (InputHelper.isActive(reviewInput)) {
			// Resets the height baseline that OnResize compares against.
			lastScreenHeight = mScreenHeight;
			InputHelper.hideInputTextNull(reviewInput);
			if (reviewInput != null) {
				reviewInput.setHint(getString(R.string.text_review));
			}
			if (submitButton != null) {
				submitButton.setEnabled(false);
				submitButton.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onLeftClickListener() {
		// Builds the same result as the back key; placed-top posts return only the flag.
		hideInput();
		Intent intent = new Intent();
		if (!isPlacedTop) {
			intent.putExtra("position", position);
			String praiseCount = praiseView.getText().toString();
			if (!isEmpty(praiseCount)) {
				// Keeps the text before the first occurrence of the text_praise string, the count
				// part of the praise label.
				intent.putExtra("praiseCount",
						praiseCount.substring(0, praiseCount.indexOf(getString(R.string.text_praise))));
			}
			intent.putExtra("isPraise", isPraise);
			// The adapter's row count is returned as the review count, so it includes replies
			// added on this screen.
			intent.putExtra("reviewCount", replyAdapter.getCount());
			setResult(21, 0, intent);
		} else {
			intent.putExtra("isPlacedTop", true);
			setResult(21, 0, intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the key-down of back and returns true, so super never receives that event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent();
			if (!isPlacedTop) {
				intent.putExtra("position", position);
				String praiseCount = praiseView.getText().toString();
				if (!isEmpty(praiseCount)) {
					intent.putExtra("praiseCount",
							praiseCount.substring(0, praiseCount.indexOf(getString(R.string.text_praise))));
				}
				intent.putExtra("isPraise", isPraise);
				intent.putExtra("reviewCount", replyAdapter.getCount());
				setResult(21, 0, intent);
			} else {
				intent.putExtra("isPlacedTop", true);
				setResult(21, 0, intent);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Submit is enabled only while the input holds text that isEmpty does not reject.
		if (s.length() > 0 && !isEmpty(s)) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void OnResize(int w, int h, int oldw, int oldh) {
		// A taller layout than last time means the keyboard closed, for example 1000 to 1600, so
		// input state is reset; the new height is stored either way, replacing the value hideInput
		// wrote.
		if (lastScreenHeight < h) {
			hideInput();
		}
		lastScreenHeight = h;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A ListView click is on a reply and starts a reply to that reply's author; any other
		// parent is the image grid.
		if (parent instanceof ListView) {
			@SuppressWarnings("unchecked")
			Map<String, Object> replyInfo = (Map<String, Object>) parent.getItemAtPosition(position);
			Map<String, Object> userinfo = JsonFormat.formatJson(replyInfo.get("userinfo"), new String[] { "nickname",
					"photo" });
			// The hint takes the nickname from the reply's userinfo, and the target id is the
			// reply's userid.
			showReviewInput(UltimateUtils.getString(userinfo.get("nickname")),
					UltimateUtils.getString(replyInfo.get("userid")));
		} else {
			@SuppressWarnings("unchecked")
			CommonAdapter<String> adapter = (CommonAdapter<String>) parent.getAdapter();
			// Opens the viewer with the full image list and the clicked index, so the user can
			// page through every image.
			startActivity(DisplayImageActivity.class, new String[] { "c_data", "s_data_type", "i_load_type",
					"i_position" }, new Object[] { adapter.getDatum(), "data_list",
					UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), position }, false);
		}
	}

	@Override
	public void onActionItemClick(ActionPopupWindow actionPopupWindow, int location, Object item, int itemId) {
		actionPopupWindow.dismiss();
		String praiseUrl = null;
		switch (location) {
		case 0:
			// null counts as not praised; praise uses tag 1 and unpraise tag 2, matching
			// handleResponse.
			if (isPraise == null || isPraise == 0) {
				praiseUrl = "praise";
				openUrl(AppConfig.ServerUrl.baseUrl + "/sns/forum/" + praiseUrl,
						new RequestParams(new String[] { "sess_id", "postid" }, new String[] { getSessId(), postId }),
						1);
			} else {
				praiseUrl = "unpraise";
				openUrl(AppConfig.ServerUrl.baseUrl + "/sns/forum/" + praiseUrl,
						new RequestParams(new String[] { "sess_id", "postid" }, new String[] { getSessId(), postId }),
						2);
			}
			break;
		case 1:
			showReviewInput((String) null, (String) null);
			break;
		}
	}

	@Override
	public void onScrollChange(View scrollView, int l, int t, int oldl, int oldt) {
		// Any scroll of the page closes the keyboard and clears a pending reply target.
		hideInput();
	}

	/**
	 * Binds a reply map to a row; the maps come from the detail and reply responses with keys such
	 * as userinfo, touserid and content.
	 */
	private class ReplyAdapter extends CommonAdapter<Map<String, Object>> {

		public ReplyAdapter(Context context, List<Map<String, Object>> data, int layoutId) {
			super(context, data, layoutId);
		}

		@Override
		public void convert(Map<String, Object> item, Holder holder, int position) {
			Compatible.compatSize(holder.getView(R.id.iv_portrait), 110);
			holder.setVisibility(R.id.tv_ic_temp, View.GONE); // 隐藏小图标
			Map<String, Object> replyInfo = JsonFormat.formatJson(item.get("userinfo"), new String[] { "nickname",
					"photo" });
			holder.setText(R.id.tv_nickname, replyInfo.get("nickname"));
			holder.setText(R.id.tv_date,
					DateFormat.formatRelativeDate(Long.valueOf(item.get("create_time").toString()) * 1000));
			holder.setImageViewByAddress(replyInfo.get("photo"), R.id.iv_portrait,
					UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
			StringBuffer buffer = new StringBuffer();
			// touserid "0" marks a top-level reply; otherwise the text becomes text_reply +
			// nickname + ": " + content, for example "Ann: hi" after the prefix.
			if (!item.get("touserid").equals("0")) {
				buffer.append(getString(R.string.text_reply));
				Map<String, Object> touserinfo = JsonFormat.formatJson(item.get("touserinfo"), new String[] {
						"nickname", "photo" });
				String nickname = UltimateUtils.isEmpty(touserinfo.get("nickname")) ? "" : touserinfo.get("nickname")
						.toString();
				buffer.append(nickname);
				buffer.append(": " + item.get("content").toString());
				// INVISIBLE keeps tv_reply's space in the layout, while top-level replies use GONE
				// to remove it.
				holder.setVisibility(R.id.tv_reply, View.INVISIBLE);
				holder.setVisibility(R.id.tv_reply_nickname, View.VISIBLE);
				holder.setText(R.id.tv_reply_nickname, nickname);
			} else {
				holder.setVisibility(R.id.tv_reply, View.GONE);
				holder.setVisibility(R.id.tv_reply_nickname, View.GONE);
				buffer.append(item.get("content").toString());
			}

			holder.setText(R.id.tv_reviews, buffer);
		}
	}

	private class ImageAdapter extends CommonAdapter<String> {

		public ImageAdapter(Context context, List<String> data, int layoutId) {
			super(context, data, layoutId);
		}

		@Override
		public void convert(String item, Holder holder, int position) {
			ImageView imageView = (ImageView) holder.getContentView();
			// Several images get fixed squares of 270 scaled pixels, for example 540 at a scale of
			// 2; a single image wraps its content with scaled minimum sizes and keeps its aspect
			// ratio.
			if (getCount() > 1) {
				imageView.setAdjustViewBounds(false);
				imageView.setLayoutParams(new AbsListView.LayoutParams((int) (270 * mScreenScale),
						(int) (270 * mScreenScale)));
			} else {
				imageView.setAdjustViewBounds(true);
				imageView.setMinimumHeight((int) (200 * mScreenScale));
				imageView.setMinimumWidth((int) (100 * mScreenScale));
				imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
			}
			holder.setImageViewByAddress(item, imageView, UltimateImageLoaderHelper.LoadType.HTTP,
					UltimateImageLoaderHelper.THUMBNAIL.T_300);
		}
	}

	@Override
	public void onDestroy() {
		// Dismisses the popup so it does not stay on screen after the fragment is destroyed.
		if (actionPopup != null) {
			actionPopup.dismiss();
		}
		super.onDestroy();
	}
}
