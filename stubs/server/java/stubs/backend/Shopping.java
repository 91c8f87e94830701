/*
 * Shopping area of the backend stand-in (issues 10 and 11): shops, goods, reviews, search, carts, ordering, integral mall, group buying.
 */
package stubs.backend;

final class Shopping {

    private final BackendServer server;

    Shopping(BackendServer server) {
        this.server = server;
    }
}
