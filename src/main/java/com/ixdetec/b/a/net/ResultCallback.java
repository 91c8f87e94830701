/*
 * Receives either the raw JSON text of a response or the failure.
 */
package com.ixdetec.b.a.net;

public interface ResultCallback {
	void onSuccess(String rawJson);

	void onFailure(Throwable error);
}
