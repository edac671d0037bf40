// Stand-in for the AIR runtime's extension initializer interface (the host program is not here).
package com.adobe.fre;

public interface FREExtension
{
	void initialize();

	FREContext createContext(String type);

	void dispose();
}
