package com.zallador.sci.idm.client.core;

import org.keycloak.representations.IDToken;

/**
 * SAG IDM JWT token  
 *
 */
public class SAGCloudIdToken extends IDToken {
}
