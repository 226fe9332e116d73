package com.zallador.sci.idm.client.web;

import com.zallador.sci.idm.client.core.IDMPreAuthenticationHook;
import com.zallador.sci.idm.client.core.NoOpPlatformAdapter;
import com.zallador.sci.idm.client.core.NonSkippingAuthenticationHook;
import com.zallador.sci.idm.client.core.PlatformCloudIDMAdapter;
import com.zallador.sci.idm.client.resolvers.TenantResolutionStatergy;
import com.zallador.sci.idm.client.web.annotation.CloudIdmEnabled;
import com.zallador.sci.idm.client.web.annotation.IDMConfiguration;
import com.zallador.sci.idm.client.web.filter.DefaultSAGCloudIDMFilter;
import com.zallador.sci.idm.client.web.filter.SAGCloudMultitentIDMFilter;

import java.lang.annotation.Annotation;
import java.net.URI;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.DispatcherType;
import javax.servlet.FilterRegistration;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.keycloak.adapters.spi.SessionIdMapper;

public class IDMWebUtils {
	

    /**
     * Logger for this class
     */
    private static final Logger log = Logger.getLogger("" + IDMWebUtils.class);
	

	
	/**
	 * 
	 * <p>
	 * In instance where a user has an active session and has not requested for
	 * a redirect due to authentication processing , then in this case the call
	 * will be trapped by the filter and the subsequent code execution will
	 * happen on the call. Instance could be a vanilla request to a servlet ,
	 * which has an active session.
	 * </p>
	 * 
	 * <p>
	 * In oder to de activate a SSO Session just in case a user session has been
	 * invalidated, a call needs to routed to the IDP for the cookie to be
	 * invalidated. this method helps in invalidating any SSO state in IDM
	 * Client. After calling this method or during the time of the call the SSO
	 * Cookie should be cleared up so that a logged out session does not have a
	 * stale SSO cookie.
	 * </p>
	 * @param session
	 */
	public static void cleanUpSSOCacheForSession(HttpSession session) {
		log.log(Level.INFO, "Clean up of SSo chached invoked..");
		SessionIdMapper sessionIdMapper = (SessionIdMapper) session
				.getServletContext().getAttribute(
						SessionIdMapper.class.getName());
		log.log(Level.FINE,
				sessionIdMapper == null ? "did not find sessionIdMapper in ServeltContext"
						: " found session id mapper in web context.. attempting cleanup");

		if (sessionIdMapper != null && sessionIdMapper.hasSession(session.getId())) {
			SAGSessionIdMapperUpdater.EXTERNAL.removeSession(sessionIdMapper, session.getId());
		} else
			log.log(Level.INFO, "Nothing to clean in in SSO Chache");
	}

	public URI getDefaultLogoutRedirectURI(HttpServletRequest httpRequest) {
		return null;
	}
	
	/**
	 * 
	 * <p>This api on an extended <a href="https://docs.oracle.com/cd/E12838_01/wli/docs103/webapp/filters.html" target="new">Filter</a> chain of
	 * a war application registers the <code><b>SAGCloudMultitentIDMFilter</b></code> with
	 * default configurations. This will register a single filter with default properties.
	 * If tenant specific configurations like url patterns or callback class need to 
	 * be configured , it is not the place. Configuring another tenant class with 
	 * {@link IdmClientConfiguration} would override any previous filter registration. In 
	 * order to register more than one 
	 * {@link SAGCloudMultitentIDMFilter} implementation, use {@link #registerCloudIDM(ServletContext, Class)} 
	 * or   {@link #registerCloudIDM(ServletContext, IdmClientConfiguration)}.</p>
	 *  
	 * @param ctx
	 * @throws ServletException
	 */
	public static void registerCloudIDM(ServletContext ctx) throws ServletException {
		log.log(Level.INFO, "Registring Cloud IDM with default Filter/settings");
		registerCloudIDMWithConfig(ctx,null);
	}
	/**
	 * 
	 * <p>This api on an extended <a href="https://docs.oracle.com/cd/E12838_01/wli/docs103/webapp/filters.html" target="new">Filter</a> chain of
	 * a war application registers the <code><b>SAGCloudMultitentIDMFilter</b></code> with
	 * a configured {@link IdmClientConfiguration} with configured urls patterns for the tenant.
	 * This will register a single filter with default properties against a specified tenant.
	 * If tenant specific configurations like url patterns or callback class need to 
	 * be configured , it is not the place. Configuring another tenant class with 
	 * {@link IdmClientConfiguration} would override any previous filter registration. In 
	 * order to register more than one 
	 * {@link SAGCloudMultitentIDMFilter} implementation, use {@link #registerCloudIDM(ServletContext, Class)} 
	 * or   {@link #registerCloudIDM(ServletContext, IdmClientConfiguration)}.</p>
	 * @param config
	 * @param ctx
	 * 
	 * @throws ServletException
	 */
	public static void registerCloudIDM(ServletContext ctx,IdmClientConfiguration config) throws ServletException {
		registerCloudIDM(ctx, DefaultSAGCloudIDMFilter.class, config);
	}
	
	private static void registerCloudIDMWithConfig(ServletContext ctx,IdmClientConfiguration config) throws ServletException {
		registerCloudIDM(ctx, DefaultSAGCloudIDMFilter.class, config);
	}

	/**
	 * 
	 * <p>This api on an extended <a href="https://docs.oracle.com/cd/E12838_01/wli/docs103/webapp/filters.html" target="new">Filter</a> chain of
	 * a war application registers the <code><b>SAGCloudMultitentIDMFilter</b></code> with
	 * a configured {@link IdmClientConfiguration} with configured urls patterns for the tenant.
	 * This will register a single filter with default properties against a specified tenant.
	 * If tenant specific configurations like url patterns or callback class need to 
	 * be configured , it is not the place. Configuring another tenant class with 
	 * {@link IdmClientConfiguration} would override any previous filter registration. In 
	 * order to register more than one 
	 * {@link SAGCloudMultitentIDMFilter} implementation, use {@link #registerCloudIDM(ServletContext, Class)} 
	 * or   {@link #registerCloudIDM(ServletContext, IdmClientConfiguration)}.</p>
	 * 
	 * @param ctx
	 * @param filter
	 * @param config
	 * @throws ServletException
	 */
	public static void registerCloudIDM(ServletContext ctx,
			Class<? extends SAGCloudMultitentIDMFilter> filter, IdmClientConfiguration config)
			throws ServletException {
		
		// A null configuration is replaced by the builder's defaults before registering.
		if (config == null) {
			config = new IDMConfigurationBuilder().build();
		}
		
		registerFilter(ctx, filter, config);
	}

	/**
	 *  
	 * <p>This api on an extended <a href="https://docs.oracle.com/cd/E12838_01/wli/docs103/webapp/filters.html" target="new">Filter</a> chain of
	 * a war application registers the <code><b>SAGCloudMultitentIDMFilter</b></code> with
	 * a configured {@link IDMConfiguration} with configured urls patterns for the tenant.
	 * This will register a single filter with default properties against a specified tenant.
	 * If tenant specific configurations like url patterns or callback class need to 
	 * be configured , it is not the place. Configuring another tenant class with 
	 * {@link IdmClientConfiguration} would override any previous filter registration. In 
	 * order to register more than one 
	 * {@link SAGCloudMultitentIDMFilter} implementation, use {@link #registerCloudIDM(ServletContext, Class)} 
	 * or   {@link #registerCloudIDM(ServletContext, IdmClientConfiguration)}.</p>
	 * 
	 * 
	 * @param ctx
	 * @param idMFilter
	 * @throws ServletException
	 */
	public static void registerCloudIDM(ServletContext ctx,
			Class<? extends SAGCloudMultitentIDMFilter> idMFilter) throws ServletException {

		// Without any annotation the filter is registered once, with the builder's defaults.
		boolean register = true;
		IDMConfiguration config = null;
		boolean hasAnnotations = false;

		log.log(Level.INFO,  "found Annotations " + idMFilter.getAnnotations());

		if (idMFilter.isAnnotationPresent(CloudIdmEnabled.class)) {
			CloudIdmEnabled cloudEnableAnnotation = idMFilter
					.getAnnotation(CloudIdmEnabled.class);

			config = cloudEnableAnnotation.config();
			register = cloudEnableAnnotation.enabled();
			hasAnnotations = true;
		}

		// @IDMConfiguration is checked after @CloudIdmEnabled, so its values win and it forces
		// registration even when @CloudIdmEnabled has enabled set to false.
		if (idMFilter.isAnnotationPresent(IDMConfiguration.class)) {
			log.log(Level.INFO, "Overriding defaults with contents with values from @IDMConfiguration annoation");
			config = idMFilter.getAnnotation(IDMConfiguration.class);
			register = true;
			hasAnnotations = true;
		}

		// Here config is still null, so the call registers with the builder's defaults.
		if (!hasAnnotations) {

			log.log(Level.FINE, "No  {0} or {1} Annoations found.. using default configurations.. ",
					new Object[] {idMFilter, config });
			registerCloudIDM(ctx, idMFilter, null);
			return;
		}
		
		if (register) {
			if (config == null) {
				config = getDefaultConfig();
				log.log(Level.FINE, "Filter {0} is missing @IDMConfiguration or @CloudIdmEnabled annotation.. using defaults  ",
                        new Object[] { idMFilter, config });
			}
			log.log(Level.FINE, "Registering servlet filter {0} with configurations {1} ",
					new Object[] {idMFilter, config });
			
			IdmClientConfiguration idCleintconfigs = new IdmClientConfiguration(
					config);
			
			registerFilter(ctx, idMFilter, idCleintconfigs);

		}
	}
	
	private static void registerFilter(ServletContext ctx, Class<? extends SAGCloudMultitentIDMFilter> idMFilter, IdmClientConfiguration config) {
		
		// The configuration is stored in the context under a single fixed key, so each
		// registration replaces the one stored before it.
		ctx.setAttribute(IdmClientConfiguration.class.getName(),config);
		
		SAGCloudMultitentIDMFilter filter = null;
		try {
			
			// The class is loaded again by name through the context class loader, so the instance
			// comes from the web application's loader and not from the loader of the Class passed
			// in.
			filter = (SAGCloudMultitentIDMFilter) Thread.currentThread()
					.getContextClassLoader()
					.loadClass(idMFilter.getName()).newInstance();
			
			// Skip settings are applied only when configured; a null value leaves the filter's own
			// default in place.
			if (config.getSkipPattern() != null) {
				filter.setSkipPatternUrl(config.getSkipPattern());
			}
			if (config.getskipOnQueryParam() != null) {
				filter.setSkipOnQueryParam(config.getskipOnQueryParam());
			}

			if (config.getskipOnHeader() != null) {
				filter.setSkipOnHeader(config.getskipOnHeader());
			}
			
		} catch (ClassNotFoundException | InstantiationException
				| IllegalAccessException e) {
			throw new IllegalStateException("could not instantiate "
					+ idMFilter
					+ " please check if there is a default constructor and a overloaded constructor which takes the skipPattern", e);
		}
		
		// The filter name comes from the configuration; with the defaults every registration uses
		// the same name. A name that is taken keeps its filter, which then also gets these url
		// patterns.
		FilterRegistration fr = ctx.addFilter(config.getName(),
				filter);
		if (fr == null) {
			fr = ctx.getFilterRegistration(config.getName());
		}

		// Only plain REQUEST dispatches are filtered, so forwards, includes and error dispatches
		// pass through; false maps the filter before filters declared in the deployment
		// descriptor.
		fr.addMappingForUrlPatterns(EnumSet.of(DispatcherType.REQUEST), false,
				config.getUrlPatterns());

	}

	
	private static void printAnnotation(Annotation[] anno) {
		if (anno != null) {
			for (Annotation annotation : anno) {

				log.log(Level.INFO,  "Annotation :: " + annotation);
			}

		}
	}
 
	/**
	 * Built-in defaults: every URL, tenant resolved by host name, no skip pattern, no-op callback
	 * and a hook that never skips authentication.
	 */
	static IDMConfiguration getDefaultConfig() {
		return new IDMConfiguration() {
			
			@Override
			public Class<? extends Annotation> annotationType() {
				return IDMConfiguration.class;
			}
			
			@Override
			public String[] urlPatterns() {
				// Matches every request path in the application.
				return new String[] {"/*"};
			}
			
			@Override
			public TenantResolution tenantResolution() {
				return new TenantResolution() {
					
					@Override
					public Class<? extends Annotation> annotationType() {
						return TenantResolution.class;
					}
					
					@Override
					public TenantResolutionStatergy statergy() {
						return TenantResolutionStatergy.HostNameBased;
					}
					
					@Override
					public String regExString() {
						return "";
					}
					
					@Override
					public String paramValue() {
						return "";
					}
					
					@Override
					public int paramIndex() {
						return 0;
					}
					
					@Override
					public String className() {
						return "";
					}
				};
			}
			
			@Override
			public String skipPatternRegEx() {
				return "";
			}
			
			@Override
			public String name() {
				return "SAGCloudIDMFilter";
			}
			
			@Override
			public Class<? extends PlatformCloudIDMAdapter> callBackClass() {
				return NoOpPlatformAdapter.class;
			}

			@Override
			public String[] skipQueryParamName() {
				// Null means no query parameter or header skips authentication, so registerFilter
				// leaves those settings unset.
				return null;
			}

			@Override
			public String[] skipHeaderName() {
				return null;
			}

			@Override
			public Class<? extends IDMPreAuthenticationHook> preAuthenticationHook() {
				return  NonSkippingAuthenticationHook.class;
			}
		};
	}

}
