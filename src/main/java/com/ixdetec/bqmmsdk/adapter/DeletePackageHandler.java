/*
 * Finishes deleting a package on the handler's thread once PackageDeleteTask has removed its files
 * and database rows. It may reset the recommend-package download flag, then broadcasts the
 * removal, drops the entry from the adapter's list, refreshes the list and dismisses the progress
 * dialog.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.os.Handler;
import android.os.Message;

import com.ixdetec.common.util.PreferenceUtils;

    final class DeletePackageHandler extends Handler {
        final EmojiPackageListAdapter adapter;

        DeletePackageHandler(EmojiPackageListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // PackageDeleteTask sends this same code, and arg1 carries the list position of
                // the deleted package.
                case 74599:
                    // clear current package
                    String recommend_guid = PreferenceUtils
                            .getString(adapter.mContext, "recommend_package", adapter.packages.get(msg.arg1).getGuid());
                    if (recommend_guid != null
                            && recommend_guid.equals(adapter.packages.get(msg.arg1).getGuid())) {
                        PreferenceUtils.putBoolean(adapter.mContext, "recommend_package", "recommend_package_isalldown",
                                false);
                    }
                    // The guid is read before the removal below, because afterwards that position
                    // holds another package or is out of range.
                    adapter.sendRemoveBroadcast(adapter.packages.get(msg.arg1).getGuid());
                    adapter.packages.remove(msg.arg1);
                    adapter.notifyDataSetChanged();
                    adapter.progressDialog.dismiss();

                    break;
                default:
                    break;
            }


        }
    }
