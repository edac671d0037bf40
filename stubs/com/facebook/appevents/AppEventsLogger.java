// Stand-in for the Facebook SDK's app event logger: each event is one line of Android's log.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import com.facebook.AccessToken;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger
{
	private final String applicationId;
	private final AccessToken token;

	private AppEventsLogger(String applicationId, AccessToken token)
	{
		this.applicationId = applicationId;
		this.token = token;
	}

	public static void activateApp(Context context, String applicationId)
	{
		new AppEventsLogger(applicationId, AccessToken.getCurrentAccessToken()).log("activate_app");
	}

	public static AppEventsLogger newLogger(Context context, String applicationId, AccessToken token)
	{
		return new AppEventsLogger(applicationId, token);
	}

	public void logPurchase(BigDecimal amount, Currency currency)
	{
		log("purchase amount=" + amount + " currency=" + currency.getCurrencyCode());
	}

	/**
	 * Unlike the Facebook SDK, which sends events to Facebook's servers, this stub only writes one
	 * line to Android's log.
	 */
	private void log(String event)
	{
		Log.i("AppEventsLogger", event + " app_id=" + applicationId + (token != null ? " user_id=" + token.getUserId() : ""));
	}
}
