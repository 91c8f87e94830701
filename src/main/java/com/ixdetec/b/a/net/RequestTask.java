/*
 * Runs one blocking HTTP call off the calling thread and posts its outcome to client.handler as a
 * Message. useMap chooses a GET with a query built from a Map; otherwise the params string is sent
 * as a POST body. The message carries either the result text or the exception, plus the callback,
 * under the executor's keys.
 */
package com.ixdetec.b.a.net;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.util.Map;

/**
 * 网络客户端请求操作任务线程
 */
final class RequestTask implements Runnable {
	final NetworkExecutor client;
	private final String url;
	private final Object params;
	private final StringCallback callback;
	private final boolean useMap;

	RequestTask(NetworkExecutor client, boolean useMap, String url,
			Object params, StringCallback callback) {
		this.client = client;
		this.useMap = useMap;
		this.url = url;
		this.params = params;
		this.callback = callback;
	}

	@Override
	public final void run() {
		// Message.obtain binds the message to client.handler, so sendToTarget below delivers it on
		// that handler's thread.
		Message message = Message.obtain(client.handler);
		Bundle data = new Bundle();
		try {
			String result;
			if (useMap) {
				result = HttpClient.httpGetWithParams(url, (Map) params);
			} else {
				result = HttpClient.httpPost(url, (String) params);
			}
			if (result == null)
				Log.e("result---------null", "");
			// A null result, as from a POST that got a non-200 status, still counts as success.
			message.what = NetworkExecutor.msgSuccess;
			data.putString(NetworkExecutor.responseStringKey, result);

		} catch (Exception e) {
			message.what = NetworkExecutor.msgError;
			// Any Exception is Serializable, so every failure can be placed in the Bundle.
			data.putSerializable(NetworkExecutor.responseThrowableKey, e);
		}

		data.putSerializable(NetworkExecutor.responseCallbackKey, callback);
		message.setData(data);
		message.sendToTarget();
	}
}
