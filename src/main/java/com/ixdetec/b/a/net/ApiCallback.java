/*
 * Receives the final result of an API call: a parsed reply or a failure.
 */
package com.ixdetec.b.a.net;

import com.ixdetec.b.a.model.ApiResponse;

public interface ApiCallback<T> {
    void onSuccess(ApiResponse<T> response);

    void onError(Throwable throwable);
}
