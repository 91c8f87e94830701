/*
 * Service area of the backend stand-in (issues 12 and 13): notices, property fees, housekeeping, repairs, express, rentals, government and community services.
 */
package stubs.backend;

final class Services {

    private final BackendServer server;

    Services(BackendServer server) {
        this.server = server;
    }
}
