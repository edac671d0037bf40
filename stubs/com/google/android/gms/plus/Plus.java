// Stand-in for Play services' Google+ API: the person comes from the account's AccountManager user data.
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;

public final class Plus
{
	public static final Api API = new Api();
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("plus.login");
	public static final Accounts AccountApi = new Accounts();
	public static final People PeopleApi = new People();

	public static class Accounts
	{
		public String getAccountName(GoogleApiClient client)
		{
			return client.getAccount().name;
		}

		public void clearDefaultAccount(GoogleApiClient client)
		{
			client.signOut();
		}

		/**
		 * Nothing is revoked in this stub: it only signs out and disconnects, then reports
		 * success, while the real call revokes the app's access.
		 */
		public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client)
		{
			client.signOut();
			client.disconnect();
			return new PendingResult<Status>(new Status(0));
		}
	}

	public static class People
	{
		public Person getCurrentPerson(GoogleApiClient client)
		{
			if(!client.isConnected())
			{
				return null;
			}
			AccountManager manager = AccountManager.get(client.getContext());
			Account account = client.getAccount();
			return new Person(manager.getUserData(account, "display_name"), manager.getUserData(account, "image_url"),
				manager.getUserData(account, "profile_url"), manager.getUserData(account, "birthday"));
		}
	}
}
