package com.calvano.deliveryapp;

import org.appcelerator.kroll.util.KrollAssetHelper;

/**
 * The app ships no encrypted assets: it holds none of its own, so every asset is read plain.
 */
public final class AssetCryptImpl implements KrollAssetHelper.AssetCrypt {
	public String readAsset(String path) {
		return null;
	}
}
