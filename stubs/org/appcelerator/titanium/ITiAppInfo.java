/*
 * Stand-in for the Titanium SDK (a host program, served by no registry): the application's
 * information, which the app sets before start-up.
 */
package org.appcelerator.titanium;

public interface ITiAppInfo {
}
