/*
 * Stand-in for the Titanium SDK (a host program, served by no registry): a module's bootstrap,
 * which the runtime uses when JavaScript requires the module.
 */
package org.appcelerator.kroll;

import org.appcelerator.kroll.common.KrollSourceCodeProvider;

public interface KrollExternalModule {
    KrollModule createModule();

    /** The module's CommonJS source, or null when it has none. */
    KrollSourceCodeProvider getSourceCodeProvider();
}
