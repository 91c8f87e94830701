// Stand-in for the Easemob chat SDK (com.easemob): told of the applications to join a group that
// reach the logged-in user, the group's owner.
package com.easemob.chat;

public interface GroupChangeListener {
    void onApplicationReceived(String groupId, String groupName, String applyer, String reason);
}
