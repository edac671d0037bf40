// Stand-in for Play services' client: connects with the first Google account unless signed out; callbacks come at once.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient
{
	public static final String ACCOUNT_TYPE = "com.google";
	private static boolean signedOut;
	private final Context context;
	private ConnectionCallbacks callbacks;
	private OnConnectionFailedListener failedListener;
	private Account account;

	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder
	{
		private final GoogleApiClient client;

		public Builder(Context context)
		{
			client = new GoogleApiClient(context);
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
		{
			client.callbacks = callbacks;
			return this;
		}

		/**
		 * The API and scopes are ignored in this stub, unlike the real builder.
		 */
		public Builder addApi(Api api)
		{
			return this;
		}

		public Builder addScope(Scope scope)
		{
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
		{
			client.failedListener = listener;
			return this;
		}

		public GoogleApiClient build()
		{
			return client;
		}
	}

	private GoogleApiClient(Context context)
	{
		this.context = context;
	}

	/**
	 * Unlike Play services, which connects asynchronously, this calls onConnected or
	 * onConnectionFailed before returning, with the first Google account unless signed out.
	 */
	public void connect()
	{
		Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
		account = accounts.length == 0 || signedOut ? null : accounts[0];
		if(account != null)
		{
			callbacks.onConnected(null);
			return;
		}
		Intent chooser = AccountManager.newChooseAccountIntent(null, null, new String[] {ACCOUNT_TYPE}, null, null, null, null);
		failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, chooser, () -> signedOut = false));
	}

	public void disconnect()
	{
		account = null;
	}

	public void reconnect()
	{
		disconnect();
		connect();
	}

	public boolean isConnected()
	{
		return account != null;
	}

	public boolean isConnecting()
	{
		return false;
	}

	public Context getContext()
	{
		return context;
	}

	public Account getAccount()
	{
		if(account == null)
		{
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		return account;
	}

	public void signOut()
	{
		signedOut = true;
	}
}
