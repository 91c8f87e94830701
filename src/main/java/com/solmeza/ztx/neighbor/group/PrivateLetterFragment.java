/*
 * Shows a message list whose first two rows are summary maps for friend invites and group
 * notifications, followed by chat conversations sorted newest first. openUrl rebuilds all rows
 * from the invite store and the chat manager, and it runs on resume, on refresh, on activity
 * results and after a deletion. convertItem binds either row kind. For a map row it starts a
 * user-info request, and onConnComplete later fills the row's text only if the holder still shows
 * that same map. Clicks on rows 0 and 1 open the invite screens, and other rows open a chat
 * through the parent SocialFragment. A long press on a conversation row leads through a dialog to
 * deleting that conversation.
 */
package com.solmeza.ztx.neighbor.group;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;
import com.solmeza.ztx.CommunityApplication;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.hx.db.InviteMessageDao;
import com.solmeza.ztx.hx.domain.InviteMessage;
import com.solmeza.ztx.hx.domain.InviteMessage.InviteMessageStatus;
import com.solmeza.ztx.hx.message.MessageSummaryUtils;
import com.solmeza.ztx.hx.message.SmileyParser;
import com.solmeza.ztx.neighbor.SocialActivity;
import com.solmeza.ztx.neighbor.SocialFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: PrivateLetterFragment.java
 * @Description: 私信页面
 * 
 */
public class PrivateLetterFragment extends UltimateMaterialRecyclerFrag
		implements IOSAlertDialog.OnIOSAlertClickListener, OnRefreshListener,
		UltimateRecycleAdapter.OnItemClickListener,
		UltimateRecycleAdapter.OnItemLongClickListener {

	@Override
	public void initEvent(Bundle bundle) {
		super.initEvent(bundle);

		setOnItemLongClickListener(this);
		setOnItemClickListener(this);
		setOnRefreshListener(this);
	}

	@Override
	public int getItemViewRes() {
		return R.layout.lay_chat_priletter_item;
	}

	@Override
	public void convertItem(Object item, UltimateRecycleHolder holder,
			int position) {
		Compatible.compatSize(holder.getView(R.id.iv_portrait), 130);
		// The item is stored as the tag of tv_message so that onConnComplete can tell whether this
		// holder has since been rebound to another row.
		holder.getView(R.id.tv_message).setTag(item);

		if (item instanceof EMConversation) {
			EMConversation conversation = (EMConversation) item;
			// 显示消息未读数
			if (conversation.getUnreadMsgCount() > 0) {
				holder.setText(R.id.tv_unread_count,
						conversation.getUnreadMsgCount());
				holder.setVisibility(R.id.tv_unread_count, View.VISIBLE);
			} else {
				holder.setVisibility(R.id.tv_unread_count, View.INVISIBLE);
			}

			// Name, portrait, text, time and the failure icon are only set when the conversation
			// holds at least one message, because they are all read from the last message.
			if (conversation.getMsgCount() != 0) {
				// 获取和某个人聊天的最后一条消息
				EMMessage lastMessage = conversation.getLastMessage();

				// A received single-chat message carries the sender's "nickname" and "photo"
				// attributes. Sent messages and group messages use "to_nickname" and "to_photo".
				// Missing values fall back to "匿名" and an empty address.
				if (lastMessage.getChatType() == EMMessage.ChatType.Chat) {
					if (lastMessage.direct == EMMessage.Direct.RECEIVE) {
						holder.setText(R.id.tv_nickname,
								lastMessage.getStringAttribute("nickname", "匿名"));
						holder.setImageViewByAddress(
								lastMessage.getStringAttribute("photo", ""),
								R.id.iv_portrait,
								UltimateImageLoaderHelper.LoadType.HTTP, null);
					} else {
						holder.setText(
								R.id.tv_nickname,
								lastMessage.getStringAttribute("to_nickname",
										"匿名"));
						holder.setImageViewByAddress(
								lastMessage.getStringAttribute("to_photo", ""),
								R.id.iv_portrait,
								UltimateImageLoaderHelper.LoadType.HTTP, null);
					}
				} else {
					holder.setText(R.id.tv_nickname,
							lastMessage.getStringAttribute("to_nickname", "匿名"));
					holder.setImageViewByAddress(
							lastMessage.getStringAttribute("to_photo", ""),
							R.id.iv_portrait,
							UltimateImageLoaderHelper.LoadType.HTTP, null);
				}

				((TextView) holder.getView(R.id.tv_message)).setText(
						SmileyParser.toSmileySpannable(getActivity(),
								MessageSummaryUtils.describeMessage(
										lastMessage, getActivity())),
						TextView.BufferType.SPANNABLE);

				holder.setText(R.id.tv_time,
						DateFormat.formatDate(lastMessage.getMsgTime(),
								"HH:mm"));
				// The failure icon appears only when the last message was sent by this user and
				// its status is FAIL.
				if (lastMessage.direct == EMMessage.Direct.SEND
						&& lastMessage.status == EMMessage.Status.FAIL)
					holder.setVisibility(R.id.iv_msg_status, View.VISIBLE);
				else
					holder.setVisibility(R.id.iv_msg_status, View.GONE);
			}

		} else if (item instanceof Map) {
			Map<String, Object> map = (Map<String, Object>) item;
			// The message text is cleared here and filled later by onConnComplete once the
			// nickname request answers.
			holder.setText(R.id.tv_message, "");
			holder.setVisibility(R.id.iv_msg_status, View.GONE);

			// The friend-invite map never has an "isGroup" key, while the group map always has it.
			// An empty friend map therefore still renders as the "new friends" row.
			if (!map.containsKey("isGroup")) {
				holder.setText(R.id.tv_nickname,
						getString(R.string.text_new_friends));
				holder.setImageViewByAddress(R.drawable.icon_new_friend,
						R.id.iv_portrait,
						UltimateImageLoaderHelper.LoadType.DRAWABLE, null);

				if (!isEmpty(map.get("name"))) {
					InviteMessageStatus status = (InviteMessageStatus) map
							.get("status");
					// This call passes no request code, so its response takes the default branch
					// in onConnComplete. The extra arguments come back there as the objects array.
					openUrl(AppConfig.ServerUrl.baseUrl
							+ "/sns/hxfriendTwo/getUserinfo", new RequestParams(
							new String[] { "sess_id", "mobile" }, new String[] {
									getSessId(), map.get("name").toString() }),
							false, status, holder, map);
				}
			} else {
				holder.setText(R.id.tv_nickname,
						getString(R.string.text_group_notify));
				holder.setImageViewByAddress(R.drawable.icon_group_notify,
						R.id.iv_portrait,
						UltimateImageLoaderHelper.LoadType.DRAWABLE, null);

				if (!isEmpty(map.get("name"))
						&& !isEmpty(map.get("groupName"))) {
					InviteMessageStatus status = (InviteMessageStatus) map
							.get("status");
					// The request code 1 routes this response to the group branch of
					// onConnComplete, and the group name travels as objects[2].
					openUrl(AppConfig.ServerUrl.baseUrl
							+ "/sns/hxfriendTwo/getUserinfo", new RequestParams(
							new String[] { "sess_id", "mobile" }, new String[] {
									getSessId(), map.get("name").toString() }),
							1, false, status, holder, map.get("groupName"), map);
				}
			}

			// "date" holds the invite time as a Long in milliseconds, which is wrapped in a Date
			// for the relative timestamp string.
			if (map.containsKey("date")) {
				holder.setText(
						R.id.tv_time,
						DateUtils.getTimestampString(new Date((Long) map
								.get("date"))));
			} else {
				holder.setText(R.id.tv_time, "");
			}

			// The badge is hidden when there is no "count" entry or the count is zero or negative.
			if (!map.containsKey("count") || (Integer) map.get("count") <= 0) {
				holder.setVisibility(R.id.tv_unread_count, View.INVISIBLE);
			} else {
				holder.setText(R.id.tv_unread_count, map.get("count"));
				holder.setVisibility(R.id.tv_unread_count, View.VISIBLE);
			}
		}
	}

	/**
	 * Copies the conversation id and row position from the bundle built on long press into the
	 * dialog's tag and flag. onIOSClick receives that tag.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle bundle,
			Object data) {
		((IOSAlertDialog) dialog).setTag(bundle.getString("conversationId"))
				.setFlag(bundle.getInt("position"));
	}

	@Override
	public void onIOSClick(View view, Object tag, int position) {
		// Only the positive button deletes. The list is then rebuilt through onRefresh so the
		// removed row disappears.
		if (view.getId() == R.id.tv_positive) {
			EMChatManager.getInstance().deleteConversation(
					String.valueOf(tag));
			onRefresh();
		}
	}

	@Override
	public void onRecycleItemLongClickListener(Object object, View view,
			int position, long id, int which) {
		// Rows 0 and 1 are the summary maps and cannot be cast to EMConversation, so only
		// conversation rows offer deletion.
		if (position >= 2) {
			Bundle bundle = new Bundle();
			EMMessage message = ((EMConversation) object).getLastMessage();
			// For a single chat the id is the message's user name. For other chat types it is the
			// message's getTo value, the same values onRecycleItemClickListener passes to
			// openChat.
			bundle.putString(
					"conversationId",
					message.getChatType() == EMMessage.ChatType.Chat ? message
							.getUserName() : message.getTo());
			bundle.putInt("position", position);

			showDialog(
					1,
					new IOSAlertDialog(getActivity()).setTitle("确定删除此消息?")
							.setOnIOSAlertClickListener(this), bundle, null);
		}
	}

	@Override
	public boolean getFlexibleVisibility() {
		return false;
	}

	@Override
	public void initFlexibleBar() {
	}

	@Override
	public void onConnComplete(String jsonData, int code, Object[] objects) {
		// objects follow the order given to openUrl in convertItem: status, holder, then the group
		// name for code 1, and the row's map last.
		InviteMessageStatus status = (InviteMessageStatus) objects[0];
		UltimateRecycleHolder holder = (UltimateRecycleHolder) objects[1];
		// The reference comparison drops responses that arrive after this holder was rebound to a
		// different item. For example, a request for map A is ignored if the holder's tag is now
		// map B or a conversation.
		if (holder.getView(R.id.tv_message).getTag() != objects[objects.length - 1]) {
			return;
		}

		// The response's "nickname" field is turned into a string by UltimateUtils.getString
		// before it is placed into the sentences below.
		Map<String, Object> result = JsonFormat.formatJson(jsonData, "nickname");
		String nickname = UltimateUtils.getString(result.get("nickname"));

		// Friend-invite requests carry no explicit code and land in the default branch. Group
		// requests use code 1 and add the group name, so BEAPPLYED with nickname "A" and group "G"
		// shows "A申请加入G". Any status not listed leaves the text empty.
		switch (code) {
		default:
			if (status == InviteMessageStatus.BEAPPLYED
					|| status == InviteMessageStatus.BEINVITEED) {
				holder.setText(R.id.tv_message, nickname + "请求加你为好友");
			} else if (status == InviteMessageStatus.BEAGREED) {
				holder.setText(R.id.tv_message, nickname + "已添加你为好友");
			} else if (status == InviteMessageStatus.AGREED) {
				holder.setText(R.id.tv_message, "已添加" + nickname + "为好友");
			} else if (status == InviteMessageStatus.REFUSED) {
				holder.setText(R.id.tv_message, "已拒绝" + nickname + "的好友申请");
			} else if (status == InviteMessageStatus.BEREFUSED) {
				holder.setText(R.id.tv_message, nickname + "拒绝添加你为好友");
			} else if (status == InviteMessageStatus.APPLY) {
				holder.setText(R.id.tv_message, "请求添加" + nickname + "为好友");
			}
			break;
		case 1:
			if (status == InviteMessageStatus.BEAPPLYED) {
				holder.setText(R.id.tv_message, nickname + "申请加入"
						+ objects[2]);
			} else if (status == InviteMessageStatus.BEINVITEED) {
				holder.setText(R.id.tv_message, nickname + "邀请你加入"
						+ objects[2]);
			} else if (status == InviteMessageStatus.BEAGREED) {
				holder.setText(R.id.tv_message, nickname + "同意你加入"
						+ objects[2]);
			} else if (status == InviteMessageStatus.AGREED) {
				holder.setText(R.id.tv_message, "你同意" + nickname + "加入 "
						+ objects[2]);
			} else if (status == InviteMessageStatus.REFUSED) {
				holder.setText(R.id.tv_message, "你拒绝" + nickname + "加入 "
						+ objects[2]);
			} else if (status == InviteMessageStatus.BEREFUSED) {
				holder.setText(R.id.tv_message, "群" + objects[2] + "拒绝你的加入");
			} else if (status == InviteMessageStatus.APPLY) {
				holder.setText(R.id.tv_message, "你申请加入 " + objects[2]);
			}
			break;
		}
	}

	/**
	 * Builds the conversation rows by pairing each non-empty conversation with the time of its
	 * last message and sorting the pairs by that time. Empty conversations are skipped because
	 * they have no last message to read a time from.
	 */
	private List<EMConversation> loadConversations() {
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();

		List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
		// Iteration runs inside a lock on the chat manager's table, so other code synchronizing on
		// the same table cannot change it during the loop.
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) {
				if (conversation.getAllMessages().size() != 0) {
					sortList.add(new Pair<Long, EMConversation>(conversation
							.getLastMessage().getMsgTime(), conversation));
				}
			}
		}
		// If sorting throws, the error is printed and the rows keep their unsorted order instead
		// of failing the whole reload.
		try {
			sortConversations(sortList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<EMConversation> list = new ArrayList<EMConversation>();
		for (Pair<Long, EMConversation> sortItem : sortList) {
			list.add(sortItem.second);
		}
		return list;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param conversationList
	 */
	private void sortConversations(
			List<Pair<Long, EMConversation>> conversationList) {
		// The comparator orders pairs newest first. For times 100 and 200, con2 is larger and 1 is
		// returned, so 200 comes before 100. Equal times return 0.
		Collections.sort(conversationList,
				new Comparator<Pair<Long, EMConversation>>() {
					@Override
					public int compare(Pair<Long, EMConversation> con1,
							Pair<Long, EMConversation> con2) {

						if (con1.first.equals(con2.first)) {
							return 0;
						} else if (con2.first.longValue() > con1.first
								.longValue()) {
							return 1;
						} else {
							return -1;
						}
					}

				});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void openUrl() {
		// Clearing first stops each refresh from appending a second copy of every row.
		clearData();

		List<InviteMessage> messages = new InviteMessageDao(getActivity())
				.getMessagesList();

		List<InviteMessage> messageList = new ArrayList<InviteMessage>();
		List<InviteMessage> groupMessageList = new ArrayList<InviteMessage>();

		for (int i = 0; i < messages.size(); i++) {
			InviteMessage message = messages.get(i);

			// Invites without a group id feed the friend row, and all others feed the group row.
			if (message.getGroupId() == null) {
				messageList.add(message);
			} else {
				groupMessageList.add(message);
			}
		}

		Map<String, Object> map = new HashMap<String, Object>();
		if (messageList.size() > 0) {
			// The friend row shows the last invite in the order the DAO returns them. Its unread
			// count comes from the "item_new_friends" entry of the application's contact map.
			InviteMessage message = messageList.get(messageList.size() - 1);
			map.put("name", message.getFrom());
			map.put("count",
					CommunityApplication.getInstance()
							.getContactMap().get("item_new_friends")
							.getUnreadMsgCount());
			map.put("date", message.getTime());
			map.put("status", message.getStatus());
		}

		Map<String, Object> mapGroup = new HashMap<String, Object>();
		// The group map is always marked with "isGroup" so convertItem can tell it apart from the
		// friend map even when both are empty.
		mapGroup.put("isGroup", true);
		if (groupMessageList.size() > 0) {
			InviteMessage message = groupMessageList
					.get(groupMessageList.size() - 1);
			mapGroup.put("name", message.getFrom());
			mapGroup.put("count", CommunityApplication
					.getInstance().getContactMap().get("item_groups")
					.getUnreadMsgCount());
			mapGroup.put("date", message.getTime());
			mapGroup.put("status", message.getStatus());
			mapGroup.put("groupName", message.getGroupName());
		}

		// Insertion order fixes the friend row at position 0 and the group row at 1. Click and
		// long-press handling depend on these positions.
		insertData(map);
		insertData(mapGroup);

		insertAllData(loadConversations());
		// Ends the refresh indicator after the rows are rebuilt.
		onRefreshComplete();
	}

	@Override
	public void onRecycleItemClickListener(Object object, View view,
			int position, long id, int which) {
		// Positions 0 and 1 open the friend-invite and group-notify fragments inside
		// SocialActivity. Every other position is a conversation row.
		switch (position) {
		case 0:
			startActivity(
					SocialActivity.class,
					new String[] { "what_ultimate_key", "ultimate_jump_class" },
					new Object[] { "key_ultimate_frag_jump",
							NewFriendsFragment.class }, false);
			break;
		case 1:
			startActivity(
					SocialActivity.class,
					new String[] { "what_ultimate_key", "ultimate_jump_class" },
					new Object[] { "key_ultimate_frag_jump",
							GroupNotifyFragment.class }, false);
			break;
		default:
			EMConversation conversation = (EMConversation) object;
			EMMessage message = conversation.getLastMessage();

			// Nickname and photo are resolved from the last message with the same attribute rules
			// used in convertItem.
			String nickName = "";
			String photo = "";
			int mType = 0;
			String mTo = "";

			if (message.getChatType() == EMMessage.ChatType.Chat) {
				if (message.direct == EMMessage.Direct.RECEIVE) {
					nickName = message.getStringAttribute("nickname", "匿名");
					photo = message.getStringAttribute("photo", "");
				} else {
					nickName = message.getStringAttribute("to_nickname", "匿名");
					photo = message.getStringAttribute("to_photo", "");
				}
			} else {
				nickName = message.getStringAttribute("to_nickname", "匿名");
				photo = message.getStringAttribute("to_photo", "");
			}

			// A single chat opens as type 1 addressed to the message's user name. Any other
			// conversation type opens as type 2 addressed to the message's getTo value.
			if (conversation.getType() == EMConversation.EMConversationType.Chat) {
				mType = 1;
				mTo = message.getUserName();
			} else {
				mType = 2;
				mTo = message.getTo();
			}

			((SocialFragment) getParentFragment()).openChat(nickName, mType,
					mTo, photo);
			break;
		}

		((SocialFragment) getParentFragment()).updateMessageBadge();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning activity triggers a full reload, whatever the request or result code.
		openUrl();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloading on every resume keeps the unread counts and last messages current after
		// leaving a chat.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		openUrl();
	}
}
