// Stand-in for the Facebook SDK's user profile, with the current one kept for the process.
package com.facebook;

public final class Profile
{
	private static Profile current;
	private final String id;
	private final String firstName;

	public Profile(String id, String firstName)
	{
		this.id = id;
		this.firstName = firstName;
	}

	public static Profile getCurrentProfile()
	{
		return current;
	}

	public static void setCurrentProfile(Profile profile)
	{
		current = profile;
	}

	public String getId()
	{
		return id;
	}

	public String getFirstName()
	{
		return firstName;
	}
}
