/*
 * Deletes one package in the background. After a 3-second pause it deletes the package's folder
 * under mmemoji_cache, then its package row and its emoji rows by guid. It then posts code 74599
 * with the position to the adapter's handler, and DeletePackageHandler removes the entry on the
 * handler's thread.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.os.Message;

import com.ixdetec.bqmmsdk.utils.FileUtil;

import java.io.File;

    final class PackageDeleteTask implements Runnable {
        final DeleteClickListener owner;
        private final int         position;

        /**
         * constructor
         * @param owner class
         * @param position number
         */
        PackageDeleteTask(DeleteClickListener owner, int position) {
            this.owner = owner;
            // The position is fixed at creation and used for every lookup, so the list must not
            // change until the handler has run.
            this.position = position;

        }

        @Override
        public void run() {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException exception) {
                // An interruption is only logged, and the deletion still goes ahead.
                exception.printStackTrace();
            }
            FileUtil.deleteFolder(owner.adapter.mContext, "mmemoji_cache" + File.separator
                    + owner.adapter.packages.get(position).getGuid());
            owner.adapter.dbService
                    .deletePackageByGuid(owner.adapter.packages.get(position).getGuid());
            owner.adapter.dbService
                    .deleteEmojisByPackageId(owner.adapter.packages.get(position).getGuid());
            Message msg = new Message();
            msg.what = 74599;
            msg.arg1 = position;
            owner.adapter.handler.sendMessage(msg);
        }
    }
