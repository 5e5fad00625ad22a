/*
 * Supplies a report's content stream, display name and entry names.
 */
package com.velrodex.plugin.notify;

import java.io.InputStream;

public interface ReportSource {

    InputStream openStream();

    String getDisplayName();

    String[] getEntries();
}
