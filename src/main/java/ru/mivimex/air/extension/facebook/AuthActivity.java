/*
 * Runs the Facebook read-permission login as its own short-lived activity and reports the outcome
 * back through FacebookContext.instance. onCreate registers an FBLoginCallback built around this
 * activity and starts the login, and the SDK's result comes back through onActivityResult into the
 * callback manager. Each of the three login outcome methods sends one event, or the token, to the
 * context when one exists and then finishes the activity.
 */
package ru.mivimex.air.extension.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import ru.mivimex.air.Air;
import ru.mivimex.air.extension.facebook.callbacks.FBLoginCallback;

public class AuthActivity extends Activity 
{	
	private static final String TAG = "FB_AuthActivity";
	/**
	 * Created in onCreate. It must exist before onActivityResult forwards to it, and onDestroy
	 * reuses it to unregister.
	 */
	private CallbackManager _callbackManager;
	private Bundle _extras;
	
	public void loginCanceled()
	{
		Air.logD(TAG, "FB_AuthActivity::onCancel");
    	if(FacebookContext.instance != null)
		{
			FacebookContext.instance.dispatchStatusEventAsync(FacebookContext.LOGIN_CANCELED, "");
		}
    	finish();
	}
	
	public void loginError(String e)
	{
		Air.logD(TAG, "FB_AuthActivity::onError" + e);
    	if(FacebookContext.instance != null)
		{
			FacebookContext.instance.dispatchStatusEventAsync(FacebookContext.LOGIN_FAILED, e);
		}
    	finish();
	}
	
	public void loginSuccess(final LoginResult result)
	{
		Air.logD(TAG, "FB_AuthActivity::onSuccess");
    	AccessToken token = result.getAccessToken();
    	Air.logD(TAG, "FB_AuthActivity::onSuccess - token received");
		if(FacebookContext.instance != null)
		{
			FacebookContext.instance.dispatchToken(token);
		}
    	finish();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{  
		Air.logD(TAG, "FB_AuthActivity::onActivityResult");
        super.onActivityResult(requestCode, resultCode, data); 
        
        // Forwarding the result here is what lets the SDK deliver the login outcome to the
        // callback registered in onCreate; without it the registered callback gets no result.
        _callbackManager.onActivityResult(requestCode, resultCode, data);
    }
	
	public void onCreate(final Bundle savedInstanceState)
	{ 
		Air.logD(TAG, "FB_AuthActivity::onCreate");
		super.onCreate(savedInstanceState);
		_callbackManager = CallbackManager.Factory.create();
        _extras = getIntent().getExtras();
        
        FBLoginCallback callback = new FBLoginCallback(this);
        LoginManager.getInstance().registerCallback(_callbackManager, callback);
        
        // Asks for the email and user_friends read permissions; the result arrives later in
        // onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "user_friends"));
    }
	
	protected void onDestroy()
	{
		super.onDestroy();
		// Puts a null callback on the same manager so nothing tied to this destroyed activity
		// stays registered.
		LoginManager.getInstance().registerCallback(_callbackManager, null);
	}
	
	public void onResume()
	{
		Air.logD(TAG, "FB_AuthActivity::onResume");
		super.onResume();
	}
}
