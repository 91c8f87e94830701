// Stand-in for the Easemob chat SDK (com.easemob): receives the events it registered for
// through EMChatManager.registerEventListener.
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
