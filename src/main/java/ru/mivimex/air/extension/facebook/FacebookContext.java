/*
 * Bridges the extension's named functions to the Facebook SDK: setup, login, logout, web dialogs,
 * game requests, deferred app links and purchase logging. The constructor registers the function
 * names and stores itself in the static instance, which AuthActivity and the init callback use to
 * send results. init must run first so the SDK has the app id. authorize then either reuses the
 * current access token or starts AuthActivity, and either way the token reaches the caller through
 * dispatchToken as a TOKEN_READY event.
 */
package ru.mivimex.air.extension.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.internal.WebDialog;
import com.facebook.login.LoginManager;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import ru.mivimex.air.Air;
import ru.mivimex.air.extension.ExtensionContext;

public class FacebookContext extends ExtensionContext
{
	private static final String TAG = "FacebookContext";
	private String      _appID = null;
	/**
	 * Created on the first game request and reused afterwards; its extras are reset on each call.
	 */
	private Intent      _gameRequestIntent;

	public static String INITIALIZED = "sdk_initialized";
	public static String TOKEN_READY = "token_ready";
	public static String LOGIN_CANCELED = "login_canceled";
	public static String LOGIN_FAILED = "login_failed";
	
	public static String DEFERRED_APP_LINK = "deferredAppLink";
	
	/**
	 * Holds the most recently constructed context; AuthActivity checks it for null before sending
	 * login outcomes.
	 */
	public static FacebookContext instance = null;
	
	public FacebookContext()
	{
		super.addFunctions(
			"init",
			"authorize",
			"logout",
			"ui",
			"handleOpenURL",
			"logPurchase",
			"showGameRequestDialog",
			"fetchDeferredAppLink"
		);
		// Set last, so a newer context replaces an older one as the target of AuthActivity and the
		// init callback.
		instance = this;
	}
	
	private boolean isTokenValid(final AccessToken token)
	{
		Air.logD(TAG,"FacebookContext::isTokenValid - token "+(token !=null?"present":"null"));
		Profile profile = Profile.getCurrentProfile();
		Air.logD(TAG,"isTokenValid - is profile:" + (profile != null));
		if(profile != null)
		{
			Air.logD(TAG,"isTokenValid - isExpired:" + (profile.getFirstName()));
			Air.logD(TAG,"isTokenValid - getExpires:" + (profile.getId()));
			Air.logD(TAG,"isTokenValid - toString:" + (profile.toString() ));
		}
		// A token counts as valid only when it is present, not expired and has a non-empty string;
		// the profile lookup above only feeds logging.
		return token != null && !token.isExpired() && !TextUtils.isEmpty(token.getToken());
	}
	
	public void init(final String id)
	{
		Air.logD(TAG, "FacebookContext::init - ID: " + id);

		_appID = id;
		
		// The id is set on the SDK before initialisation so the SDK starts with this app id;
		// _appID is kept for the app events calls below.
		FacebookSdk.setApplicationId(_appID);
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext(), new FacebookSdk.InitializeCallback() 
		{
			@Override
			public void onInitialized() 
			{
				Air.logD(TAG, "FacebookContext::init - initialized");
				// Goes through the static instance rather than this object, so the event reaches
				// the latest constructed context.
				instance.dispatchStatusEventAsync(INITIALIZED, "");
			}
		});
	}
	
	public void authorize()
	{
		Air.logD(TAG, "FacebookContext::authorize");
		Air.logD(TAG, "FacebookContext::authorize - getSdkVersion = " + FacebookSdk.getSdkVersion());
		Air.logD(TAG, "FacebookContext::authorize - isInitialized = " + FacebookSdk.isInitialized());
		Air.logD(TAG, "FacebookContext::authorize - appId = " + FacebookSdk.getApplicationId());
		
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// With no usable token, login is handed to AuthActivity, which reports back through
		// instance; otherwise the stored token is returned at once without any UI.
		if(!isTokenValid(accessToken))
		{
			Air.logD(TAG, "FacebookContext::authorize - token is not valid, create AuthActivity");
			Intent intent = new Intent(getActivity().getApplicationContext(), AuthActivity.class);
				
			Air.logD(TAG, "FacebookContext::authorize - start activity");
			getActivity().startActivity(intent);
		}
		else
		{
			Air.logD(TAG, "FacebookContext::authorize - using old token");
			dispatchToken(accessToken);
		}
	}
	
	public void dispatchToken(final AccessToken token)
	{
		Air.logD(TAG,"FacebookContext::dispatchToken");
		HashMap<String, Object> data = new HashMap<String, Object>();
		// result is always true here; cancels and failures travel as separate status events sent
		// by AuthActivity.
		data.put("result",true);
		data.put("token",token.getToken());
		dispatch(TOKEN_READY, data);
	}
	
	public void fetchDeferredAppLink()
	{
		AppLinkData.fetchDeferredAppLinkData(
			getActivity().getApplicationContext(),
			FacebookSdk.getApplicationId(),
			new AppLinkData.CompletionHandler() 
			{
				@Override
				public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) 
				{
					// A null link data object and a link without a target URI both end up in the
					// result=false branch.
					Uri targetUri = (appLinkData != null) ? appLinkData.getTargetUri() : null;
	
					HashMap<String, Object> data = new HashMap<String, Object>();
					if (targetUri != null) 
					{
						Air.logD(TAG, "Deferred app link: Target url " + targetUri);
						data.put("result",true);
						data.put("targetURL",targetUri.toString());
						
						String query = targetUri.getQuery(); 
						// query is added only when the target URI has one, so callers must treat
						// the key as optional.
						if(query != null){
							data.put("query", query);
						}
					}
					else 
					{
						Air.logD(TAG, "No deferred app link data found.");
						data.put("result",false);
						data.put("errorMsg", "No deferred app link data found.");
					}
					
					dispatch(DEFERRED_APP_LINK, data);
				}
			}
		);
	}
	
	public void showGameRequestDialog(String message, String title, String data, String filterStr, String to, String actionTypeStr, String objectID)
	{
		Air.logD(TAG,"FacebookContext::showGameRequestDialog");
		if(_gameRequestIntent == null)
		{
			Air.logD(TAG,"FacebookContext::showGameRequestDialog - create intent");
			_gameRequestIntent = new Intent(getActivity().getApplicationContext(),GameRequestActivity.class);
		}
		
		//Clean extras
		_gameRequestIntent.replaceExtras((Bundle)null);
		// The extras were cleared just above, so no key from an earlier request survives into this
		// one even though the intent object is reused.
		_gameRequestIntent.putExtra("message",message);
		_gameRequestIntent.putExtra("title",title);
		_gameRequestIntent.putExtra("data",data);
		_gameRequestIntent.putExtra("filterStr",filterStr);
		_gameRequestIntent.putExtra("to",to);
		_gameRequestIntent.putExtra("actionTypeStr",actionTypeStr);
		_gameRequestIntent.putExtra("objectID",objectID);
		
		Air.logD(TAG,"FacebookContext::showGameRequestDialog - start activity");
		getActivity().startActivity(_gameRequestIntent);
	}
	
	public void handleOpenURL(String url)
	{
		Air.logD(TAG,"FacebookContext::handleOpenURL - URL:"+url+"'");
		// The URL is only logged. The call just activates app events for this activity with the
		// stored app id, and _appID is still null before init.
		AppEventsLogger.activateApp(getActivity(), _appID);
	}
	
	public void logout()
	{
		Air.logD(TAG, "FacebookContext::logout");
		LoginManager.getInstance().logOut();
	}
	
	public void ui(final HashMap<String, String> object, final String extra)
	{
		Air.logD(TAG, "FacebookContext::ui - method: " + object.get("method"));
		Bundle parameters = new Bundle();
		// Every entry, including the method key itself, is copied into the dialog parameters as a
		// string.
		for(Map.Entry<String, String> entry : object.entrySet())
		{
			parameters.putString(entry.getKey(), entry.getValue());
		}
		// The method value names the dialog; a map without it passes null as the action.
		new WebDialog.Builder(getActivity(), object.get("method"), parameters).build().show();
	}
	
	public void logPurchase(double value, String currency)
	{
        // new BigDecimal(double) keeps the exact binary value of the double rather than its
        // shortest decimal form.
        BigDecimal decimal = new BigDecimal(value);
        // Currency.getInstance throws for a code that is not a known ISO 4217 currency, so a bad
        // code aborts the log before any event is written.
        Currency valueCurrency = Currency.getInstance(currency);

        AccessToken token = AccessToken.getCurrentAccessToken();
        // The logger is tied to the current token, which is null when nobody is logged in.
        AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), _appID, token);
        logger.logPurchase(decimal, valueCurrency);
	}
	
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{  
		// Only logs; the login result is handled in AuthActivity's own onActivityResult.
		Air.logD(TAG, "FacebookContext::onActivityResult");
    }
}
