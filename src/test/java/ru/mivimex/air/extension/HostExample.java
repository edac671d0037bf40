/*
 * Runs both extensions the way an AIR app would and prints what each call returns, followed by the
 * status events it queued. Events are cleared after printing, so each block shows only what
 * happened since the previous one. For Facebook, authorize starts a login activity, which the
 * example builds from the started intent and answers with a token. For Google, a device account is
 * added first so that connect finds one.
 */
package ru.mivimex.air.extension;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.adobe.air.AppEntry;
import com.adobe.fre.FREContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.mivimex.air.extension.facebook.AuthActivity;
import ru.mivimex.air.extension.facebook.FacebookExtension;
import ru.mivimex.air.extension.google.GoogleExtension;

/** The README's example: does the AIR runtime's part for both extensions and prints what they answer. */
@RunWith(RobolectricTestRunner.class)
public class HostExample
{
	private static void print(FREContext context, String name, Object... args)
	{
		System.out.println(name + " returned " + AirHost.result(context, name, args));
		printEvents(context);
	}

	private static void printEvents(FREContext context)
	{
		for(String[] event : context.events)
		{
			System.out.println("  event " + event[0] + " " + event[1]);
		}
		context.events.clear();
	}

	@Test
	public void run()
	{
		AppEntry app = AirHost.start();
		FREContext facebook = new FacebookExtension().createContext(null);
		// The argument is the Facebook app id, which init hands to the SDK.
		print(facebook, "init", "1234567890");
		print(facebook, "authorize");
		// The Facebook stand-in's login screen, answered with a token as Facebook's would.
		AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// The answer goes to the screen the login activity opened for a result; its extras carry
		// the token, the user id and the lifetime.
		shadowOf(auth).receiveResult(shadowOf(auth).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
			new Intent().putExtra("token", "EXAMPLE-TOKEN").putExtra("user_id", "42").putExtra("expires_in", 3600L));
		// The login answer's events came after authorize's print, so they are printed here on
		// their own.
		printEvents(facebook);

		// Added before connect, which is expected to find this account and connect without a
		// sign-in screen.
		shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
		FREContext google = new GoogleExtension().createContext(null);
		print(google, "init");
		print(google, "connect");
		print(google, "getAccountName");
	}
}
