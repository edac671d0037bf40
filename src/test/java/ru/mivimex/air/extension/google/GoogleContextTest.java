/*
 * Drives GoogleContext through AirHost, with Robolectric's AccountManager as the source of Google
 * accounts. An account added there is what connect finds, and its user data supplies profile,
 * achievement and score details. Each test starts a fresh AppEntry, creates a context, calls init
 * and disposes the context afterwards. Sign-in and games screens are checked through the
 * activity's started-for-result intents. They are answered with receiveResult, which reaches the
 * context through AppEntry and the activity wrapper's result listeners.
 */
package ru.mivimex.air.extension.google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.mivimex.air.extension.AirHost.*;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.adobe.air.AppEntry;
import com.adobe.fre.FREContext;

import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GoogleContextTest
{
	private final Account player = new Account("player@example.com", "com.google");
	private AppEntry activity;
	private AccountManager accounts;
	private FREContext context;

	@Before
	public void setUp()
	{
		activity = start();
		accounts = AccountManager.get(activity);
		context = new GoogleExtension().createContext(null);
		call(context, "init");
	}

	@After
	public void tearDown()
	{
		// Disposing is expected to remove the context's result listener from the wrapper, a single
		// static instance shared by every context.
		context.dispose();
	}

	private long count(String code)
	{
		// Counts over every event this context sent during the test, not only the latest.
		return context.events.stream().filter(event -> event[0].equals(code)).count();
	}

	private boolean connected()
	{
		return call(context, "isConnected").getAsBool();
	}

	private void connectPlayer()
	{
		// Adding the account first lets connect succeed without a sign-in screen.
		shadowOf(accounts).addAccount(player);
		call(context, "connect");
	}

	private ShadowActivity.IntentForResult nextScreen()
	{
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void initTwiceRegistersOneListenerAndDisposeUnregistersIt()
	{
		// A second init must not add a second listener. The single connect_fail counted after the
		// cancelled sign-in shows that only one listener received it.
		call(context, "init");
		call(context, "connect");
		Intent signIn = nextScreen().intent;
		shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
		assertEquals(1, count("ev_google_connect_fail"));

		connectPlayer();
		assertTrue(connected());
		context.dispose();
		assertFalse(connected());
		// Starts the same intent again so that receiveResult finds a matching request. After
		// dispose, no new connect_fail may appear.
		activity.startActivityForResult(signIn, 666);
		shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
		assertEquals(1, count("ev_google_connect_fail"));
	}

	@Test
	public void connectWithAnAccountDisconnectAndReconnect()
	{
		// Reports false before any account exists or connect is called.
		assertFalse(call(context, "isSignedIn").getAsBool());
		connectPlayer();
		assertEquals("ev_google_connected ", lastEvent(context));
		assertTrue(connected());
		assertTrue(call(context, "isSignedIn").getAsBool());
		assertEquals("player@example.com", result(context, "getAccountName"));
		call(context, "disconnect");
		assertFalse(connected());
		call(context, "reconnect");
		assertTrue(connected());
		// One event from connect and one from reconnect.
		assertEquals(2, count("ev_google_connected"));
	}

	@Test
	public void connectWithoutAnAccountAsksForSignInOnceAndRetries()
	{
		call(context, "connect");
		ShadowActivity.IntentForResult signIn = nextScreen();
		// 666 is the request code the sign-in screen is opened with.
		assertEquals(666, signIn.requestCode);

		// While a sign-in is pending, a second connect opens no new screen and reports
		// connect_fail instead.
		call(context, "connect");
		assertNull(nextScreen());
		assertEquals("ev_google_connect_fail ", lastEvent(context));

		// The account is added before the sign-in answer so that the retry after RESULT_OK can
		// connect.
		shadowOf(accounts).addAccount(player);
		shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
		assertEquals("ev_google_connected ", lastEvent(context));
	}

	/**
	 * Builds a three-part token whose middle part is the base64url JSON {"exp":n}, with n in
	 * seconds; the outer parts are fixed letters. For n = 100 the result is h.eyJleHAiOjEwMH0.s.
	 */
	private static String jwt(long expires)
	{
		String payload = "{\"exp\":" + expires + "}";
		return "h." + Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getBytes()) + ".s";
	}

	private void requestAuth()
	{
		// Runs AsyncTask background work inline; idling the main looper then delivers the result,
		// so the events exist when this method returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		call(context, "requestAuthForClient", "server:client");
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void requestAuthForClientFetchesTheTokenAndRefetchesAnExpiredOne()
	{
		connectPlayer();
		// Expires an hour ahead, in seconds since the epoch, so the token is accepted as it is.
		String token = jwt(System.currentTimeMillis() / 1000 + 3600);
		accounts.setAuthToken(player, "server:client", token);
		requestAuth();
		assertEquals("ev_google_auth_token_ready ", lastEvent(context));
		assertEquals(token, result(context, "getAdditionalAuthToken"));

		// Expired one second ago. The test expects that token to be invalidated, a fail event, and
		// the earlier good token still returned.
		accounts.setAuthToken(player, "server:client", jwt(System.currentTimeMillis() / 1000 - 1));
		requestAuth();
		assertNull(accounts.peekAuthToken(player, "server:client"));
		assertEquals("ev_google_auth_token_fail ", lastEvent(context));
		assertEquals(token, result(context, "getAdditionalAuthToken"));
	}

	@Test
	public void signOutAndRevokeAskForSignInAgain()
	{
		connectPlayer();
		// After signOut, connect is expected to ask for sign-in again even though the account
		// remains.
		call(context, "signOut");
		call(context, "connect");
		ShadowActivity.IntentForResult signIn = nextScreen();
		assertEquals(666, signIn.requestCode);
		shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
		// Revoking is expected to disconnect, send access_revoked and make the next connect ask
		// for sign-in again.
		call(context, "revokeAndDisconnect");
		assertEquals("ev_google_access_revoked ", lastEvent(context));
		assertFalse(connected());
		call(context, "connect");
		assertEquals(666, nextScreen().requestCode);
	}

	@Test
	public void getCurrentPersonGivesTheConnectedPerson() throws Exception
	{
		shadowOf(accounts).addAccount(player);
		// Gives null while not connected, even though the account exists.
		assertNull(call(context, "getCurrentPerson"));
		for(String key : new String[] {"display_name", "image_url", "profile_url", "birthday"})
		{
			accounts.setUserData(player, key, key + "1");
		}
		call(context, "connect");
		JSONObject person = new JSONObject(result(context, "getCurrentPerson"));
		// The user data keys map to the person fields: display_name to name, image_url to photo,
		// profile_url and birthday as they are.
		assertEquals("display_name1 image_url1 profile_url1 birthday1", person.getString("name") + " "
			+ person.getString("photo") + " " + person.getString("profile_url") + " " + person.getString("birthday"));
	}

	@Test
	public void gamesScreensAndAchievements()
	{
		connectPlayer();
		call(context, "showAchievements");
		// 66667 is the achievements screen's request code; both leaderboard screens use 66668.
		assertEquals(66667, nextScreen().requestCode);
		call(context, "showLeaderboards");
		assertEquals(66668, nextScreen().requestCode);
		call(context, "showSingleLeaderboard", "board");
		assertEquals(66668, nextScreen().requestCode);
		call(context, "sendAchievement", "first_win");
		// The unlocked achievement id is expected in the player's "achievements" user data.
		assertEquals("first_win", accounts.getUserData(player, "achievements"));
	}

	@Test
	public void sendTopScoresRoundsAndLoadTopDataGivesTheBestFirst() throws Exception
	{
		Account second = new Account("second@example.com", "com.google");
		shadowOf(accounts).addAccount(player);
		accounts.setUserData(player, "image_url", "http://img/1.png");
		call(context, "connect");
		// 12.5 is expected back as the rounded score 13.
		call(context, "sendTopScores", "top", 12.5);
		// The first player's account is removed, yet its score and image are still expected in the
		// results below.
		accounts.removeAccountExplicitly(player);
		shadowOf(accounts).addAccount(second);
		accounts.setUserData(second, "display_name", "Second");
		call(context, "reconnect");
		call(context, "sendTopScores", "top", 20.0);
		// A lower score after 20 is expected not to replace that player's best.
		call(context, "sendTopScores", "top", 5.0);

		call(context, "loadTopData", "top", 5);
		assertTrue(lastEvent(context).startsWith("ev_google_games_top_ready ["));
		JSONArray top = new JSONArray(lastLevel(context));
		// Best first: Second with 20, then the first player's 13 with that player's image.
		assertEquals("Second 20 / 13 http://img/1.png", top.getJSONObject(0).getString("playerName") + " " + top.getJSONObject(0).getString("scores")
			+ " / " + top.getJSONObject(1).getString("scores") + " " + top.getJSONObject(1).getString("avatarUri"));
		call(context, "loadTopData", "top", 1);
		// The count argument limits the entries, here to one.
		assertEquals(1, new JSONArray(lastLevel(context)).length());
	}
}
