/*
 * Checks that a function failing inside ExtensionContext returns null to the caller and leaves an
 * error log line. The line names the function and the unwrapped exception's class; three failing
 * Google calls after init are used.
 */
package ru.mivimex.air.extension;

import static org.junit.Assert.*;
import static ru.mivimex.air.extension.AirHost.*;

import com.adobe.fre.FREContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import ru.mivimex.air.extension.google.GoogleExtension;

@RunWith(RobolectricTestRunner.class)
public class ExtensionContextTest
{
	@Test
	public void failedCallsAreLoggedWithTheirNameAndReturnNull()
	{
		start();
		FREContext context = new GoogleExtension().createContext(null);
		call(context, "init");
		// Called with no arguments while the method takes one, so building its argument array
		// overruns.
		assertNull(call(context, "showSingleLeaderboard"));
		// The second parameter is read as a number, so the string "many" fails the cast.
		assertNull(call(context, "sendTopScores", "board", "many"));
		assertNull(call(context, "showAchievements"));
		// Read from Robolectric's captured log under the tag ExtensionContext logs with.
		String logged = ShadowLog.getLogsForTag("ExtensionContext").toString();
		assertTrue(logged, logged.contains("'showSingleLeaderboard' failed: java.lang.ArrayIndexOutOfBoundsException"));
		assertTrue(logged, logged.contains("'sendTopScores' failed: java.lang.ClassCastException"));
		assertTrue(logged, logged.contains("'showAchievements' failed: java.lang.IllegalStateException"));
		context.dispose();
	}
}
