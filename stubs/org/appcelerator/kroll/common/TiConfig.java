/*
 * Stand-in for the Titanium SDK (a host program, served by no registry): build settings.
 */
package org.appcelerator.kroll.common;

public final class TiConfig {
    // debug logging is off in a release build
    public static final boolean LOGD = false;
}
