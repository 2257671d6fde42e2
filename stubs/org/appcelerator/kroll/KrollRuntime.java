/*
 * Stand-in for the Titanium SDK (a host program, served by no registry): the JavaScript runtime.
 * It can't run JavaScript; require does the native part of JavaScript's require: it finds the
 * bootstrap added for a module id, makes the module with it and reads the module's source.
 */
package org.appcelerator.kroll;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.appcelerator.kroll.common.KrollSourceCodeProvider;

public abstract class KrollRuntime {
    private static KrollRuntime instance;

    protected final Map<String, Class<? extends KrollExternalModule>> externalModules = new LinkedHashMap<>();

    public static void init(Context context, KrollRuntime runtime) {
        instance = runtime;
    }

    public static KrollRuntime getInstance() {
        return instance;
    }

    public Map<String, Class<? extends KrollExternalModule>> getExternalModules() {
        return Collections.unmodifiableMap(externalModules);
    }

    public RequiredModule require(String moduleId) throws ReflectiveOperationException {
        Class<? extends KrollExternalModule> bootstrapClass = externalModules.get(moduleId);
        if (bootstrapClass == null) {
            throw new ClassNotFoundException("no module " + moduleId);
        }
        KrollExternalModule bootstrap = bootstrapClass.getDeclaredConstructor().newInstance();
        KrollSourceCodeProvider provider = bootstrap.getSourceCodeProvider();
        return new RequiredModule(bootstrap.createModule(), provider == null ? null : provider.getSourceCode(moduleId));
    }

    /** A required module: its native object and its CommonJS source (null when it has none). */
    public static final class RequiredModule {
        public final KrollModule module;
        public final String source;

        RequiredModule(KrollModule module, String source) {
            this.module = module;
            this.source = source;
        }
    }
}
