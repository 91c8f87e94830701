// Stand-in for the Easemob chat SDK (com.easemob): callback of login, send and download.
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
