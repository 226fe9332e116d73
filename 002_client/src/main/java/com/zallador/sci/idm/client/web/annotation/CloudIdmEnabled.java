package com.zallador.sci.idm.client.web.annotation;

import com.zallador.sci.idm.client.core.NoOpPlatformAdapter;
import com.zallador.sci.idm.client.web.TenantResolution;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation enables the CloudIdm security components, enabled by default.
 * 
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface CloudIdmEnabled {
  /**
   * Whether this annotation is enabled or not
   * 
   * @return true/false
   */
  boolean enabled() default true;

  /**
   * The config for the idm filter which is to be initialized
   * 
   * @return IDMConfiguration
   */
  IDMConfiguration config() default @IDMConfiguration(callBackClass = NoOpPlatformAdapter.class, skipPatternRegEx = "", tenantResolution = @TenantResolution, urlPatterns = "/*");
}
