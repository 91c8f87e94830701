// Stand-in for the Easemob chat SDK (com.easemob): a chat group as this device knows it, its
// members and the users who asked to join.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
    final String groupId;
    final List<String> members = new ArrayList<String>();
    final List<String> applicants = new ArrayList<String>();

    EMGroup(String groupId) {
        this.groupId = groupId;
    }
}
