/*
 * Receives the messages RequestTask posts and runs the callback on this handler's thread:
 * onSuccess with the response text, or onError with the stored throwable. Any other what code is
 * ignored.
 */
package com.ixdetec.b.a.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 网络客户端请求操作响应处理器
 */
final class ResponseHandler extends Handler {
	final NetworkExecutor client;

	ResponseHandler(NetworkExecutor client) {
		this.client = client;
	}

	@Override
	public final void handleMessage(Message message) {
		Bundle data = message.getData();
		if (data != null) {
			StringCallback callback = (StringCallback) data
					.getSerializable(NetworkExecutor.responseCallbackKey);
			switch (message.what) {
			case NetworkExecutor.msgSuccess:
				// The "" default turns a null result into an empty string.
				callback.onSuccess(data.getString(NetworkExecutor.responseStringKey, ""));
				break;
			case NetworkExecutor.msgError:
				Throwable throwable = (Throwable) data
						.getSerializable(NetworkExecutor.responseThrowableKey);
				if (throwable != null) {
					callback.onError(throwable);
				}
				break;
			}
		}
	}
}
