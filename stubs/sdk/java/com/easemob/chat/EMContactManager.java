// Stand-in for the Easemob chat SDK (com.easemob): friend invitations between the users of this
// device. The app's server keeps the friendships; addContact only delivers the invitation to the
// invited user (EMChatManager.invite), whose listener is told of it once that user is logged in.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONObject;

public class EMContactManager {
    private static final EMContactManager INSTANCE = new EMContactManager();

    EMContactListener listener;

    public static EMContactManager getInstance() {
        return INSTANCE;
    }

    public void setContactListener(EMContactListener listener) {
        this.listener = listener;
        EMChatManager.getInstance().deliverInvitations();
    }

    public void addContact(String user, String reason) throws EaseMobException {
        String from = EMChatManager.getInstance().checkLogin();
        try {
            EMChatManager.getInstance().invite(user, new JSONObject().put("from", from).put("reason", reason));
        } catch (Exception e) {
            throw new EaseMobException(e.toString());
        }
    }
}
