/*
 * String constants shared by the IDM client code and inherited by implementing types such as
 * TenantResolver. As interface fields they are all implicitly public static final, so the explicit
 * modifiers on some of them change nothing.
 */
package com.zallador.sci.idm.client.core;

public interface IDMConfig {
	
	
	String BASE_IDM_CONFIG 						= 	"BASE_IDM_CONFIG";
	String SERVLET_CONTEXT 						= 	"SERVLET_CONTEXT";
	String PLACEHOLDER_REALM_NAME 				= 	"${REALM_NAME}";
	String URI 									= 	"URI";
	String METHOD 								= 	"METHOD";
	String REQUEST_OBJECT 						= 	"REQUEST_OBJECT";
	String RELATIVE_PATH						=	"RELATIVE_PATH";
	
	public static final String SAG_IDM_TENTANT_CONTEXT = "Sag-Idm-Tenant-Context";
	String IDM_SESSION_COOKIE = "KEYCLOAK_SESSION";
	public static final String DEFAULT_QUERY_PARAM_NAME = "tenant-id";


	String HOST_NAME = "host-name"; 
	
	
	/**
	 * Uri for the IDM configuration file
	 */
	String IDM_CONFIG_FILE_URI = "IdmConfigFileUri";

	/**
	 * Name of the post-authentication callback class
	 */
	String POST_AUTH_CALLBACK_CLASS_NAME = "PostAuthCallBackClassName";

	public static final String REMOTE_ADDRESS = "REMOTE_ADDRESS";
	
}
