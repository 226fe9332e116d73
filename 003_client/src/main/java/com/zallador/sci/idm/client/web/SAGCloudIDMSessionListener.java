/*
 * When an HTTP session is destroyed, removes that session from the SSO session-id mapping; session
 * creation is ignored.
 */
package com.zallador.sci.idm.client.web;

import com.zallador.sci.idm.client.utils.IDMUtils;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class SAGCloudIDMSessionListener implements HttpSessionListener {

    @Override
    public void sessionCreated(HttpSessionEvent se) {}

    @Override
    public void sessionDestroyed(HttpSessionEvent se) {
        // Only logs when the context holds no mapper or the mapper lacks this session id.
        IDMUtils.cleanUpSSOCacheForSession(se.getSession());
    }

}
