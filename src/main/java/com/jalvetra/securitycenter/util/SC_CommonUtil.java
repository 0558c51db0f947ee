/*
 * Shared constants naming a preferences file, its first-run and shown-guide-version keys, and the
 * current guide version.
 */
package com.jalvetra.securitycenter.util;

public class SC_CommonUtil {
    public static final int GUIDE_VERSION = 1;
    public static final String PREFS_NAME = "guide_p";
    public static final String FIRST_RUN = "guide_first";
    public static final String SHOWED_GUIDE_VERSION = "show_version";
}
