/*
 * Gives AIR a new GoogleContext for every createContext call, whatever the type; initialize and
 * dispose do nothing.
 */
package ru.mivimex.air.extension.google;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class GoogleExtension implements FREExtension
{
	public void initialize()
	{
	}

	public FREContext createContext(String type)
	{
		return new GoogleContext();
	}

	public void dispose()
	{
	}
}
