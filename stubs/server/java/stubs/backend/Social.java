/*
 * Social area of the backend stand-in (issues 14, 15 and 16): dynamics, post bars, activities, friends, groups.
 */
package stubs.backend;

final class Social {

    private final BackendServer server;

    Social(BackendServer server) {
        this.server = server;
    }
}
