// Stand-in for the Easemob chat SDK (com.easemob): a message that carries a file. All users of
// the stand-in are on this device, so the "remote" address of a sent file is its file:// URI
// and nothing is ever downloaded.
package com.easemob.chat;

import android.net.Uri;

import com.easemob.EMCallBack;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {
    String localUrl;
    String remoteUrl;

    FileMessageBody(File file) {
        localUrl = file.getAbsolutePath();
        remoteUrl = Uri.fromFile(file).toString();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    /**
     * Received files arrive with status SUCCESS, so there is no download to report on.
     */
    public void setDownloadCallback(EMCallBack callback) {
    }
}
