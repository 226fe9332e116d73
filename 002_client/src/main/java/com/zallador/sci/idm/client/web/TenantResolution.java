package com.zallador.sci.idm.client.web;

import com.zallador.sci.idm.client.resolvers.TenantResolutionStatergy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * How the IDM filter finds the tenant of a request: the strategy and its one setting. Which
 * member holds the setting depends on the strategy: paramIndex for the path and host name index,
 * regExString for the path regex, className for a custom resolver and paramValue for the names the
 * others read. A member left at its default is not set, so the resolver's own default applies.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface TenantResolution {

	TenantResolutionStatergy statergy() default TenantResolutionStatergy.HostNameBased;

	String regExString() default "";

	String paramValue() default "";

	int paramIndex() default 0;

	String className() default "";
}
