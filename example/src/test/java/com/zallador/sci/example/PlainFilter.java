/*
 * A filter subclass without annotations, so registering it falls back to the defaults.
 */
package com.zallador.sci.example;

import com.zallador.sci.idm.client.web.filter.SAGCloudMultitentIDMFilter;

public class PlainFilter extends SAGCloudMultitentIDMFilter {
}
