// Stand-in for the AIR runtime's wrapper of the app's activity: one per process.
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AndroidActivityWrapper
{
	private static final AndroidActivityWrapper instance = new AndroidActivityWrapper();
	private final List<PandaActivityResultCallback> listeners = new ArrayList<PandaActivityResultCallback>();
	Activity activity;

	public static AndroidActivityWrapper GetAndroidActivityWrapper()
	{
		return instance;
	}

	public Activity getActivity()
	{
		return activity;
	}

	public void addActivityResultListener(PandaActivityResultCallback listener)
	{
		listeners.add(listener);
	}

	public void removeActivityResultListener(PandaActivityResultCallback listener)
	{
		listeners.remove(listener);
	}

	void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		for(PandaActivityResultCallback listener : listeners)
		{
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
}
