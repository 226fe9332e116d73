/*
 * A filter subclass that its annotation disables, so registering it adds no filter to the context.
 */
package com.zallador.sci.example;

import com.zallador.sci.idm.client.web.annotation.CloudIdmEnabled;
import com.zallador.sci.idm.client.web.filter.SAGCloudMultitentIDMFilter;

@CloudIdmEnabled(enabled = false)
public class DisabledFilter extends SAGCloudMultitentIDMFilter {
}
