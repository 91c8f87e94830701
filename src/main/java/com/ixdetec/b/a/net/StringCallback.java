/*
 * Receives a raw response string or a transport failure for one queued request.
 */
package com.ixdetec.b.a.net;

import java.io.Serializable;

public interface StringCallback extends Serializable {
    void onSuccess(String result);

    void onError(Throwable t);
}
