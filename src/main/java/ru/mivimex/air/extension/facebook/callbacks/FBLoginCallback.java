/*
 * Adapts the Facebook login callback to AuthActivity: success passes on the whole LoginResult,
 * cancel passes nothing, and an error passes only the exception's message.
 */
package ru.mivimex.air.extension.facebook.callbacks;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import ru.mivimex.air.extension.facebook.AuthActivity;

/**
 * Hands the login outcome to the AuthActivity that started the login.
 */
public class FBLoginCallback implements FacebookCallback<LoginResult>
{
	private final AuthActivity _activity;

	public FBLoginCallback(AuthActivity activity)
	{
		_activity = activity;
	}

	@Override
	public void onSuccess(LoginResult result)
	{
		_activity.loginSuccess(result);
	}

	@Override
	public void onCancel()
	{
		_activity.loginCanceled();
	}

	@Override
	public void onError(FacebookException error)
	{
		// The message may be null, and loginError then receives null.
		_activity.loginError(error.getMessage());
	}
}
