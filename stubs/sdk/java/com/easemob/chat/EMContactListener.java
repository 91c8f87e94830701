// Stand-in for the Easemob chat SDK (com.easemob): told of the friend invitations that reach the
// logged-in user.
package com.easemob.chat;

public interface EMContactListener {
    void onContactInvited(String username, String reason);
}
