/*
 * Lets tests drive a context the way AIR would. start builds the AppEntry activity, which
 * registers itself as the activity contexts see. call wraps plain Java values as FREObjects and
 * runs the named function, and result reads the answer as a string. lastEvent and lastLevel read
 * the newest status event the context recorded.
 */
package ru.mivimex.air.extension;

import com.adobe.air.AppEntry;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.robolectric.Robolectric;

/** Does the AIR runtime's part for the tests and the example: starts the app, calls functions by name. */
public final class AirHost
{
	public static AppEntry start()
	{
		return Robolectric.buildActivity(AppEntry.class).setup().get();
	}

	public static FREObject call(FREContext context, String name, Object... args)
	{
		FREObject[] objects = new FREObject[args.length];
		for(int i = 0; i < args.length; i++)
		{
			// Strings and Integers are wrapped as they are, and null passes as a null FREObject.
			// Anything else is cast to Double, so 12.5 works but a Long or Boolean throws
			// ClassCastException.
			objects[i] = args[i] instanceof String text ? FREObject.newObject(text)
				: args[i] instanceof Integer number ? FREObject.newObject(number)
				: args[i] == null ? null : FREObject.newObject((Double) args[i]);
		}
		// A name the context never registered gives a null function and a NullPointerException.
		return context.getFunctions().get(name).call(context, objects);
	}

	public static String result(FREContext context, String name, Object... args)
	{
		FREObject result = call(context, name, args);
		// Only string results can be read here; a boolean result fails the cast inside
		// getAsString.
		return result == null ? null : result.getAsString();
	}

	/** The last status event, as "code level". */
	public static String lastEvent(FREContext context)
	{
		// Throws IndexOutOfBoundsException when the context has sent no event.
		String[] event = context.events.get(context.events.size() - 1);
		return event[0] + " " + event[1];
	}

	public static String lastLevel(FREContext context)
	{
		return context.events.get(context.events.size() - 1)[1];
	}
}
