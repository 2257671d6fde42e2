package com.seldetec.foodtecutils;

import org.appcelerator.kroll.common.KrollSourceCodeProvider;
import org.appcelerator.kroll.util.KrollAssetHelper;

public class CommonJsSourceProvider implements KrollSourceCodeProvider
{

	public String getSourceCode()
	{
		return getSourceCode("com.seldetec.foodtecutils");
	}

	public String getSourceCode(String moduleId)
	{
		String modulePath = moduleId;
		// The prefixed id maps to the plain module id, so both forms read the asset
		// Resources/com.seldetec.foodtecutils.js.
		if (moduleId.equals("com.seldetec.foodtecutils/com.seldetec.foodtecutils")) {
			modulePath = "com.seldetec.foodtecutils";
		}
		String sourcePath = "Resources/" + modulePath + ".js";
		String code = KrollAssetHelper.readAsset(sourcePath);
		return code;
	}

}
