/*
 * Singleton that joins a chat screen's edit view, keyboard and send button, and passes what the
 * user picks or sends on to the app's listener. initConfig stores the application context used by
 * every database lookup here and creates the request registry that the network calls read through
 * SdkInfo. load hands this instance to the keyboard as both of its listeners, so picks come back
 * through onSendFace, onInsertEmoji and onDeleteEmoji. A big emoji is reported to the server as a
 * "send" usage before the listener hears of it. The emoji codes of received messages are resolved
 * from the database when every code is stored, otherwise from the server through
 * EmojiCodeCallback.
 */
package com.ixdetec.bqmmsdk.sdk;

import android.content.Context;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.View;

import com.ixdetec.api.request.CallbackRequest;
import com.ixdetec.api.request.EmojiCodeRequest;
import com.ixdetec.b.a.model.ApiResponse;
import com.ixdetec.b.a.model.detail.PackageUsage;
import com.ixdetec.b.a.model.detail.EmojiUsage;
import com.ixdetec.b.a.model.entity.Emoticon;
import com.ixdetec.b.a.net.ApiCallback;
import com.ixdetec.bqmmsdk.EmojiCacheMigrator;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.ui.keyboard.BQMMKeyBoardListener;
import com.ixdetec.bqmmsdk.ui.keyboard.BQMMKeyboard;
import com.ixdetec.bqmmsdk.ui.keyboard.IFaceFragmentListener;
import com.ixdetec.bqmmsdk.widget.BQMMEditView;
import com.ixdetec.bqmmsdk.widget.BQMMSendButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Entry of the SDK. The app calls initConfig once (in its Application); a chat screen then joins
 * its edit view, keyboard and send button, calls load() and listens for what is sent.
 */
public final class BQMM implements BQMMKeyBoardListener, IFaceFragmentListener {
    /**
     * Created lazily by getInstance, which is synchronized so two threads cannot each create one.
     */
    private static BQMM instance;
    /**
     * Null until initConfig runs; findDownloaded, onSendFace and the send button's database lookup
     * all use it.
     */
    private Context context;
    /**
     * Must be set before load, since the keyboard callbacks and the send button use it directly.
     */
    private BQMMEditView editView;
    private BQMMKeyboard keyboard;
    /**
     * Optional: when null the send button does nothing, and onSendFace still reports usage but
     * tells no one.
     */
    private IBqmmSendMessageListener sendMsgListener;

    public static synchronized BQMM getInstance() {
        if (instance == null) {
            instance = new BQMM();
        }
        return instance;
    }

    /**
     * Keeps the application context, sets up the server requests and the database, and moves a
     * cache left by an older version.
     */
    public void initConfig(Context context, String appId, String appSecret) {
        // Holding the application context keeps this long-lived singleton from pinning an Activity
        // that was passed in.
        this.context = context.getApplicationContext();
        // Creates the registry that every later request lookup reads through
        // SdkInfo.getServiceManager, so it has to run before any fetch, load or send.
        SdkInfo.init(appId, appSecret);
        BQMMDBService.initDatabase(this.context);
        EmojiCacheMigrator.migrateEmojiCache(this.context);
    }

    public Context getApplicationContext() {
        return context;
    }

    public void setEditView(BQMMEditView editView) {
        this.editView = editView;
    }

    public void setKeyboard(BQMMKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    /**
     * The button sends the edit view's text, split into text and small emojis.
     */
    public void setSendButton(BQMMSendButton sendButton) {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editView.getText().toString();
                // Empty text or no listener: nothing is sent and the text stays in the view.
                if (text.length() == 0 || sendMsgListener == null) {
                    return;
                }
                // Every stored emoji is given to the parser, so only a [code] matching one of them
                // becomes an Emoji; e.g. "hi[x]" with x stored gives "hi" followed by that Emoji.
                List<Object> contents = BQMMMessageHelper.parseMixedMsg(text, new BQMMDBService(context).getAllEmojis());
                boolean hasEmoji = false;
                for (Object item : contents) {
                    // OR-accumulation makes a single Emoji anywhere enough: ["hi", Emoji] gives
                    // true, ["hi"] gives false.
                    hasEmoji |= item instanceof Emoji;
                }
                sendMsgListener.onSendMixedMessage(contents, hasEmoji);
                editView.setText("");
            }
        });
    }

    public void load() {
        // Requires setKeyboard first; the keyboard calls back into this instance for sends,
        // inserts and deletes.
        keyboard.load(this, this);
    }

    public void setBqmmSendMsgListener(IBqmmSendMessageListener listener) {
        this.sendMsgListener = listener;
    }

    /**
     * Emojis of a big-emoji message, in code order: from the database when all are downloaded,
     * otherwise from the server. The callback may come on any thread.
     */
    public void fetchBigEmojiByCodeList(Context context, List<String> codes, IFetchEmojisByCodeListCallback callback) {
        // Null means at least one code is not stored, and then the whole list is requested from
        // the server, not only the missing codes.
        List<Emoji> emojis = findDownloaded(codes);
        if (emojis != null) {
            // On this path the callback runs synchronously on the caller's thread.
            callback.onSuccess(emojis);
        } else {
            codeRequest().requestBigEmojiCode(context, codes, SdkInfo.getAppId(), SdkInfo.getPlatform(), SdkInfo.getUserId(), new EmojiCodeCallback(callback));
        }
    }

    /**
     * As fetchBigEmojiByCodeList, for the small emojis of a mixed message.
     */
    public void fetchSmallEmojiByCodeList(Context context, List<String> codes, IFetchEmojisByCodeListCallback callback) {
        List<Emoji> emojis = findDownloaded(codes);
        if (emojis != null) {
            callback.onSuccess(emojis);
        } else {
            codeRequest().requestSmallEmojiCode(context, codes, SdkInfo.getAppId(), SdkInfo.getPlatform(), SdkInfo.getUserId(), new EmojiCodeCallback(callback));
        }
    }

    @Override
    public void onSendFace(Emoji emoji) {
        EmojiUsage usage = new EmojiUsage();
        usage.setEmojiId(emoji.getGuid());
        usage.setEmojiText(emoji.getEmoText());
        usage.setAction("send");
        PackageUsage group = new PackageUsage();
        group.setPackageId(emoji.getPackageId());
        group.setUsages(Collections.singletonList(usage));
        // The registry is looked up by class name; the cast relies on it mapping that name to a
        // CallbackRequest.
        CallbackRequest request = (CallbackRequest) SdkInfo.getServiceManager().getRequest(CallbackRequest.class.getName());
        // Sent with IGNORE, so the listener below is called whether or not the report succeeds.
        request.sendEmojiUsage(context, group, SdkInfo.getPlatform(), SdkInfo.getAppId(), SdkInfo.getUserId(), SdkInfo.IGNORE);
        if (sendMsgListener != null) {
            sendMsgListener.onSendFace(emoji);
        }
    }

    @Override
    public void onInsertEmoji(Emoji emoji) {
        editView.insertEmoji(emoji);
    }

    /**
     * Deletes the character, or the whole emoji, before the cursor.
     */
    @Override
    public void onDeleteEmoji() {
        Editable text = editView.getText();
        int end = editView.getSelectionStart();
        // With the cursor at 0 there is nothing before it, so nothing is deleted.
        if (end > 0) {
            // An ImageSpan over the character before the cursor marks an emoji; deletion then
            // starts at the span's start. E.g. span over 1..5 with cursor at 5 gives delete(1, 5);
            // with no span it is delete(4, 5).
            ImageSpan[] spans = text.getSpans(end - 1, end, ImageSpan.class);
            text.delete(spans.length > 0 ? text.getSpanStart(spans[0]) : end - 1, end);
        }
    }

    /**
     * All or nothing: returns null as soon as one code has no stored emoji. Otherwise it keeps the
     * first match per code, so the result's order and size follow codes. An empty list gives an
     * empty result with no network call.
     */
    private List<Emoji> findDownloaded(List<String> codes) {
        BQMMDBService dbService = new BQMMDBService(context);
        List<Emoji> emojis = new ArrayList<Emoji>();
        for (String code : codes) {
            List<Emoji> found = dbService.getEmojisByCode(code);
            if (found.isEmpty()) {
                return null;
            }
            emojis.add(found.get(0));
        }
        return emojis;
    }

    /**
     * Fetched from the registry on every call; valid only after initConfig.
     */
    private static EmojiCodeRequest codeRequest() {
        return (EmojiCodeRequest) SdkInfo.getServiceManager().getRequest(EmojiCodeRequest.class.getName());
    }

    /**
     * Turns the server's emojis into Emoji beans, as PackageSaveTask maps them.
     */
    private static final class EmojiCodeCallback implements ApiCallback<Emoticon> {
        private final IFetchEmojisByCodeListCallback callback;

        EmojiCodeCallback(IFetchEmojisByCodeListCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(ApiResponse<Emoticon> response) {
            // A null or non-zero code counts as failure, with the server's message as the
            // IOException text.
            if (response.getCode() == null || response.getCode().intValue() != 0) {
                callback.onError(new IOException(response.getMessage()));
                return;
            }
            List<Emoji> emojis = new ArrayList<Emoji>();
            // A missing list is treated as success with no emojis.
            if (response.getList() != null) {
                for (Emoticon info : response.getList()) {
                    Emoji emoji = new Emoji();
                    emoji.setGuid(info.getGuid());
                    emoji.setEmoCode(info.getEmoCode());
                    emoji.setEmoText(info.getEmoText());
                    emoji.setMainImage(info.getMainImage());
                    emoji.setThumbail(info.getThumbnail());
                    emoji.setPackageId(info.getPackageId());
                    emojis.add(emoji);
                }
            }
            callback.onSuccess(emojis);
        }

        @Override
        public void onError(Throwable throwable) {
            // Network failures reach the caller unchanged.
            callback.onError(throwable);
        }
    }
}
