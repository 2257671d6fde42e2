/*
 * Stand-in for the Titanium SDK (a host program, served by no registry): the annotations that
 * mark what a native module shows to JavaScript.
 */
package org.appcelerator.kroll.annotations;

public @interface Kroll {
    @interface module {
        String name();

        String id();

        String[] requiredModules();
    }

    @interface method {
    }

    @interface onAppCreate {
    }
}
