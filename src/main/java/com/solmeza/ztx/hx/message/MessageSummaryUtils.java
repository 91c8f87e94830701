/*
 * Builds a short text summary of a chat message. A text message yields its own body, each other
 * known kind yields a localized label, and any other type yields an empty string; a check of the
 * external storage state sits alongside.
 */
package com.solmeza.ztx.hx.message;

import android.content.Context;
import android.os.Environment;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.solmeza.ztx.R;

public class MessageSummaryUtils {

	/**
	 * True only when the storage state string equals the mounted state, so a read-only mount does
	 * not count.
	 */
	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static String describeMessage(final EMMessage message, final Context context) {
		String digest = "";
		// A type with no case here is logged and returns an empty string rather than a label.
		switch (message.getType()) {
		case LOCATION: // 位置消息
			digest = getResString(context, R.string.text_locations);
			break;
		case IMAGE: // 图片消息
			digest = getResString(context, R.string.text_picture1);
			break;
		case VOICE: // 语音消息
			digest = getResString(context, R.string.text_voice);
			break;
		case VIDEO: // 视频消息
			digest = getResString(context, R.string.text_video);
			break;
		case TXT: // 文本消息
			digest = ((TextMessageBody) message.getBody()).getMessage();
			break;
		case FILE: // 一般文件消息
			digest = getResString(context, R.string.text_file1);
			break;
		default:
			UltimateLogger.d("error, unknow type");
			return "";
		}
		return digest;
	}
	
	static String getResString(Context context, int resId) {
		return context.getResources().getString(resId);
	}
}
