/*
 * Gives AIR a new FacebookContext for every createContext call, whatever the type; initialize and
 * dispose do nothing.
 */
package ru.mivimex.air.extension.facebook;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class FacebookExtension implements FREExtension
{
	public void initialize()
	{
	}

	public FREContext createContext(String type)
	{
		return new FacebookContext();
	}

	public void dispose()
	{
	}
}
