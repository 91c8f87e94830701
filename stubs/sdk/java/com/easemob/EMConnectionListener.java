// Stand-in for the Easemob chat SDK (com.easemob): told of the connection state. The stand-in
// has no server, so a logged-in user is always connected.
package com.easemob;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);
}
