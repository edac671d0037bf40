// Stand-in for Play services' tokens: those that AccountManager holds for the Google accounts.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;

public final class GoogleAuthUtil
{
	public static String getToken(Context context, String accountName, String scope, Bundle extras) throws IOException, GoogleAuthException
	{
		AccountManager manager = AccountManager.get(context);
		String token = null;
		for(Account account : manager.getAccountsByType(GoogleApiClient.ACCOUNT_TYPE))
		{
			if(account.name.equals(accountName))
			{
				// Only a token already cached in AccountManager is found here, while Play services
				// fetches a token when none is cached.
				token = manager.peekAuthToken(account, scope);
			}
		}
		if(token == null)
		{
			throw new GoogleAuthException("no token for account " + accountName + " and scope " + scope);
		}
		return token;
	}

	public static void clearToken(Context context, String token)
	{
		AccountManager.get(context).invalidateAuthToken(GoogleApiClient.ACCOUNT_TYPE, token);
	}
}
