/*
 * Receives push-service callbacks and turns each result into a log line, a stdout print, a toast
 * or a stored preference. Text messages are toasted after any JSON custom content has been checked
 * for a "key" entry. Registration success writes the token to preferences. Tag, unregister and
 * notification-click results only report what happened. The handlers share no state and can arrive
 * in any order.
 */
package com.solmeza.ztx.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives push callbacks. Each one logs the result or shows a toast (the register token is
 * also stored), and a null context or message ends the handler early where it is checked.
 */
public class MessageReceiver extends XGPushBaseReceiver {

	private Intent updateListIntent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");
	
	/**
	 * Shared by onTextMessage, onSetTagResult and onUnregisterResult to show their result string
	 * briefly.
	 */
	private void showToast(final Context context,final String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The text shown is the message's toString() with a prefix. Custom content is parsed only when
	 * it is non-null and non-empty. For {"key":"abc"} the value abc is logged. Broken JSON only
	 * prints a stack trace, so the toast below is still shown.
	 */
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// 获取消息内容
		String text = "收到消息:" + message.toString();
		// 获取自定义key-value
		String customContent = message.getCustomContent();
		 if(customContent != null && customContent.length() != 0){
	            try {
	                JSONObject obj = new JSONObject(customContent);
	                // isNull is true both for a missing "key" and for a JSON null value, so
	                // getString is reached only when a real value exists.
	                if(!obj.isNull("key")){
	                    String value = obj.getString("key");
	                    UltimateLogger.d("获得的value" + value);
	                }
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	        }
		UltimateLogger.d("消息偷穿" + text);
		showToast(context, text);
       
	}

	/**
	 * Logs every field of the clicked notification in one concatenated line, but only when both
	 * context and message are present.
	 */
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		// 获取标签、内容、自定义内容
		if(context != null && message != null){
			UltimateLogger.d("getContent:" + message.getContent() 
					+ "getActivityName:" + message.getActivityName() 
					+ "getCustomContent:" + message.getCustomContent()
					+ "getTitle:" + message.getTitle() 
					+ "getActionType:" + message.getActionType() 
					+ "getMsgId:" + message.getMsgId()
					+ "getNotificationActionType:" + message.getNotificationActionType());
			
			if( message.getActionType() == 0L ){
					
			}
			
		}else{
			UltimateLogger.d("onNotifactionClickedResult 为空");
		}
	}

	/**
	 * Shown notifications need no handling, so the callback is left empty.
	 */
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult result) {
	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		// Both are needed: the message supplies the token or error text. On success the token is
		// stored under xg_info for MainActivity and logged; otherwise the message and error code are.
		if (context == null || message == null) {
			return;
		}
		
		String text = "";
		if (errorCode == 0) {
			text = message.getToken();
			// The key and value arrays pair by index, so the single key s_xg_token receives the
			// token string.
			UltimatePreferenceHelper.editPreference("xg_info", new String[]{"s_xg_token"}, new Object[]{text});
		} else {
			// On failure the message object's toString() is combined with the code, and nothing is
			// written to preferences.
			text = message + "注册失败，错误码：" + errorCode;
		}
		UltimateLogger.d("注册结果" + text);
		
	}

	/**
	 * Error code 0 means success. For tag "vip" with code 3 the text is "vip" in quotes followed
	 * by the failure wording and 3. The result is printed to stdout and toasted. A null context
	 * returns before either happens.
	 */
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		System.out.println("设置" + text);
		showToast(context, text);
		
	}

	/**
	 * Builds the same quoted-tag success or failure text as onSetTagResult, but only logs it and
	 * shows no toast.
	 */
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		UltimateLogger.d("删除标记" + text);
	}

	/**
	 * The error code is appended right after the failure wording, e.g. code 5 gives 反注册失败5. The
	 * result is printed and toasted.
	 */
	@Override
	public void onUnregisterResult(Context context,
			int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		System.out.println("反注册"+text);
		showToast(context, text);
	}
}
