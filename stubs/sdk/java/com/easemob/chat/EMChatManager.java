// Stand-in for the Easemob chat SDK (com.easemob): a chat service that works on this device
// alone. init(Context) must be called once (it forgets the event listeners of an earlier start,
// reads the groups and logs in again the user of the last run); login(user, callback) makes a
// user id the current user. Each user's
// conversations are kept in
// <files dir>/easemob/<user>.json ({conversation id: {"type", "messages": [...]}}) and read back
// by loadAllConversations. sendMessage moves a message CREATE -> INPROGRESS -> SUCCESS (FAIL when
// nobody is logged in) on the caller's thread and puts an unread copy into the store of each
// receiver: the peer of a single chat, or the other members of a group (those the app's server
// registered and those EMGroupManager learned). A copy
// for the current user (a chat with oneself, or a message a test sent with setFrom) is added to
// the open conversation and reported to the listeners of EventNewMessage; a copy for another user
// waits in that user's store, and once that user is logged in and a listener of
// EventOfflineMessage is registered, the waiting ones still unread are reported to it in one
// event (a List<EMMessage>), once. Invitations (friend
// invitations, group applications) wait in <files dir>/easemob/<user>.invitations.json until
// that user is logged in and the listener of their kind is set, which is then told of them.
package com.easemob.chat;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMNotifierEvent.Event;
import com.easemob.chat.EMConversation.EMConversationType;
import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private static final int LOADED_PAGE = 20;
    private static final EMChatManager INSTANCE = new EMChatManager();

    private File dir;
    private volatile String currentUser;
    private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
    private final Map<EMEventListener, List<Event>> eventListeners = new LinkedHashMap<EMEventListener, List<Event>>();

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        synchronized (eventListeners) {
            eventListeners.clear();
        }
        synchronized (this) {
            dir = new File(context.getFilesDir(), "easemob");
            dir.mkdirs();
        }
        EMGroupManager.getInstance().loadAllGroups();
        synchronized (this) {
            File current = new File(dir, "current_user");
            currentUser = null;
            conversations.clear();
            if (!current.exists())
                return;
            try {
                currentUser = new String(read(current), "UTF-8");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        loadAllConversations();
    }

    public void login(String user, EMCallBack callback) {
        try {
            synchronized (this) {
                write(new File(dir, "current_user"), user.getBytes("UTF-8"));
                currentUser = user;
            }
        } catch (IOException e) {
            callback.onError(-1, e.toString());
            return;
        }
        loadAllConversations();
        deliverInvitations();
        deliverOfflineMessages();
        for (EMConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
        callback.onSuccess();
    }

    public String getCurrentUser() {
        return currentUser;
    }

    File getDir() {
        return dir;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
        if (currentUser != null)
            listener.onConnected();
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void registerEventListener(EMEventListener listener, Event[] events) {
        synchronized (eventListeners) {
            eventListeners.put(listener, Arrays.asList(events));
        }
        deliverOfflineMessages();
    }

    public void unregisterEventListener(EMEventListener listener) {
        synchronized (eventListeners) {
            eventListeners.remove(listener);
        }
    }

    /**
     * Whether any listener of the event was told.
     */
    private boolean notifyListeners(Event event, Object data) {
        List<EMEventListener> listeners = new ArrayList<EMEventListener>();
        synchronized (eventListeners) {
            for (Map.Entry<EMEventListener, List<Event>> entry : eventListeners.entrySet()) {
                if (entry.getValue().contains(event))
                    listeners.add(entry.getKey());
            }
        }
        for (EMEventListener listener : listeners) {
            listener.onEvent(new EMNotifierEvent(event, data));
        }
        return !listeners.isEmpty();
    }

    /**
     * The current user; an error when nobody is logged in.
     */
    String checkLogin() throws EaseMobException {
        String user = currentUser;
        if (user == null)
            throw new EaseMobException("not logged in");
        return user;
    }

    /**
     * Friendship is kept by the app's server; here an invitation only needs a logged-in user.
     */
    public void acceptInvitation(String user) throws EaseMobException {
        checkLogin();
    }

    public void refuseInvitation(String user) throws EaseMobException {
        checkLogin();
    }

    /**
     * Adds an invitation to the pending ones of user, then delivers those of the current user.
     */
    void invite(String user, JSONObject invitation) throws IOException, JSONException {
        synchronized (this) {
            File file = new File(dir, user + ".invitations.json");
            JSONArray pending = file.exists() ? new JSONArray(new String(read(file), "UTF-8")) : new JSONArray();
            write(file, pending.put(invitation).toString().getBytes("UTF-8"));
        }
        deliverInvitations();
    }

    /**
     * Tells the listeners of the current user's pending invitations; those without a listener yet
     * stay pending.
     */
    synchronized void deliverInvitations() {
        File file = currentUser == null ? null : new File(dir, currentUser + ".invitations.json");
        if (file == null || !file.exists())
            return;
        try {
            JSONArray pending = new JSONArray(new String(read(file), "UTF-8")), kept = new JSONArray();
            EMContactListener contacts = EMContactManager.getInstance().listener;
            GroupChangeListener groups = EMGroupManager.getInstance().listener;
            for (int i = 0; i < pending.length(); i++) {
                JSONObject invitation = pending.getJSONObject(i);
                String from = invitation.getString("from"), reason = invitation.optString("reason", null);
                if (!invitation.has("group") && contacts != null)
                    contacts.onContactInvited(from, reason);
                else if (invitation.has("group") && groups != null)
                    groups.onApplicationReceived(invitation.getString("group"), invitation.optString("groupname", null), from,
                            reason);
                else
                    kept.put(invitation);
            }
            write(file, kept.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Tells the listeners of EventOfflineMessage, in one event, of the current user's unread
     * messages that came while that user was logged out; without such a listener they keep waiting.
     */
    synchronized void deliverOfflineMessages() {
        List<EMMessage> waiting = new ArrayList<EMMessage>();
        for (EMConversation conversation : new ArrayList<EMConversation>(conversations.values())) {
            synchronized (conversation) {
                for (EMMessage message : conversation.history) {
                    if (message.offline && message.unread)
                        waiting.add(message);
                }
            }
        }
        if (waiting.isEmpty() || !notifyListeners(Event.EventOfflineMessage, waiting))
            return;
        for (EMMessage message : waiting) {
            message.offline = false;
        }
        save();
    }

    public Hashtable<String, EMConversation> getAllConversations() {
        return conversations;
    }

    public EMConversation getConversationByType(String id, EMConversationType type) {
        synchronized (conversations) {
            EMConversation conversation = conversations.get(id);
            if (conversation == null) {
                conversation = new EMConversation(id, type);
                conversations.put(id, conversation);
            }
            return conversation;
        }
    }

    public boolean deleteConversation(String id) {
        boolean deleted = conversations.remove(id) != null;
        save();
        return deleted;
    }

    public boolean clearConversation(String id) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null)
            return false;
        conversation.clear();
        save();
        return true;
    }

    public void sendMessage(EMMessage message, EMCallBack callback) {
        message.status = EMMessage.Status.INPROGRESS;
        if (currentUser == null) {
            message.status = EMMessage.Status.FAIL;
            message.error = -1;
            callback.onError(message.error, "not logged in");
            return;
        }
        if (message.body instanceof FileMessageBody) {
            message.progress = 100;
            callback.onProgress(100, null);
        }
        boolean single = message.chatType == EMMessage.ChatType.Chat;
        List<String> receivers = new ArrayList<String>();
        if (single) {
            receivers.add(message.to);
        } else {
            // Whoever writes in a group is in it, so later messages of the group reach them too.
            receivers.addAll(EMGroupManager.getInstance().addMember(message.to, message.from));
            receivers.remove(message.from);
        }
        try {
            if (!single) {
                for (String member : EMGroupManager.registeredMembers(message.to)) {
                    if (!receivers.contains(member) && !member.equals(message.from))
                        receivers.add(member);
                }
            }
            for (String receiver : receivers) {
                EMMessage copy = EMMessage.fromJson(message.toJson());
                copy.direct = EMMessage.Direct.RECEIVE;
                copy.status = EMMessage.Status.SUCCESS;
                copy.unread = true;
                String id = single ? message.from : message.to;
                EMConversationType type = single ? EMConversationType.Chat : EMConversationType.GroupChat;
                if (receiver.equals(currentUser)) {
                    getConversationByType(id, type).addMessage(copy);
                    notifyListeners(Event.EventNewMessage, copy);
                } else {
                    copy.offline = true;
                    append(receiver, id, type, copy);
                }
            }
            message.status = EMMessage.Status.SUCCESS;
            if (message.from.equals(currentUser))
                save();
            else
                append(message.from, message.to, single ? EMConversationType.Chat : EMConversationType.GroupChat,
                        message);
        } catch (Exception e) {
            message.status = EMMessage.Status.FAIL;
            message.error = -1;
            save();
            callback.onError(message.error, e.toString());
            return;
        }
        callback.onSuccess();
    }

    /**
     * Puts a message into its conversation of the current user and stores it.
     */
    public void importMessage(EMMessage message, boolean notify) {
        boolean single = message.chatType == EMMessage.ChatType.Chat;
        getConversationByType(single ? message.getUserName() : message.to,
                single ? EMConversationType.Chat : EMConversationType.GroupChat).addMessage(message);
        save();
        if (notify)
            notifyListeners(Event.EventNewMessage, message);
    }

    /**
     * Marks the received message msgId of user from as read, here and in the sender's store.
     */
    public void ackMessageRead(String from, String msgId) throws EaseMobException {
        checkLogin();
        EMMessage sent = null;
        for (EMConversation conversation : new ArrayList<EMConversation>(conversations.values())) {
            synchronized (conversation) {
                for (EMMessage message : conversation.history) {
                    if (message.msgId.equals(msgId)) {
                        message.isAcked = true;
                        if (message.direct == EMMessage.Direct.SEND)
                            sent = message;
                    }
                }
            }
        }
        save();
        if (from.equals(currentUser)) {
            if (sent != null)
                notifyListeners(Event.EventReadAck, sent);
            return;
        }
        try {
            synchronized (this) {
                JSONObject store = readStore(from);
                JSONObject conversation = store.optJSONObject(currentUser);
                JSONArray messages = conversation == null ? new JSONArray() : conversation.getJSONArray("messages");
                for (int i = 0; i < messages.length(); i++) {
                    if (messages.getJSONObject(i).getString("id").equals(msgId))
                        messages.getJSONObject(i).put("acked", true);
                }
                writeStore(from, store);
            }
        } catch (Exception e) {
            throw new EaseMobException(e.toString());
        }
    }

    public void loadAllConversations() {
        synchronized (this) {
            conversations.clear();
            if (currentUser == null)
                return;
            try {
                JSONObject store = readStore(currentUser);
                for (Iterator<String> ids = store.keys(); ids.hasNext();) {
                    String id = ids.next();
                    JSONObject stored = store.getJSONObject(id);
                    EMConversation conversation = new EMConversation(id,
                            EMConversationType.valueOf(stored.getString("type")));
                    JSONArray messages = stored.getJSONArray("messages");
                    for (int i = 0; i < messages.length(); i++) {
                        conversation.history.add(EMMessage.fromJson(messages.getJSONObject(i)));
                    }
                    conversation.loadLast(LOADED_PAGE);
                    conversations.put(id, conversation);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Writes the current user's conversations to disk.
     */
    synchronized void save() {
        if (currentUser == null || dir == null)
            return;
        try {
            JSONObject store = new JSONObject();
            for (EMConversation conversation : new ArrayList<EMConversation>(conversations.values())) {
                JSONArray messages = new JSONArray();
                synchronized (conversation) {
                    for (EMMessage message : conversation.history) {
                        messages.put(message.toJson());
                    }
                }
                store.put(conversation.id, new JSONObject().put("type", conversation.type.name())
                        .put("messages", messages));
            }
            writeStore(currentUser, store);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds a message to a conversation in the store of a user who is not logged in.
     */
    private synchronized void append(String user, String id, EMConversationType type, EMMessage message)
            throws IOException, JSONException {
        JSONObject store = readStore(user);
        JSONObject conversation = store.optJSONObject(id);
        if (conversation == null) {
            conversation = new JSONObject().put("type", type.name()).put("messages", new JSONArray());
            store.put(id, conversation);
        }
        conversation.getJSONArray("messages").put(message.toJson());
        writeStore(user, store);
    }

    private JSONObject readStore(String user) throws IOException, JSONException {
        File file = new File(dir, user + ".json");
        return file.exists() ? new JSONObject(new String(read(file), "UTF-8")) : new JSONObject();
    }

    private void writeStore(String user, JSONObject store) throws IOException {
        write(new File(dir, user + ".json"), store.toString().getBytes("UTF-8"));
    }

    static byte[] read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0)
                    break;
                read += n;
            }
            return data;
        } finally {
            in.close();
        }
    }

    static void write(File file, byte[] data) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
