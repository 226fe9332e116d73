package com.zallador.sci.idm.client.web.annotation;

import com.zallador.sci.idm.client.core.IDMPreAuthenticationHook;
import com.zallador.sci.idm.client.core.NoOpPlatformAdapter;
import com.zallador.sci.idm.client.core.NonSkippingAuthenticationHook;
import com.zallador.sci.idm.client.core.PlatformCloudIDMAdapter;
import com.zallador.sci.idm.client.web.TenantResolution;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Configuration of the idm filter.
 * 
 */
@Target({ ElementType.FIELD, ElementType.PARAMETER, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface IDMConfiguration {

  /**
   * @return name of the idm filter
   */
  String name() default "SAGCloudIDMFilter";

  /**
   * @return tenant/domain information to be associated with an authenticated thread if the token tenantId is null.
   */
  TenantResolution tenantResolution();

  /**
   * @return call implementation post the authentication
   */
  Class<? extends PlatformCloudIDMAdapter> callBackClass() default NoOpPlatformAdapter.class;

  /**
   * @return regExp string; processing of a request is skipped when this regExp is matched.
   */
  String skipPatternRegEx() default "";

  /**
   * Request with the name value will be skipped
   * 
   * @return name of the query parameter
   */
  String[] skipQueryParamName() default "";

  /**
   * Names of header keys for skipping a request
   * 
   * @return name of the AuthHeader Key
   */
  String[] skipHeaderName() default "";

  /**
   * A list of all the URLPatterns the filter listens to
   */
  String[] urlPatterns() default "/*";

  /**
   * The class which can override authentication logic for the request
   */
  Class<? extends IDMPreAuthenticationHook> preAuthenticationHook() default NonSkippingAuthenticationHook.class;

}
