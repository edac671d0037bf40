/*
 * Writes a debug-level Android log line under the caller's tag.
 */
package ru.mivimex.air;

import android.util.Log;

public class Air
{
	public static void logD(String tag, String message)
	{
		Log.d(tag, message);
	}
}
