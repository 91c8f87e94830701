// Stand-in for the Easemob chat SDK (com.easemob): told of the applications to join a group that
// reach the logged-in user, a member of the group. The stand-in does not know group names, so
// groupName is null.
package com.easemob.chat;

public interface GroupChangeListener {
    void onApplicationReceived(String groupId, String groupName, String applyer, String reason);
}
