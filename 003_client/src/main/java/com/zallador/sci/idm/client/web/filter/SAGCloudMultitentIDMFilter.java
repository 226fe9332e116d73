/*
 * Puts Keycloak OIDC authentication in front of a web app, with one Keycloak deployment chosen per
 * request through SAGCloudMultiTenantResolver. init must run first. It reads the skip rules from
 * init params, falling back to an IdmClientConfiguration in the servlet context. It builds the
 * resolver from all init params and stores the post-auth callback and pre-auth hook as
 * servlet-context attributes keyed by class name. doFilter then skips, authenticates, runs the
 * callbacks or challenges in turn, and in its finally block copies the thread-local tenant into a
 * response header and clears it.
 */
package com.zallador.sci.idm.client.web.filter;

import com.zallador.sci.idm.client.core.IDMConfig;
import com.zallador.sci.idm.client.core.IDMPreAuthenticationHook;
import com.zallador.sci.idm.client.core.PlatformCloudIDMAdapter;
import com.zallador.sci.idm.client.core.TenantContext;
import com.zallador.sci.idm.client.extn.keycloak.SAGCloudMultiTenantResolver;
import com.zallador.sci.idm.client.resolvers.ParameterName;
import com.zallador.sci.idm.client.utils.IDMUtils;
import com.zallador.sci.idm.client.web.CloudIdmUserSessionManagement;
import com.zallador.sci.idm.client.web.IdmClientConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.keycloak.adapters.AdapterDeploymentContext;
import org.keycloak.adapters.AuthenticatedActionsHandler;
import org.keycloak.adapters.KeycloakConfigResolver;
import org.keycloak.adapters.KeycloakDeployment;
import org.keycloak.adapters.NodesRegistrationManagement;
import org.keycloak.adapters.PreAuthActionsHandler;
import org.keycloak.adapters.servlet.FilterRequestAuthenticator;
import org.keycloak.adapters.servlet.KeycloakOIDCFilter;
import org.keycloak.adapters.servlet.OIDCFilterSessionStore;
import org.keycloak.adapters.servlet.OIDCServletHttpFacade;
import org.keycloak.adapters.spi.AuthChallenge;
import org.keycloak.adapters.spi.AuthOutcome;
import org.keycloak.adapters.spi.SessionIdMapper;

/**
 * Skip rules live in this instance's fields and the inherited skipPattern, so they are shared by
 * all requests. The inherited deploymentContext, idMapper and nodesRegistrationManagement are set
 * up in init.
 */
public abstract class SAGCloudMultitentIDMFilter extends KeycloakOIDCFilter {

    /**
     * Concatenating with "" uses Class.toString, so the logger name gets a "class " prefix, e.g.
     * "class com.zallador.sci.idm.client.web.filter.SAGCloudMultitentIDMFilter".
     */
    private static final Logger log = Logger.getLogger("" + SAGCloudMultitentIDMFilter.class);
    /**
     * Names are looked up with request.getHeader, which the servlet API defines as
     * case-insensitive. So the lower-casing done in setSkipOnHeader does not change which requests
     * match.
     */
    protected List<String> skipOnHeaders = new ArrayList<String>();
    /**
     * Matched case-sensitively against request parameter names; one shared name is enough to skip.
     */
    protected List<String> skipOnQueryParams = new ArrayList<String>();

    public SAGCloudMultitentIDMFilter() {
    }

    /**
     * DOTALL lets "." also match line terminators in the request path.
     */
    public SAGCloudMultitentIDMFilter(String skipPatternUrl) {
        super();
        super.skipPattern = Pattern.compile(skipPatternUrl, Pattern.DOTALL);
    }

    /**
     * Replaces any earlier pattern, including one set by the constructor. init overrides it again
     * if UrlSkipPattern or a dynamic skip pattern is present.
     */
    public void setSkipPatternUrl(String skipPatternUrl) {
        super.skipPattern = Pattern.compile(skipPatternUrl, Pattern.DOTALL);
    }

    /**
     * Replaces the whole list rather than appending, and logs a severe banner first. A null or
     * empty argument leaves the current list untouched.
     */
    public void setSkipOnQueryParam(String... skipOnQueryParamName) {
        if (skipOnQueryParamName != null && skipOnQueryParamName.length > 0) {
            StringBuilder severeWarning = new StringBuilder(
                    "/**************************************************************************************************************")
                            .append(System.getProperty("line.separator"))
                            .append("You are trying to register skip QueryParam..This could result in severe security loop hole and not recommend.")
                            .append(System.getProperty("line.separator"))
                            .append(
                                    "Please try using skipPattern. User skip QueryParam if and only if there is no other choice..")
                            .append(System.getProperty("line.separator"))
                            .append(
                                    "/***************************************************************************************************************");
            log.severe(severeWarning.toString());
            skipOnQueryParams = Arrays.asList(skipOnQueryParamName);
        }
    }

    /**
     * Unlike setSkipOnQueryParam, this appends lower-cased names to the existing list, so repeated
     * calls accumulate. A null or empty argument does nothing.
     */
    public void setSkipOnHeader(String... skipHeaders) {
        if (skipHeaders != null && skipHeaders.length > 0) {
            StringBuilder severeWarning = new StringBuilder(
                    "/**************************************************************************************************************")
                            .append(System.getProperty("line.separator"))
                            .append("You are trying to register skip Headers..This could result in severe security loop hole and not recommend.")
                            .append(System.getProperty("line.separator"))
                            .append(
                                    "Please try using skipPattern. User skip Header if and only if there is no other choice..")
                            .append(System.getProperty("line.separator"))
                            .append(
                                    "/***************************************************************************************************************");
            log.severe(severeWarning.toString());

            for (int i = 0; i < skipHeaders.length; i++) {
                skipOnHeaders.add(skipHeaders[i].toLowerCase());
            }
        }
    }

    /**
     * For each setting the filter init param wins. The IdmClientConfiguration stored in the
     * servlet context under its class name is consulted only when that param is absent.
     */
    public void init(FilterConfig filterConfig) throws ServletException {
        IdmClientConfiguration dynamicWebConfig = (IdmClientConfiguration) filterConfig.getServletContext()
                .getAttribute(IdmClientConfiguration.class.getName());

        String skipPatternDefinition = filterConfig.getInitParameter(ParameterName.UrlSkipPattern.name());
        if (skipPatternDefinition != null) {
            skipPattern = Pattern.compile(skipPatternDefinition, Pattern.DOTALL);
        }

        // A null pattern in both sources leaves skipPattern unchanged, so any pattern set earlier
        // through the constructor or setter survives.
        if (skipPatternDefinition == null && dynamicWebConfig != null) {
            skipPatternDefinition = dynamicWebConfig.getSkipPattern();
            if (skipPatternDefinition != null) {
                skipPattern = Pattern.compile(skipPatternDefinition, Pattern.DOTALL);
            }
        }

        String skipOnParam = filterConfig.getInitParameter(ParameterName.SkipOnQueryParams.name());
        if (skipOnParam != null) {
            // Splits on commas plus the whitespace around them, so " a , b,c" yields [" a", "b",
            // "c"]; the outer whitespace of the whole value is kept. This path logs no banner.
            skipOnQueryParams = Arrays.asList(skipOnParam.split("\\s*,\\s*"));

        } else if (dynamicWebConfig != null) {
            // The dynamic source goes through the setter, so it gets the severe banner and the
            // null/empty guard.
            setSkipOnQueryParam(dynamicWebConfig.getskipOnQueryParam());

        }

        String skipOnHeader = filterConfig.getInitParameter(ParameterName.SkipOnHeaderNames.name());
        if (skipOnHeader != null) {
            // These names are stored as written, not lower-cased; getHeader's case-insensitivity
            // keeps matching correct.
            skipOnHeaders = Arrays.asList(skipOnHeader.split("\\s*,\\s*"));

        } else if (dynamicWebConfig != null) {
            setSkipOnHeader(dynamicWebConfig.getskipOnHeader());

        }

        // buildRealmContext throws IllegalStateException when the callback or hook class can't be
        // loaded or instantiated. The catch below turns any failure into the fallback deployment.
        try {
            Map<String, Object> realmContext = buildRealmContext(filterConfig);
            KeycloakConfigResolver configResolver = new SAGCloudMultiTenantResolver(realmContext);
            deploymentContext = new AdapterDeploymentContext(configResolver);

            log.log(Level.INFO, "Using {0} to resolve Keycloak configuration on a per-request basis.",
                    SAGCloudMultiTenantResolver.class);
        } catch (Exception ex) {
            log.log(Level.SEVERE,
                    "The specified resolver {0} could NOT be loaded. IDM Fitler is not configured correctly and will deny all requests. Reason: {1}",
                    new Object[]{SAGCloudMultiTenantResolver.class, ex.getMessage()});
            // A bare KeycloakDeployment is not configured. doFilter therefore answers 403 to every
            // request that is not skipped.
            deploymentContext = new AdapterDeploymentContext(new KeycloakDeployment());
        }
        // Both objects are published as servlet-context attributes keyed by their class names, the
        // same keys this filter uses for its own lookups.
        filterConfig.getServletContext().setAttribute(SessionIdMapper.class.getName(), idMapper);
        log.log(Level.FINE, "Adding the SessionID mapper : {0} in web context with key {1}",
                new Object[]{idMapper, SessionIdMapper.class.getName()});
        filterConfig.getServletContext().setAttribute(AdapterDeploymentContext.class.getName(), deploymentContext);
        log.log(Level.FINE, "Adding the deployment context mapper :  {0} in web context with key {1}",
                new Object[]{deploymentContext, AdapterDeploymentContext.class.getName()});
        // Created last; doFilter calls tryRegister on it before each authentication.
        nodesRegistrationManagement = new NodesRegistrationManagement();
    }

    /**
     * Fixed order: skip check, hook preProcess, deployment resolution, pre-auth actions, token
     * check, authentication, then callback/challenge/403. The finally block runs on every exit
     * path, including skips and early returns.
     */
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
            throws IOException, ServletException {
        try {
            log.fine("SAG Cloud IDM OIDC Filter");
            final HttpServletRequest request = (HttpServletRequest) req;
            final HttpServletResponse response = (HttpServletResponse) res;
            // check if the filter should be skipped for this request
            if (shouldSkip(request, res)) {
                chain.doFilter(req, res);
                return;
            }

            // The hook is fetched again here, so preProcess runs after skipIdmInvocatoion has
            // already returned false for this request.
            IDMPreAuthenticationHook hook = getPreAuthHook(request);
            if (hook != null) {
                hook.preProcess(request, response);
            }
            // locate deployment (this switches realms)
            OIDCServletHttpFacade facade = new OIDCServletHttpFacade(request, response);
            KeycloakDeployment deployment = deploymentContext.resolveDeployment(facade);
            // Ends with 403 without calling the chain, e.g. when init fell back to the bare
            // deployment.
            if (deployment == null || !deployment.isConfigured()) {
                response.sendError(HttpServletResponse.SC_FORBIDDEN);
                log.fine("deployment not configured");
                return;
            }

            // When the handler has handled the request it has already produced the response, so
            // the chain must not run.
            PreAuthActionsHandler preActions = new PreAuthActionsHandler(new CloudIdmUserSessionManagement(request),
                    deploymentContext, facade);
            if (preActions.handleRequest()) {
                return;
            }

            // do the actual authentication
            nodesRegistrationManagement.tryRegister(deployment);
            OIDCFilterSessionStore tokenStore = new OIDCFilterSessionStore(request, facade, 100000, deployment, idMapper);
            // Checks any token already in the session before authenticate runs, so the
            // authenticator works from the current session state.
            tokenStore.checkCurrentToken();
            FilterRequestAuthenticator authenticator = new FilterRequestAuthenticator(deployment, tokenStore, facade,
                    request, 8443);
            AuthOutcome outcome = authenticator.authenticate();
            // Authenticating can itself finish the response, e.g. by redirecting after a code
            // exchange; facade.isEnded detects that and stops.
            if (outcome == AuthOutcome.AUTHENTICATED) {
                log.fine("AUTHENTICATED");
                if (facade.isEnded()) {
                    return;
                }
                AuthenticatedActionsHandler actions = new AuthenticatedActionsHandler(deployment, facade);
                // Requests not handled by the authenticated actions continue with the wrapper. It
                // carries the authenticated principal, so the success callback and the rest of the
                // chain read user info and ID token from it.
                if (actions.handledRequest()) {
                    return;
                } else {
                    HttpServletRequestWrapper wrapper = tokenStore.buildWrapper();
                    invokeCallbackOnSucessifRequired(wrapper, response, chain);
                    chain.doFilter(wrapper, res);
                    return;
                }
            }
            // The failure callback does not return: control falls through to the challenge or the
            // final 403.
            if (outcome == AuthOutcome.FAILED) {
                invokeCallbackOnFailure(request, response, chain);
            }
            // A challenge, typically a redirect to the login page, writes the response itself.
            // With no challenge the request is refused with 403.
            AuthChallenge challenge = authenticator.getChallenge();
            if (challenge != null) {
                log.fine("challenge");
                challenge.challenge(facade);
                return;
            }
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
        } finally {

            // The tenant is set in TenantContext during resolution or the chain. Its name is
            // exposed under IDMConfig.SAG_IDM_TENTANT_CONTEXT.
            if (TenantContext.getTenant() != null) {
                log.log(Level.INFO, "Setting the tenant context :{0} in Http Header..", TenantContext.getTenant());
                ((HttpServletResponse) res).setHeader(IDMConfig.SAG_IDM_TENTANT_CONTEXT, TenantContext.getTenant().getName());
            }
            // Must stay in finally: TenantContext is thread-local, and a pooled thread would
            // otherwise carry this tenant into the next request.
            cleanupTenantContext();
        }
    }

    /**
     * Does nothing when no PostAuthCallBackClassName was configured, since the context attribute
     * is then absent.
     */
    private void invokeCallbackOnFailure(HttpServletRequest request, HttpServletResponse res, FilterChain chain) {
        PlatformCloudIDMAdapter callback = getPlatformCallBack(request);
        if (callback != null) {
            callback.onLoginFailure(request, res);
        }
    }

    /**
     * Runs only when the registered adapter's shouldCallback returns true for this request. It
     * runs before the chain continues, so the adapter can act before the app sees the request.
     */
    private void invokeCallbackOnSucessifRequired(HttpServletRequest req, HttpServletResponse res,
                                                  FilterChain chain) {
        PlatformCloudIDMAdapter callback = getPlatformCallBack(req);
        if (callback != null && callback.shouldCallback(req)) {
            callback.onSuccesfulLogon(IDMUtils.getUserInfo(req), IDMUtils.getIDToken(req), req, res);
        }

    }

    /**
     * Returns the instance registered by buildRealmContext, or null when none was configured.
     */
    private PlatformCloudIDMAdapter getPlatformCallBack(HttpServletRequest req) {
        return (PlatformCloudIDMAdapter) req.getServletContext()
                .getAttribute(PlatformCloudIDMAdapter.class.getName());
    }

    /**
     * Returns the hook registered by buildRealmContext, or null when none was configured.
     */
    private IDMPreAuthenticationHook getPreAuthHook(HttpServletRequest req) {
        return (IDMPreAuthenticationHook) req.getServletContext()
                .getAttribute(IDMPreAuthenticationHook.class.getName());
    }

    /**
     * All four checks are always evaluated and combined with OR, so the hook's skipIdmInvocatoion
     * runs even when an earlier check already matched. Each matching check logs its own line.
     */
    private boolean shouldSkip(HttpServletRequest request, ServletResponse res) {
        boolean skipUrlPatternMatched = false;
        boolean skipHeaderPresent = false;
        boolean skipQueryParamPresent = false;
        boolean recivedSkipInstructionThroughHook = false;
        if (skipPattern != null) {
            // Strips the context path from the URI. E.g. URI "/app/static/a.css" with context
            // "/app" gives "/static/a.css". matches() needs the whole path to match, and
            // getRequestURI has no query string.
            final String requestPath = request.getRequestURI().substring(request.getContextPath().length());
            skipUrlPatternMatched = skipPattern.matcher(requestPath).matches();
            if (skipUrlPatternMatched) {
                log.log(Level.INFO, "skiping IDM Filter/Authentication as the url {0} matches the pattern {1}",
                        new Object[]{requestPath, skipPattern});
            }

        }

        // A header counts as present whenever getHeader returns non-null, whatever its value.
        if (skipOnHeaders != null && !skipOnHeaders.isEmpty()
                && skipOnHeaders.stream().anyMatch(header -> request.getHeader(header) != null)) {
            log.log(Level.WARNING,
                    "skiping IDM Filter/Authentication as the request contains one of the  whitleListed Headers",
                    skipOnHeaders);
            skipHeaderPresent = true;
        }

        // getParameterNames covers query-string parameters and, for form posts, body parameters
        // too. So the body can be read here before authentication.
        if (skipOnQueryParams != null && !skipOnQueryParams.isEmpty()
                && !Collections.disjoint(skipOnQueryParams, Collections.list(request.getParameterNames()))) {
            log.log(Level.WARNING,
                    "skiping IDM Filter/Authentication as the request contains one of the  whitleListed QueryParams",
                    skipOnQueryParams);
            skipQueryParamPresent = true;
        }

        IDMPreAuthenticationHook hook = getPreAuthHook(request);
        if (hook != null) {
            recivedSkipInstructionThroughHook = hook.skipIdmInvocatoion(request);
            if (recivedSkipInstructionThroughHook) {
                log.log(Level.WARNING, "skiping idm invocation as instructed by pre auth hook {0}",
                        hook.getClass().getName());
            }
        }

        return skipUrlPatternMatched || skipHeaderPresent || skipQueryParamPresent || recivedSkipInstructionThroughHook;
    }

    private void cleanupTenantContext() {
        log.log(Level.WARNING, "Removing the tenant context from thread local...");
        TenantContext.cleanup();
    }

    /**
     * Trivial impl to use the Filter Config as realm conext values.
     */
    private Map<String, Object> buildRealmContext(FilterConfig filterConfig) {
        // Copies every init param by name into a fresh map; parameters without a value of their
        // own are stored as they are.
        Map<String, Object> realmContext = new HashMap<String, Object>();
        log.log(Level.INFO, "Reading Filter Configs::");
        Enumeration<String> initParams = filterConfig.getInitParameterNames();
        if (initParams != null) {
            while (initParams.hasMoreElements()) {
                String name = initParams.nextElement();
                String value = filterConfig.getInitParameter(name);
                realmContext.put(name, value);
                log.log(Level.INFO, "Read Param {0} with value {1}::", new Object[]{name, value});
            }
        }
        // try to register idm adapter call back handler.
        if (realmContext.containsKey(ParameterName.PostAuthCallBackClassName.name())) {
            // Loaded through this class's class loader and built with its no-arg constructor. A
            // class that isn't a PlatformCloudIDMAdapter throws ClassCastException, which init's
            // general catch also handles.
            String callbackClassName = realmContext.get(ParameterName.PostAuthCallBackClassName.name()).toString();
            try {
                log.log(Level.INFO, "found post auth handler {0} ,registering the same.. ", callbackClassName);
                PlatformCloudIDMAdapter callback = (PlatformCloudIDMAdapter) this.getClass().getClassLoader()
                        .loadClass(callbackClassName).newInstance();
                filterConfig.getServletContext().setAttribute(PlatformCloudIDMAdapter.class.getName(), callback);
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                log.log(Level.SEVERE, "Could not register post auth call back handler :: " + callbackClassName + ".", e);
                throw new IllegalStateException(e);
            }
        } else {
            log.log(Level.WARNING,
                    "did not find any post authentication call back handler. please register callback handler to handle any state info post login.. please register {0} with approprate impl of {1} in web.xml ",
                    new Object[]{ParameterName.PostAuthCallBackClassName, PlatformCloudIDMAdapter.class.getName()});
        }
        // Put after the init params are copied, so it replaces any init param with the same name.
        realmContext.put(IDMConfig.SERVLET_CONTEXT, filterConfig.getServletContext());
        // try to register the pre auth hook.
        if (realmContext.containsKey(ParameterName.PreAuthenticationHook.name())) {
            // Same loading rules as the callback. The single instance is shared by every request
            // through the servlet context.
            String hookClass = realmContext.get(ParameterName.PreAuthenticationHook.name()).toString();
            try {
                log.log(Level.INFO, "found pre auth hook {0} ,registering the same.. ", hookClass);
                IDMPreAuthenticationHook preAuthHook = (IDMPreAuthenticationHook) this.getClass().getClassLoader()
                        .loadClass(hookClass).newInstance();
                filterConfig.getServletContext().setAttribute(IDMPreAuthenticationHook.class.getName(), preAuthHook);
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                log.log(Level.SEVERE, "Could not register pre auth hook= :: " + hookClass + ".", e);
                throw new IllegalStateException(e);
            }
        } else {
            log.log(Level.WARNING,
                    "did not find any pre authentication hook. please register hook to advice if idm filter needs to be short circuited or not... please register {0} with approprate impl of {1} in web.xml ",
                    new Object[]{ParameterName.PreAuthenticationHook, IDMPreAuthenticationHook.class.getName()});
        }

        // The map, holding all init params plus the servlet context, is what init hands to
        // SAGCloudMultiTenantResolver.
        return realmContext;
    }

}
