/*
 * Queues UI operations described by MessageInfo objects onto one shared Handler and carries them
 * out when its Looper delivers them. The static methods sendMessage, sendMessageDelayed and
 * postDelay all go through the single instance built by getInstance, so getInstance has to be
 * called first, on a thread that has a Looper. handleMessage picks the operation from msg.what and
 * reads the target view, text and tag from the MessageInfo. It then reports completion to that
 * message's listener.
 */
package com.bellebex.ultimatefram.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellebex.ultimatefram.log.UltimateLogger;

import java.lang.ref.WeakReference;

/**
 * The no-argument Handler constructor binds this handler to the Looper of the thread that first
 * calls getInstance, so every queued operation runs on that thread.
 */
public class MessageHandler extends Handler {
    /**
     * Operation codes stored in Message.what, on which handleMessage switches; WHAT_TEMP is
     * accepted but only triggers the finish callback.
     */
    public static final int WHAT_TEMP = 1118481;
    public static final int WHAT_TOAST = 94208;
    public static final int WHAT_VISIBLE = 94209;
    public static final int WHAT_SET_TEXT = 94210;
    public static final int WHAT_SET_BITMAP = 94211;
    public static final int WHAT_SET_IMAGES_RES = 94212;
    public static final int WHAT_ADD_VIEW = 94213;
    public static final int WHAT_ENABLE = 94214;
    public static final int WHAT_REMOVE_LAST_VIEW = 94215;
    /**
     * The one shared instance used by every static method; it stays null until getInstance is
     * called.
     */
    private static MessageHandler handler;
    private final Context mContext;
    /**
     * One Toast is reused for every toast message, so a new text replaces the one on screen
     * instead of stacking another toast.
     */
    private Toast mToast;

    private MessageHandler(Context context) {
        mContext = new WeakReference<Context>(context).get();
    }

    /**
     * Later calls ignore their context and return the first instance, so toasts always use the
     * context given on the first call.
     */
    public static MessageHandler getInstance(Context context) {
        if (handler == null) {
            handler = new MessageHandler(context);
        }
        return handler;
    }

    private static void checkInitIfNeed() {
        UltimateUtils.isInitInApp(handler);
    }

    public static void sendMessage(MessageInfo messageInfo, int operationType) {
        checkInitIfNeed();
        Message message = handler.obtainMessage();
        message.what = operationType;
        message.obj = messageInfo;
        handler.sendMessage(message);
    }

    public static void sendMessageDelayed(MessageInfo messageInfo, int operationType, long delayTime) {
        checkInitIfNeed();
        Message message = handler.obtainMessage();
        message.what = operationType;
        message.obj = messageInfo;
        handler.sendMessageDelayed(message, delayTime);
    }

    /**
     * Handler matches the object by identity, so only pending messages that carry this same
     * MessageInfo instance and this operation code are removed.
     */
    public static void removeMessages(MessageInfo messageInfo, int operationType) {
        checkInitIfNeed();
        handler.removeMessages(operationType, messageInfo);
    }

    public static void postDelay(Runnable runnable, int delayTime) {
        checkInitIfNeed();
        handler.postDelayed(runnable, delayTime);
    }

    public static void removeCallback(Runnable runnable) {
        checkInitIfNeed();
        handler.removeCallbacks(runnable);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        // Messages whose obj is not a MessageInfo are ignored and get no finish callback.
        Object temp = msg.obj;
        if (temp instanceof MessageInfo) {
            MessageInfo messageInfo = (MessageInfo) temp;
            String text = "";
            switch (msg.what) {
                case WHAT_TOAST:
                    text = getText(messageInfo);
                    if (mToast == null) {
                        mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(text);
                    }
                    mToast.show();
                    break;
                case WHAT_VISIBLE:
                    // The tag must be an Integer visibility constant; a null tag throws on
                    // unboxing, and any other value leaves the view unchanged.
                    switch ((Integer) getTag(messageInfo)) {
                        case View.VISIBLE:
                            getView(messageInfo).setVisibility(View.VISIBLE);
                            break;
                        case View.GONE:
                            getView(messageInfo).setVisibility(View.GONE);
                            break;
                        case View.INVISIBLE:
                            getView(messageInfo).setVisibility(View.INVISIBLE);
                            break;
                    }
                    break;
                // The view must be a TextView; the text goes through getText, so null or empty
                // text sets an empty string.
                case WHAT_SET_TEXT:
                    ((TextView) getView(messageInfo)).setText(getText(messageInfo));
                    break;
                // The Bitmap comes from the tag, and the view must be an ImageView.
                case WHAT_SET_BITMAP:
                    ((ImageView) getView(messageInfo)).setImageBitmap((Bitmap) getTag(messageInfo));
                    break;
                case WHAT_SET_IMAGES_RES:
                    ((ImageView) getView(messageInfo)).setImageResource((Integer) getTag(messageInfo));
                    break;
                // Here the tag is the parent ViewGroup and the view is the child that is added to
                // it.
                case WHAT_ADD_VIEW:
                    View view = getView(messageInfo);
                    ((ViewGroup) getTag(messageInfo)).addView(view);
                    break;
                case WHAT_ENABLE:
                    getView(messageInfo).setEnabled((Boolean) getTag(messageInfo));
                    break;
                // Removes the parent's last child, so the parent passed in the tag needs at least
                // one child.
                case WHAT_REMOVE_LAST_VIEW:
                    ViewGroup parent = (ViewGroup) getTag(messageInfo);
                    parent.removeViewAt(parent.getChildCount() - 1);
                    break;
                case WHAT_TEMP:

                    break;
                default:
                    UltimateLogger.d("Temporary does not support the operation:" + msg.what);
                    break;
            }
            // Runs after every operation code, known or not, so listeners are notified even for
            // WHAT_TEMP and unsupported codes.
            onMsgFinish(msg, messageInfo);
        }
    }

    protected void onMsgFinish(Message msg, MessageInfo messageInfo) {
        MessageInfo.OnMessageListener listener = getListener(messageInfo);
        if (listener != null) {
            listener.onMessageFinish(messageInfo, getFlag(messageInfo), msg.what);
        }
    }

    /**
     * The unchecked cast only fails where the result is used, so a wrong view type surfaces as a
     * ClassCastException inside the matching case.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T getView(MessageInfo messageInfo) {
        return (T) messageInfo.getView();
    }

    /**
     * Accepts any object as text and calls toString on it, falling back to an empty string when
     * UltimateUtils.isEmpty reports it empty.
     */
    protected String getText(MessageInfo messageInfo) {
        return (UltimateUtils.isEmpty(messageInfo.getText())) ? "" : messageInfo.getText().toString();
    }

    @SuppressWarnings("unchecked")
    protected <T> T getTag(MessageInfo messageInfo) {
        return (T) messageInfo.getTag();
    }

    protected int getFlag(MessageInfo messageInfo) {
        return messageInfo.getFlag();
    }

    protected MessageInfo.OnMessageListener getListener(MessageInfo messageInfo) {
        return messageInfo.getListener();
    }

    /**
     * Immutable bundle for one operation: the target view, the text, a tag whose type depends on
     * the operation, an optional listener, and a caller-chosen flag that is passed back to the
     * listener. It also holds extra values that handleMessage does not read.
     */
    public static class MessageInfo {
        private final View view;
        private final Object text;
        private final Object tag;
        private final OnMessageListener listener;
        private final int flag;
        private final Object[] extra;

        private MessageInfo(View view, Object text, Object tag, OnMessageListener listener, int flag, Object... extra) {
            this.view = view;
            this.text = text;
            this.tag = tag;
            this.listener = listener;
            this.flag = flag;
            this.extra = extra;
        }

        public View getView() {
            return view;
        }

        public Object getText() {
            return text;
        }

        public Object getTag() {
            return tag;
        }

        public int getFlag() {
            return flag;
        }

        public Object[] getExtra() {
            return extra;
        }

        public OnMessageListener getListener() {
            return listener;
        }

        /**
         * The shorter factories set the listener to null and the flag to 0, and leave extra as an
         * empty array.
         */
        public static MessageInfo getMessageInfo(View view, Object text, Object tag) {
            return getMessageInfo(view, text, tag, null);
        }

        public static MessageInfo getMessageInfo(View view, Object text, Object tag, OnMessageListener listener) {
            return getMessageInfo(view, text, tag, listener, 0);
        }

        public static MessageInfo getMessageInfo(View view, Object text, Object tag, OnMessageListener listener, int flag, Object... extra) {
            return new MessageInfo(view, text, tag, listener, flag, extra);
        }

        /**
         * Called on the handler's thread after handleMessage finishes a message, with the
         * message's flag and its operation code.
         */
        public interface OnMessageListener {
            void onMessageFinish(MessageInfo messageInfo, int flag, int what);
        }
    }
}
