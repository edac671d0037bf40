// Stand-in for Play services' auth exception that the user can resolve.
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException
{
	public UserRecoverableAuthException(String message)
	{
		super(message);
	}
}
