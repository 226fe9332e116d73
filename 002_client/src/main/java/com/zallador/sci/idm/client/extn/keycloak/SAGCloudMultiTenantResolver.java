/*
 * Supplies per-tenant deployments by loading an adapter JSON file and passing it to the base class
 * helper. The constructor keeps the given settings map as the initial context. When the servlet
 * context holds an IdmClientConfiguration, it also adds that configuration's strategy and init
 * configs and stores a post-auth callback and a pre-auth hook as servlet context attributes.
 * getIDMDeployment then tries an absolute URI entry, a configured file path and a resource at the
 * default location, in that order, and throws IllegalStateException when none yields a stream.
 */
package com.zallador.sci.idm.client.extn.keycloak;

import com.zallador.sci.entities.Tenant;
import com.zallador.sci.idm.client.core.IDMConfig;
import com.zallador.sci.idm.client.core.IDMPreAuthenticationHook;
import com.zallador.sci.idm.client.core.NonSkippingAuthenticationHook;
import com.zallador.sci.idm.client.core.PlatformCloudIDMAdapter;
import com.zallador.sci.idm.client.resolvers.ParameterName;
import com.zallador.sci.idm.client.web.IdmClientConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;

import org.keycloak.adapters.KeycloakDeployment;
import org.keycloak.adapters.spi.HttpFacade;

public class SAGCloudMultiTenantResolver  extends CloudIdmMultitenantResolver{

	private final static  Logger log = Logger.getLogger(SAGCloudMultiTenantResolver.class+"");
	// default path.. used if nothing else is configured..
	private static final String path = "idm-config/sci-idm-config.json";
	private Map<String, Object> applicationSettings = new HashMap<>();

	public SAGCloudMultiTenantResolver(Map<String, Object> fc) {
		// Keeps the caller's map itself, so the puts below also change the map that was passed in;
		// the HashMap from the field initializer is discarded.
		applicationSettings = fc;
		ServletContext ctx = (ServletContext) fc.get(IDMConfig.SERVLET_CONTEXT);
		if (ctx != null) {
			IdmClientConfiguration dynamicWebConfig = (IdmClientConfiguration) ctx
					.getAttribute(IdmClientConfiguration.class.getName());
			if (dynamicWebConfig != null) {
				applicationSettings.put(ParameterName.TenantResolutionStatergy.name(), dynamicWebConfig.getStatergy());

				// lets register the callback..
				try {
					// newInstance needs an accessible no-argument constructor; if instantiation
					// fails, construction stops with IllegalStateException.
					PlatformCloudIDMAdapter callback = dynamicWebConfig.getCallBackClass()
							.newInstance();
					ctx.setAttribute(PlatformCloudIDMAdapter.class.getName(), callback);

				} catch (InstantiationException | IllegalAccessException e) {
					log.log(Level.SEVERE, "Could not register post auth call back handler :: "
							+ dynamicWebConfig.getCallBackClass() + ".", e);
					throw new IllegalStateException(e);
				}

				try {

					IDMPreAuthenticationHook hook;

					// Without a configured hook, a NonSkippingAuthenticationHook is stored, so the
					// attribute is set whenever instantiation succeeds.
					if (dynamicWebConfig.getPreAuthenticationHook() != null) {
						log.log(Level.INFO, "Found Pre auth hook "
								+ dynamicWebConfig.getPreAuthenticationHook().getCanonicalName()
								+ "configuring the same.");

						hook = dynamicWebConfig.getPreAuthenticationHook().newInstance();
					} else {
						// configure our non skipping hook..
						hook = new NonSkippingAuthenticationHook();
					}
					ctx.setAttribute(IDMPreAuthenticationHook.class.getName(), hook);

				} catch (InstantiationException | IllegalAccessException e) {
					log.log(Level.SEVERE, "Could not register post auth call back handler :: "
							+ dynamicWebConfig.getCallBackClass() + ".", e);
					throw new IllegalStateException(e);
				}

				if (dynamicWebConfig.getSagIdmConfigFileURI() != null) {
					ctx.setAttribute(ParameterName.SagIDMConfigFileAbsolutePath.name(),
							dynamicWebConfig.getSagIdmConfigFileURI());
				}
				
				// Applied last, so an init config entry with the same key replaces the strategy
				// value put above.
				applicationSettings.putAll(dynamicWebConfig.getInitConfigs());
			}
		}
	}

	@Override
	public Map<String, Object> getInitalContext() {
		return applicationSettings;
	}




	@Override
	protected KeycloakDeployment getIDMDeployment(HttpFacade.Request request, Tenant tenant) {
		InputStream is = null;
		ServletContext ctx = (ServletContext) applicationSettings.get(IDMConfig.SERVLET_CONTEXT);
		try {
						// this takes precedence over all..
					Object absolutePathfromIdmConfigurationPath = applicationSettings
							.get(ParameterName.SagIDMConfigFileAbsolutePath.name());
					// Only a URI instance counts here; a String under this key is ignored. Any
					// failure, such as a missing file or a URI that new File rejects, is logged,
					// and the configured path is tried next.
					if (absolutePathfromIdmConfigurationPath != null
							&& (absolutePathfromIdmConfigurationPath instanceof URI)) {
						try {
							URI sagIdmPath = (URI) absolutePathfromIdmConfigurationPath;
							log.log(Level.INFO, "Found that " + ParameterName.SagIDMConfigFileAbsolutePath
									+ " is configured to :: " + sagIdmPath + "using the same.");
							is = attemptLoadingIDMConfigFile(ctx, sagIdmPath);
						} catch (Exception e) {
							log.log(Level.SEVERE,
									"could not load file from  sagIdmPath. Will attempt again with  IDMConfig.IDM_CONFIG_FILE_URI ",e);

						}
					}
					// so either we could not load from path which was supposed to be the absolute uri.. or it was not configured.. either case we try again  
				if (is == null) {
						// we dont have an absolute path for configuration.. lets try relative path..
							String idmConfigFileUri = (String) applicationSettings
									.get(IDMConfig.IDM_CONFIG_FILE_URI);
							// The value is cast to String, so a non-String entry throws
							// ClassCastException. That lands in the generic catch below, which
							// goes straight to the default location.
							if (idmConfigFileUri != null && !idmConfigFileUri.isEmpty()) {
								log.log(Level.INFO, "Seems IDM_CONFIG_FILE_URI is configured to {0} attempting to load the same",
										idmConfigFileUri);

								// A missing file raises IllegalStateException here; catching it
								// lets the lookup fall through to the default location instead of
								// stopping.
								try {
									is = attemptLoadingIDMConfigFile(ctx, idmConfigFileUri);
								} catch (IllegalStateException e) {
									// already logged; the warning below follows and the default location is tried next
								}
								
								if (is == null) {
									log.log(Level.WARNING, "Could not load idm configuration from {0}", idmConfigFileUri);
								}
							}
							if (is == null) {
								// try to attempt from the default location..
								log.log(Level.INFO, "Attempting to load config file from default location {0} ", path);
								is = ctx.getResourceAsStream(path);
								
							} 
							if(is ==null){
								log.log(Level.SEVERE, "could not load idm configuration from  SagIDMConfigFileAbsolutePath or IDM_CONFIG_FILE_URI. Did not find config file in default location as well. ");		
								throw new IllegalStateException("colud not load sag-idm-configuration file");
							}
					}
					// The stream is consumed by this call before the finally block closes it,
					// because the return value is computed before finally runs.
					return createIdmDeploymentFrom(is,tenant);
					
		}catch(IllegalStateException ie){
			// Rethrown so the generic catch below does not retry the default location after every
			// source, including that location, has already failed.
			throw ie;
		}
		 catch (Exception e) {
			// fall back to the default location..
			is = ctx.getResourceAsStream(path);
		
			if(is ==null){
				log.log(Level.SEVERE, "could not load idm configuration from  SagIDMConfigFileAbsolutePath or IDM_CONFIG_FILE_URI. Did not find config file in default location as well. ");
				throw new IllegalStateException("colud not load sag-idm-configuration file");
			}
			// Reached for other exceptions, such as a ClassCastException from the path lookup; the
			// default stream assigned here is closed by the finally block.
			return createIdmDeploymentFrom(is,tenant);
			
		}finally{
			if(is !=null){
				try {
					is.close();
				} catch (IOException e) {
					log.log(Level.SEVERE, "Error in closing input stream for sag-idm-config ");
				}
			}
		}

	}
	
	/**
	 * new File(URI) accepts only an absolute file: URI and throws IllegalArgumentException
	 * otherwise, which the caller's catch handles. A missing file becomes IllegalStateException.
	 */
	private InputStream attemptLoadingIDMConfigFile(ServletContext ctx,URI idmConfigAbsoluteUri){
		
		try {
					return new FileInputStream(new File(idmConfigAbsoluteUri));
		} catch (FileNotFoundException e) {
			log.log(Level.SEVERE, "could not load " + idmConfigAbsoluteUri
					+ "from absolute or relative path.. giving up.. ");
			throw new IllegalStateException("could not load " + idmConfigAbsoluteUri
					+ "from absolute or relative path.. giving up.. ",e);
		}
		
	}

	/**
	 * The string is a plain file system path, so a relative value resolves against the JVM working
	 * directory, not the web application. A missing file becomes IllegalStateException.
	 */
	private InputStream attemptLoadingIDMConfigFile(ServletContext ctx,String idmConfigRelativeUri){
		
		try {
					return new FileInputStream(new File(idmConfigRelativeUri));
		} catch (FileNotFoundException e) {
			log.log(Level.SEVERE, "could not load " + idmConfigRelativeUri
					+ "from absolute or relative path.. giving up.. ");
			throw new IllegalStateException("could not load " + idmConfigRelativeUri
					+ "from absolute or relative path.. giving up.. ",e);
		}
		
	}

}
