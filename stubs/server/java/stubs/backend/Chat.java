/*
 * Chat area of the backend stand-in (issue 16): what the chat screens ask the app's server.
 */
package stubs.backend;

final class Chat {

    private final BackendServer server;

    Chat(BackendServer server) {
        this.server = server;
    }
}
