// Stand-in for the Easemob chat SDK (com.easemob): the messages with one peer or in one group.
// It holds the whole stored history and, as getAllMessages, the newest part of it that has been
// loaded; loadMore...FromDB loads older pages in front. Changes are written to disk at once
// (EMChatManager.save, never called while this conversation is locked).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMConversation {
    public enum EMConversationType {
        Chat, GroupChat
    }

    final String id;
    final EMConversationType type;
    final List<EMMessage> history = new ArrayList<EMMessage>();
    private final List<EMMessage> messages = Collections.synchronizedList(new ArrayList<EMMessage>());

    EMConversation(String id, EMConversationType type) {
        this.id = id;
        this.type = type;
    }

    /**
     * Called after the history is read from disk: loads its newest page.
     */
    void loadLast(int count) {
        messages.clear();
        messages.addAll(history.subList(Math.max(0, history.size() - count), history.size()));
    }

    public EMConversationType getType() {
        return type;
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : history) {
            if (message.unread)
                count++;
        }
        return count;
    }

    public void markAllMessagesAsRead() {
        synchronized (this) {
            for (EMMessage message : history) {
                message.unread = false;
            }
        }
        EMChatManager.getInstance().save();
    }

    public int getMsgCount() {
        return messages.size();
    }

    public synchronized int getAllMsgCount() {
        return history.size();
    }

    public List<EMMessage> getAllMessages() {
        return messages;
    }

    public EMMessage getLastMessage() {
        synchronized (messages) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    /**
     * The message at that position of getAllMessages; it counts as read from now on.
     */
    public EMMessage getMessage(int position) {
        EMMessage message = messages.get(position);
        if (message.unread) {
            message.unread = false;
            EMChatManager.getInstance().save();
        }
        return message;
    }

    public void addMessage(EMMessage message) {
        synchronized (this) {
            if (history.contains(message))
                return;
            history.add(message);
            messages.add(message);
        }
        EMChatManager.getInstance().save();
    }

    /**
     * Loads up to pageSize messages older than startMsgId (older than the loaded ones when it is
     * null) in front of getAllMessages and returns them.
     */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = history.size() - messages.size();
        for (int i = 0; startMsgId != null && i < history.size(); i++) {
            if (history.get(i).getMsgId().equals(startMsgId)) {
                end = i;
                break;
            }
        }
        List<EMMessage> page = new ArrayList<EMMessage>(history.subList(Math.max(0, end - pageSize), end));
        messages.addAll(0, page);
        return page;
    }

    public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
        return loadMoreMsgFromDB(startMsgId, pageSize);
    }

    synchronized void clear() {
        history.clear();
        messages.clear();
    }
}
