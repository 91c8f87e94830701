/*
 * Consumes the Back key for any dialog it is set on, returning true so Back does not dismiss that
 * dialog; every other key returns false and gets default handling.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.content.DialogInterface;
import android.view.KeyEvent;

    final class BackKeyListener implements DialogInterface.OnKeyListener {
        final DeleteClickListener owner;

        BackKeyListener(DeleteClickListener owner) {
            this.owner = owner;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK;
        }
    }
