package com.seldetec.foodtecutils;

import org.appcelerator.kroll.KrollExternalModule;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.KrollSourceCodeProvider;

/**
 * What the runtime uses when the app's JavaScript requires com.seldetec.foodtecutils: it makes the
 * module and hands over the module's CommonJS source.
 */
public final class FoodtecutilsBootstrap implements KrollExternalModule {
	public KrollModule createModule() {
		return new FoodtecutilsModule();
	}

	public KrollSourceCodeProvider getSourceCodeProvider() {
		return new CommonJsSourceProvider();
	}
}
