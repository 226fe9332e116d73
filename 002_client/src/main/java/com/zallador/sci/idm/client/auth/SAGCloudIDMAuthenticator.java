/*
 * Login contract implemented by each authenticator class here, offering both a tenant, product,
 * user and password form and a prebuilt credentials form, with failures as
 * AuthenticationException.
 */
package com.zallador.sci.idm.client.auth;

import com.zallador.sci.entities.Product;
import com.zallador.sci.entities.SAGPrincipal;
import com.zallador.sci.idm.client.core.Credentials;

public interface SAGCloudIDMAuthenticator<T, C extends Credentials> {

    public SAGPrincipal<T> authenticate(String tenantName, Product product, String userName, String password) throws AuthenticationException;

    public SAGPrincipal<T> authenticate(C c) throws AuthenticationException;
}
