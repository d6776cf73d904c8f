/*
 * Immutable pair of a sign-in ticket and its service, which MainActivity holds until it can answer
 * the waiting Flutter call.
 */
package com.brirovel.events.ewtogo.eu_login;

public final class AuthResult {

    private final String ticket;

    private final String service;

    public final String getService() {
        return this.service;
    }

    public final String getTicket() {
        return this.ticket;
    }

    public AuthResult(String ticket, String service) {
        super();
        this.ticket = ticket;
        this.service = service;
    }
}
