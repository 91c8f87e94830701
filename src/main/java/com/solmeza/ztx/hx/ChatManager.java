/*
 * Singleton that connects the chat SDK to the app. init must run first, as
 * CommunityApplication.init does, because it stores the context that saveInvite and the notifier
 * use. It starts the SDK and registers listeners that turn incoming friend invitations and group
 * applications into stored InviteMessage rows and raise the unread count of a contact-map entry.
 * MessageHandler passes messages received outside an open chat to Notifier. Notifier posts a chat
 * notification that reopens the most recently resumed chat screen tracked by ActivityTracker, or
 * launches the app when none is tracked.
 */
package com.solmeza.ztx.hx;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.GroupChangeListener;
import com.solmeza.ztx.CommunityApplication;
import com.solmeza.ztx.hx.db.InviteMessageDao;
import com.solmeza.ztx.hx.domain.ContactUser;
import com.solmeza.ztx.hx.domain.InviteMessage;
import com.solmeza.ztx.hx.domain.InviteMessage.InviteMessageStatus;
import com.solmeza.ztx.hx.message.MessageSummaryUtils;

/**
 * Entry to the chat SDK: login state, the friend invitations and group applications that reach
 * the user, and what happens with messages that arrive while the screens of the app listen.
 */
public class ChatManager {
	private static ChatManager instance = new ChatManager();
	private Context context;
	private MessageHandler messageHandler = new MessageHandler();
	private Notifier notifier = new Notifier();

	public static ChatManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Keeps the application context, not the caller's activity, because this singleton lives
		// as long as the process.
		this.context = context.getApplicationContext();
		EMChatManager.getInstance().init(this.context);
		EMContactManager.getInstance().setContactListener(new EMContactListener() {
			public void onContactInvited(String username, String reason) {
				// A friend invitation has no group, has status BEINVITEED and is counted on the
				// "item_new_friends" entry.
				saveInvite(username, null, null, reason, InviteMessageStatus.BEINVITEED, "item_new_friends");
			}
		});
		EMGroupManager.getInstance().addGroupChangeListener(new GroupChangeListener() {
			public void onApplicationReceived(String groupId, String groupName, String applyer, String reason) {
				// The applicant is stored as the sender, the status is BEAPPLYED, and the count
				// goes on the "item_groups" entry.
				saveInvite(applyer, groupId, groupName, reason, InviteMessageStatus.BEAPPLYED, "item_groups");
			}
		});
	}

	/**
	 * Stores an invitation for the new-friends or group-notify list and raises that entry's
	 * unread count.
	 */
	private void saveInvite(String from, String groupId, String groupName, String reason, InviteMessageStatus status, String item) {
		InviteMessage message = new InviteMessage();
		message.setFrom(from);
		message.setGroupId(groupId);
		message.setGroupName(groupName);
		message.setReason(reason);
		message.setTime(System.currentTimeMillis());
		message.setStatus(status);
		// The database of the DAO is named after the current chat user, so the invitation is
		// stored in that user's file.
		new InviteMessageDao(context).saveMessage(message);
		// The entry is created on the first invitation with a count of zero; two invitations then
		// leave it at 2.
		if (!CommunityApplication.getInstance().getContactMap().containsKey(item))
			CommunityApplication.getInstance().addContact(item);
		ContactUser entry = CommunityApplication.getInstance().getContactMap().get(item);
		entry.setUnreadMsgCount(entry.getUnreadMsgCount() + 1);
	}

	public void login(String user, EMCallBack callBack) {
		EMChatManager.getInstance().login(user, callBack);
	}

	public boolean isLoggedIn() {
		// Logged in here only means the SDK reports a current user.
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	public MessageHandler getMessageHandler() {
		return messageHandler;
	}

	public Notifier getNotifier() {
		return notifier;
	}

	public class MessageHandler {
		/**
		 * A message that reached the social tab, outside any open chat.
		 */
		public void handleMessage(EMMessage message) {
			notifier.onNewMessage(message);
		}
	}

	public class Notifier {
		/**
		 * A message for another chat than the open one: a notification that brings the chat
		 * screens back.
		 */
		public void onNewMessage(EMMessage message) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Notification channels exist from API 26; the "chat" id must match the one given to
			// the builder below.
			if (Build.VERSION.SDK_INT >= 26) {
				manager.createNotificationChannel(new NotificationChannel("chat", "chat", NotificationManager.IMPORTANCE_DEFAULT));
			}
			Activity top = ActivityTracker.getInstance().getTopActivity();
			// REORDER_TO_FRONT brings the tracked chat screen forward if it is already in the
			// task, rather than stacking a new copy.
			Intent intent = top != null ? new Intent(context, top.getClass()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
					: context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// NEW_TASK is needed because the intent is started from the application context, not
			// from an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The fixed id 1 makes each new message replace the previous notification. The title
			// falls back to the sender name when the message has no "nickname" attribute.
			manager.notify(1, new NotificationCompat.Builder(context, "chat")
					.setSmallIcon(android.R.drawable.stat_notify_chat)
					.setContentTitle(message.getStringAttribute("nickname", message.getFrom()))
					.setContentText(MessageSummaryUtils.describeMessage(message, context))
					.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
					.setAutoCancel(true).build());
		}

		/**
		 * A message for the open chat, which shows it itself.
		 */
		public void onCurrentChatMessage(EMMessage message) {
		}
	}
}
