/*
 * Holds the activity given to init and hands its AssetManager to native code, which backs
 * readEncAssetAsString; Tracking reads its config through that call.
 */
package net.jalrolix.basicpackage;

import android.app.Activity;
import android.content.res.AssetManager;

public final class Basic {
	private static Activity mActivity = null;

	public static void init(Activity activity) {
		Logger.i("Basic init.");

		mActivity = activity;

		nativeInit(activity.getAssets());
	}

	public static Activity getActivity() {
		return mActivity;
	}

	public static native String readEncAssetAsString(String path);

	private static native void nativeInit(AssetManager am);
}
