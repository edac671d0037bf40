/*
 * Drives FacebookContext through AirHost and checks its status events and the Facebook SDK state
 * for init, authorize, logout, the ui dialog, purchase logging, game requests and deferred app
 * links. Each test starts a fresh AppEntry, clears the current access token, builds a new context
 * and calls init with app id "app1". Every test therefore begins with an initialized SDK and one
 * sdk_initialized event.
 */
package ru.mivimex.air.extension.facebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.mivimex.air.extension.AirHost.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.adobe.air.AppEntry;
import com.adobe.fre.FREContext;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;

import java.util.Date;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookContextTest
{
	private AppEntry activity;
	private FREContext context;

	@Before
	public void setUp()
	{
		activity = start();
		// The current token is held in a static field, so a token left by another test would
		// change what authorize does.
		AccessToken.setCurrentAccessToken(null);
		context = new FacebookExtension().createContext(null);
		call(context, "init", "app1");
	}

	/**
	 * App events are checked through the log lines written under the AppEventsLogger tag.
	 */
	private String appEvents()
	{
		return ShadowLog.getLogsForTag("AppEventsLogger").toString();
	}

	@Test
	public void initInitializesTheSdkWithTheAppId()
	{
		// sdk_initialized carries an empty level, hence the trailing space.
		assertEquals("sdk_initialized ", lastEvent(context));
		assertEquals("app1", FacebookSdk.getApplicationId());
	}

	@Test
	public void authorizeWithAValidTokenSendsItWithoutLogin()
	{
		// Expires a minute ahead, so the token counts as valid and authorize answers at once with
		// it.
		AccessToken.setCurrentAccessToken(new AccessToken("cached", "u1", new Date(System.currentTimeMillis() + 60000)));
		call(context, "authorize");
		assertEquals("token_ready {\"result\":true,\"token\":\"cached\"}", lastEvent(context));
		// No started activity means no login was attempted.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Answers a new AuthActivity's login screen; gives the event. */
	private String login(int resultCode, Intent answer)
	{
		call(context, "authorize");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// With no valid token, authorize is expected to start AuthActivity from the app activity.
		assertEquals(AuthActivity.class.getName(), intent.getComponent().getClassName());
		// Built by hand because Robolectric records started intents without launching them.
		AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
		// The answer goes to the screen AuthActivity opened for a result, after which AuthActivity
		// is expected to be finishing.
		shadowOf(auth).receiveResult(shadowOf(auth).getNextStartedActivityForResult().intent, resultCode, answer);
		assertTrue(auth.isFinishing());
		return lastEvent(context);
	}

	@Test
	public void authorizeWithoutATokenLogsInThroughAuthActivity()
	{
		// A cancel gives login_canceled with an empty level, an "error" extra gives login_failed
		// with that text as level, and a token answer gives token_ready with JSON and becomes the
		// current token.
		assertEquals("login_canceled ", login(Activity.RESULT_CANCELED, null));
		assertEquals("login_failed denied", login(Activity.RESULT_OK, new Intent().putExtra("error", "denied")));
		Intent token = new Intent().putExtra("token", "fresh").putExtra("user_id", "u2").putExtra("expires_in", 3600L);
		assertEquals("token_ready {\"result\":true,\"token\":\"fresh\"}", login(Activity.RESULT_OK, token));
		assertEquals("fresh", AccessToken.getCurrentAccessToken().getToken());
	}

	@Test
	public void logoutUiAndHandleOpenURL()
	{
		AccessToken.setCurrentAccessToken(new AccessToken("t", "u1", new Date(System.currentTimeMillis() + 60000)));
		// Logging out is expected to clear the current token.
		call(context, "logout");
		assertNull(AccessToken.getCurrentAccessToken());

		// The first argument is JSON naming the dialog method, which the shown dialog is expected
		// to use as its title.
		call(context, "ui", "{\"method\":\"apprequests\",\"message\":\"hi\"}", "extra");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("apprequests", shadowOf(ShadowDialog.getLatestDialog()).getTitle());

		// Opening a URL is expected to log an activate_app event for the current app id.
		call(context, "handleOpenURL", "fb1://open");
		assertTrue(appEvents(), appEvents().contains("activate_app app_id=app1"));
	}

	@Test
	public void logPurchaseLogsAmountAndCurrencyAndRefusesUnknownCodes()
	{
		// ABC is not a currency code, so no purchase is logged. EUR is, and the amount and
		// currency then appear in the logged purchase.
		call(context, "logPurchase", 2.5, "ABC");
		assertFalse(appEvents().contains("purchase"));
		call(context, "logPurchase", 2.5, "EUR");
		assertTrue(appEvents(), appEvents().contains("purchase amount=2.5 currency=EUR app_id=app1"));
	}

	@Test
	public void showGameRequestDialogRunsOneRequest()
	{
		// Arguments are message, title, data, filter name, recipient, action type name and object
		// id. The null action type still arrives as an actionTypeStr extra, which
		// GameRequestActivity treats as empty, so the screen's action_type stays null.
		call(context, "showGameRequestDialog", "msg", "title", "data", "APP_USERS", "u2", null, "obj");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameRequestActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.hasExtra("actionTypeStr"));
		GameRequestActivity requests = Robolectric.buildActivity(GameRequestActivity.class, intent).setup().get();
		// The game request dialog opens its own screen for a result, and that screen's extras
		// carry the built content.
		ShadowActivity.IntentForResult screen = shadowOf(requests).getNextStartedActivityForResult();
		Bundle fields = screen.intent.getExtras();
		assertEquals("msg obj APP_USERS null", String.join(" ", fields.getString("message"), fields.getString("object_id"),
			fields.getString("filters"), fields.getString("action_type")));
		// RESULT_OK without an "error" extra counts as success, which finishes the activity.
		shadowOf(requests).receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra("request_id", "r1"));
		assertTrue(requests.isFinishing());
	}

	@Test
	public void fetchDeferredAppLinkAnswersWithTheRegisteredLink() throws Exception
	{
		// Links are registered per app id. With a query, the event JSON holds result true, the
		// full URL and the query text.
		AppLinkData.registerDeferredAppLink("app1", Uri.parse("app://promo?id=7"));
		call(context, "fetchDeferredAppLink");
		JSONObject link = new JSONObject(lastLevel(context));
		assertEquals("true app://promo?id=7 id=7", link.get("result") + " " + link.get("targetURL") + " " + link.get("query"));
		// Without a query, the query key is left out of the event.
		AppLinkData.registerDeferredAppLink("app1", Uri.parse("app://promo"));
		call(context, "fetchDeferredAppLink");
		assertFalse(lastEvent(context).contains("query"));
		// Re-initializing with app2, which has no registered link, makes the fetch answer result
		// false with an error message.
		call(context, "init", "app2");
		call(context, "fetchDeferredAppLink");
		link = new JSONObject(lastLevel(context));
		assertEquals("false No deferred app link data found.", link.get("result") + " " + link.get("errorMsg"));
	}
}
