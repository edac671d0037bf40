// Stand-in for Play services' connection result (the device's Google sign-in service is not here).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult
{
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	public static final int SIGN_IN_REQUIRED = 4;
	private final int errorCode;
	private final Intent resolution;
	private final Runnable onResolution;

	public ConnectionResult(int errorCode, Intent resolution, Runnable onResolution)
	{
		this.errorCode = errorCode;
		this.resolution = resolution;
		this.onResolution = onResolution;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public boolean hasResolution()
	{
		return resolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
	{
		onResolution.run();
		activity.startActivityForResult(resolution, requestCode);
	}

	@Override
	public String toString()
	{
		// Any code other than SIGN_IN_REQUIRED prints as SERVICE_VERSION_UPDATE_REQUIRED, while
		// the real class names each code.
		return "ConnectionResult{" + (errorCode == SIGN_IN_REQUIRED ? "SIGN_IN_REQUIRED" : "SERVICE_VERSION_UPDATE_REQUIRED") + "}";
	}
}
