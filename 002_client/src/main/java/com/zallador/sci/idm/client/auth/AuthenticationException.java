/*
 * Checked exception for failed logins; its constructors build the message from a tenant, a user
 * and an error reason, or keep a wrapped cause.
 */
package com.zallador.sci.idm.client.auth;

public class AuthenticationException extends Exception {

    public AuthenticationException(String msg) {
        super(msg);

    }

    public AuthenticationException() {
        super("could not authenticate user ");

    }

    public AuthenticationException(String tenant, String user) {
        super("could not authenticate user " + user + " in tenant " + tenant);

    }

    public AuthenticationException(String tenant, String user, String error) {
        super("could not authenticate user " + user + " in tenant " + tenant + ", due to " + error);

    }

    /**
     * Keeps the cause attached, unlike the one-argument form, which only has whatever text the
     * caller puts in.
     */
    public AuthenticationException(String msg, Exception e) {
        super(msg, e);
    }
}
