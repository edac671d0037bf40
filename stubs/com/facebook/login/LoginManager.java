// Stand-in for the Facebook SDK's login: a login screen (ACTION) answered with "token", "user_id", "expires_in".
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LoginManager
{
	public static final String ACTION = "com.facebook.login.LOGIN";
	public static final int REQUEST_CODE = 1001;
	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance()
	{
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
	{
		callbackManager.registerCallback(REQUEST_CODE, callback, data -> {
			long expires = System.currentTimeMillis() + 1000L * data.getLongExtra("expires_in", 0);
			AccessToken token = new AccessToken(data.getStringExtra("token"), data.getStringExtra("user_id"), new Date(expires));
			AccessToken.setCurrentAccessToken(token);
			return new LoginResult(token);
		});
	}

	/**
	 * Unlike the SDK, which opens the Facebook app or its web login, this stub starts whatever
	 * activity answers ACTION.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
	{
		Intent intent = new Intent(ACTION).putExtra("app_id", FacebookSdk.getApplicationId())
			.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void logOut()
	{
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}
}
