package com.zallador.sci.idm.client.web.filter;

import com.zallador.sci.idm.client.web.annotation.CloudIdmEnabled;

/**
 * This is Default  implemetation of the {@link SAGCloudMultitentIDMFilter} that uses static config as provided in the
 * web.xml.
 * This filter has the multi tenancy capability built in and provides the functionality to invoke call back post the
 * OIDC authentication.
 *
 * Sample web.xml configuration:
 *
 * <filter>
 * <filter-name>SAGCloudMultiTenantIDMFilter</filter-name>
 * <filter-class>com.zallador.sci.idm.client.web.filter.DefaultSAGCloudIDMFilter</filter-class>
 * <init-param>
 * <param-name>IdmTenantList</param-name>
 * <param-value>tenantA , tenantB ,tenantC</param-value>
 * </init-param>
 * <init-param>
 * <!--Optional if you want to hook custom logic post OIDC authentication-->
 * <param-name>PostAuthCallBackClassName</param-name>
 * <param-value>com.zallador.iot.server.accounts.idm.client.samples.DummyIDMAuthenticationCallBackHandler</param-value>
 * </init-param>
 *
 * <init-param>
 * <!-- Optional . Only use if you want to specify the NON OIDC protected URL. Value is regex-->
 *  <param-name>UrlSkipPattern</param-name>
 *  <param-value>^/.*\.(\?.*)?$</param-value>
 * </init-param>
 * <init-param>
 * <!-- Optional . if you want your own logic for deciding on when to use the IDM Filter-->
 * <param-name>PreAuthenticationHook</param-name>
 * <param-value>com.zallador.iot.server.accounts.idm.client.samples.DummyPreAuthenticationHook</param-value>
 * <!-- the value of the pre Auth hook should be change as per the implementation-->
 * <!--
 *                         A Sample Pre AUth Hook class that short circuits the filter if it is a post request.
 *                         public class DummyPreAuthenticationHook implements IDMPreAuthenticationHook {
 *                     public boolean skipIdmInvocatoion(HttpServletRequest req) {
 *
 *                         return req.getMethod().equalsIgnoreCase("POST");
 *                     }
 *
 *                     public void preProcess(HttpServletRequest req, HttpServletResponse res) {
 *
 *                     }
 * }
 * -->
 * </init-param>
 * </filter>
 * <filter-mapping>
 *                 <filter-name>SAGCloudMultiTenantIDMFilter</filter-name>
 * <url-pattern>/*</url-pattern>
 * <dispatcher>FORWARD</dispatcher>
 * <dispatcher>REQUEST</dispatcher>
 * </filter-mapping>
 */

@CloudIdmEnabled
public class DefaultSAGCloudIDMFilter extends SAGCloudMultitentIDMFilter {
}
