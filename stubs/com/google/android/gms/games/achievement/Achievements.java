// Stand-in for Play services' achievements: unlocked ids go to the account's user data "achievements".
package com.google.android.gms.games.achievement;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class Achievements
{

	public PendingResult<Status> load(GoogleApiClient client, boolean forceReload)
	{
		client.getAccount();
		return new PendingResult<Status>(new Status(0));
	}

	public void unlock(GoogleApiClient client, String id)
	{
		Account account = client.getAccount();
		AccountManager manager = AccountManager.get(client.getContext());
		String unlocked = manager.getUserData(account, "achievements");
		// Unlocked ids go into a local comma list, again on each repeat unlock, while Play Games
		// records them on its servers.
		manager.setUserData(account, "achievements", unlocked == null ? id : unlocked + "," + id);
	}

	public Intent getAchievementsIntent(GoogleApiClient client)
	{
		client.getAccount();
		return new Intent("SHOW_ACHIEVEMENTS");
	}
}
