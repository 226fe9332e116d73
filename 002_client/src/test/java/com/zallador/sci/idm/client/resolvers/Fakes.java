/*
 * Builds dynamic proxies that stand in for a Keycloak request and a servlet context, so that
 * tenant resolvers can be driven from plain maps without a container. Any method that a handler
 * does not name returns null.
 */
package com.zallador.sci.idm.client.resolvers;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.keycloak.adapters.spi.HttpFacade;

/**
 * Minimal request and servlet context for driving the resolvers without a container.
 */
public class Fakes {

	/**
	 * The handler reads the given maps on each call rather than copying them. A header, query or
	 * cookie lookup for an absent key yields null.
	 */
	public static HttpFacade.Request request(String relativePath, Map<String, String> headers, Map<String, String> query,
			Map<String, String> cookies) {
		return (HttpFacade.Request) Proxy.newProxyInstance(Fakes.class.getClassLoader(),
				new Class<?>[] { HttpFacade.Request.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getRelativePath":
						return relativePath;
					case "getURI":
						return "http://localhost" + relativePath;
					case "getHeader":
						return headers.get(args[0]);
					case "getQueryParamValue":
						return query.get(args[0]);
					case "getCookie":
						// A cookie is built only when its name is a key of the map, and its
						// remaining fields are set to 0 and null.
						return cookies.containsKey(args[0]) ? new HttpFacade.Cookie((String) args[0], cookies.get(args[0]), 0, null, null) : null;
					default:
						return null;
					}
				});
	}

	/**
	 * A context with the given init parameters whose resources come from the test class path when
	 * withConfigFile is set.
	 */
	public static ServletContext servletContext(Map<String, String> initParams, boolean withConfigFile) {
		// Each context keeps its own attribute map, so setAttribute followed by getAttribute
		// round-trips within one fake; setAttribute returns the previous value.
		Map<String, Object> attributes = new HashMap<>();
		return (ServletContext) Proxy.newProxyInstance(Fakes.class.getClassLoader(), new Class<?>[] { ServletContext.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getInitParameter":
						return initParams.get(args[0]);
					case "getAttribute":
						return attributes.get(args[0]);
					case "setAttribute":
						return attributes.put((String) args[0], args[1]);
					case "getResourceAsStream":
						// With withConfigFile false, every resource lookup returns null, as if the
						// config file were absent.
						InputStream in = withConfigFile ? Fakes.class.getClassLoader().getResourceAsStream((String) args[0]) : null;
						return in;
					default:
						return null;
					}
				});
	}
}
