// Stand-in for the Facebook SDK's entry point (Facebook's services can't be reached here).
package com.facebook;

import android.content.Context;

public final class FacebookSdk
{
	private static String applicationId;
	private static boolean initialized;

	public interface InitializeCallback
	{
		void onInitialized();
	}

	public static void setApplicationId(String id)
	{
		applicationId = id;
	}

	public static String getApplicationId()
	{
		return applicationId;
	}

	/**
	 * Ignores the context, which the Facebook SDK reads the app's settings from.
	 */
	public static void sdkInitialize(Context context, InitializeCallback callback)
	{
		initialized = true;
		callback.onInitialized();
	}

	public static boolean isInitialized()
	{
		return initialized;
	}

	public static String getSdkVersion()
	{
		return "stand-in";
	}
}
