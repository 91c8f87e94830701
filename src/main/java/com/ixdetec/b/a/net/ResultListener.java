package com.ixdetec.b.a.net;

/**
 * Receives the outcome of a load: goods data, text, a failure, an empty result or a warning.
 */
public interface ResultListener {
	void onLoaded(TokenCache cache);

	void onTextLoaded(String text);

	void onFailed(String message);

	void onEmpty(String message);

	void onWarning(String message);
}
