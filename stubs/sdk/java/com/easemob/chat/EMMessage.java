// Stand-in for the Easemob chat SDK (com.easemob): one chat message. It is kept on disk as JSON
// by EMChatManager (toJson/fromJson). setFrom lets a test send as another user of this device.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.UUID;

public class EMMessage {
    public enum Type {
        TXT, IMAGE, VOICE, LOCATION, VIDEO, FILE
    }

    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE
    }

    public Direct direct;
    public Status status;
    public boolean isAcked;
    public int progress;

    String msgId;
    String from;
    String to;
    Type type;
    ChatType chatType = ChatType.Chat;
    long msgTime;
    MessageBody body;
    boolean unread;
    boolean offline;
    int error;
    JSONObject attributes = new JSONObject();

    private EMMessage(Type type) {
        this.type = type;
    }

    /**
     * A new outgoing message of the logged-in user, not yet sent.
     */
    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type);
        message.msgId = UUID.randomUUID().toString();
        message.from = EMChatManager.getInstance().getCurrentUser();
        message.direct = Direct.SEND;
        message.status = Status.CREATE;
        message.msgTime = System.currentTimeMillis();
        return message;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    /**
     * The peer of a single chat: the receiver of a sent message, the sender of a received one.
     */
    public String getUserName() {
        return direct == Direct.SEND ? to : from;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public MessageBody getBody() {
        return body;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public int getError() {
        return error;
    }

    /**
     * This stub offers only String and JSONArray attributes; the Easemob SDK also has setAttribute
     * overloads for int, boolean and JSONObject values.
     */
    public void setAttribute(String name, String value) {
        putAttribute(name, value);
    }

    public void setAttribute(String name, JSONArray value) {
        putAttribute(name, value);
    }

    private void putAttribute(String name, Object value) {
        try {
            attributes.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getStringAttribute(String name, String defaultValue) {
        return attributes.has(name) ? attributes.optString(name) : defaultValue;
    }

    public String getStringAttribute(String name) throws EaseMobException {
        if (!attributes.has(name))
            throw new EaseMobException("attribute " + name + " not found");
        return attributes.optString(name);
    }

    public JSONArray getJSONArrayAttribute(String name) throws EaseMobException {
        JSONArray value = attributes.optJSONArray(name);
        if (value == null)
            throw new EaseMobException("attribute " + name + " not found");
        return value;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", msgId).put("from", from).put("to", to).put("type", type.name())
                .put("chatType", chatType.name()).put("direct", direct.name()).put("status", status.name())
                .put("acked", isAcked).put("unread", unread).put("time", msgTime).put("error", error)
                .put("offline", offline).put("attributes", new JSONObject(attributes.toString()));
        if (body instanceof TextMessageBody) {
            json.put("text", ((TextMessageBody) body).getMessage());
        } else if (body instanceof LocationMessageBody) {
            LocationMessageBody location = (LocationMessageBody) body;
            json.put("address", location.getAddress()).put("latitude", location.getLatitude())
                    .put("longitude", location.getLongitude());
        } else if (body instanceof FileMessageBody) {
            FileMessageBody file = (FileMessageBody) body;
            json.put("localUrl", file.localUrl).put("remoteUrl", file.remoteUrl);
            if (body instanceof VoiceMessageBody)
                json.put("length", ((VoiceMessageBody) body).getLength());
        }
        return json;
    }

    static EMMessage fromJson(JSONObject json) throws JSONException {
        EMMessage message = new EMMessage(Type.valueOf(json.getString("type")));
        message.msgId = json.getString("id");
        message.from = json.optString("from", null);
        message.to = json.optString("to", null);
        message.chatType = ChatType.valueOf(json.getString("chatType"));
        message.direct = Direct.valueOf(json.getString("direct"));
        message.status = Status.valueOf(json.getString("status"));
        message.isAcked = json.getBoolean("acked");
        message.unread = json.getBoolean("unread");
        message.offline = json.optBoolean("offline");
        message.msgTime = json.getLong("time");
        message.error = json.getInt("error");
        message.attributes = json.getJSONObject("attributes");
        switch (message.type) {
        case TXT:
            message.body = new TextMessageBody(json.optString("text", null));
            break;
        case LOCATION:
            message.body = new LocationMessageBody(json.optString("address", null), json.getDouble("latitude"),
                    json.getDouble("longitude"));
            break;
        case IMAGE:
        case VOICE:
            File file = new File(json.getString("localUrl"));
            FileMessageBody fileBody = message.type == Type.IMAGE ? new ImageMessageBody(file)
                    : new VoiceMessageBody(file, json.getInt("length"));
            fileBody.remoteUrl = json.getString("remoteUrl");
            message.body = fileBody;
            break;
        // Here VIDEO and FILE messages are read back with a null body, so getBody() returns null
        // for them; the Easemob SDK keeps a body for video and file messages.
        default:
            break;
        }
        return message;
    }
}
