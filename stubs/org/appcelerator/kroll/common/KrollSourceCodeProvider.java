/*
 * Stand-in for the Titanium SDK (a host program, served by no registry): gives a module's
 * CommonJS source.
 */
package org.appcelerator.kroll.common;

public interface KrollSourceCodeProvider {
    String getSourceCode();

    String getSourceCode(String moduleId);
}
