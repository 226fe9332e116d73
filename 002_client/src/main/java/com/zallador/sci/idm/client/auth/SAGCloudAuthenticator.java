/*
 * Minimal login contract that takes only a credentials object and returns a principal wrapping the
 * result type T.
 */
package com.zallador.sci.idm.client.auth;

import com.zallador.sci.entities.SAGPrincipal;
import com.zallador.sci.idm.client.core.Credentials;

public interface SAGCloudAuthenticator<T, C extends Credentials> {

    public SAGPrincipal<T> authenticate(C credentials) throws AuthenticationException;
}
