/*
 * Personal-centre area of the backend stand-in (issues 8 and 9): profile, addresses, favourites, codes, red packets, coupons, publications, orders and their payment, refunds and reviews.
 */
package stubs.backend;

final class Personal {

    private final BackendServer server;

    Personal(BackendServer server) {
        this.server = server;
    }
}
