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
import com.easemob.chat.EMMessage;
import com.solmeza.ztx.hx.message.MessageSummaryUtils;

/**
 * Entry to the chat SDK: login state, and what happens with messages that arrive while the
 * screens of the app listen.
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
		this.context = context.getApplicationContext();
		EMChatManager.getInstance().init(this.context);
	}

	public void login(String user, EMCallBack callBack) {
		EMChatManager.getInstance().login(user, callBack);
	}

	public boolean isLoggedIn() {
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
			if (Build.VERSION.SDK_INT >= 26) {
				manager.createNotificationChannel(new NotificationChannel("chat", "chat", NotificationManager.IMPORTANCE_DEFAULT));
			}
			Activity top = ActivityTracker.getInstance().getTopActivity();
			Intent intent = top != null ? new Intent(context, top.getClass()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
					: context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
