/*
 * Checks that requiring the module id through the Kroll runtime gives a FoodtecutilsModule along
 * with its CommonJS script, and that the source provider returns the same script with or without
 * the doubled id path.
 */
package com.seldetec.foodtecutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.appcelerator.kroll.KrollRuntime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoodtecutilsBootstrapTest {
    @Test
    public void requireMakesTheModuleAndReadsItsScript() throws Exception {
        KrollRuntime.RequiredModule required = KrollRuntime.getInstance().require("com.seldetec.foodtecutils");

        assertTrue(required.module instanceof FoodtecutilsModule);
        assertTrue(required.source.contains("module.exports"));
    }

    @Test
    public void theScriptIsReadUnderBothIdForms() {
        CommonJsSourceProvider provider = new CommonJsSourceProvider();
        String source = provider.getSourceCode();

        assertTrue(source.contains("module.exports"));
        // The doubled form is the id, a slash and the id again, and it must give text identical to
        // the plain call.
        assertEquals(source, provider.getSourceCode("com.seldetec.foodtecutils/com.seldetec.foodtecutils"));
    }
}
