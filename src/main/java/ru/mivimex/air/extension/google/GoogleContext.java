/*
 * Wraps a Google Play services client for sign-in, Plus profile data, server auth tokens, and Play
 * Games achievements and leaderboards, reporting results to the extension as dispatched events.
 * init must run before any other call: it builds one client with the Plus and Games APIs and
 * registers this object for activity results through the AIR activity wrapper. Connection failures
 * go through onGoogleConnectionFailed, which retries or starts a resolution activity. That
 * activity's result returns to onActivityResult, which clears the in-progress flag and connects
 * again. dispose undoes init, so a later init builds a fresh client.
 */
package ru.mivimex.air.extension.google;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.PandaActivityResultCallback;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import ru.mivimex.air.extension.ExtensionContext;

public class GoogleContext extends ExtensionContext implements PandaActivityResultCallback
{
	/**
	 * Always true, so the Games API and scope are added and every games method runs its body;
	 * setting it to false turns those methods into no-ops.
	 */
	private static final boolean GOOGLE_GAMES_INTEGRATION_SUPPORT = true;
	
	private GoogleApiClient googleApi;
    /**
     * True while a resolution activity started by onGoogleConnectionFailed is open. It stops a
     * second resolution from starting and is cleared when RC_SIGN_IN returns or when starting the
     * resolution fails.
     */
    private boolean googleApiInProgress;
    /**
     * Request code for the resolution activity, matched in onActivityResult.
     */
    private static final int RC_SIGN_IN = 666;
	private static final String TAG = "PANDAGoogleContext";    
	private AndroidActivityWrapper aaw;
    
    public static final String EV_AUTH_TOKEN_READY = "ev_google_auth_token_ready";
    public static final String EV_AUTH_TOKEN_FAIL = "ev_google_auth_token_fail";
    /**
     * Filled only by a successful requestAuthForClient task, and null until then.
     */
    private String additionalAuthToken;
    
    public static final String EV_CONNECTED = "ev_google_connected";
    public static final String EV_CONNECT_FAIL = "ev_google_connect_fail";
    public static final String EV_CONNECT_FAIL_GCM_UPDATE_REQUIRED = "ev_google_connect_fail_gcm_update_required";
    /**
     * Failures are counted from the last successful connection or the last explicit connect or
     * reconnect; the sixth in a row stops the retries.
     */
    private static final int googleApiConnectErrorLimit = 5;
    private int googleApiConnectErrorCount = 0;
    
    public static final String EV_ACCESS_REVOKED = "ev_google_access_revoked";
    /**
     * Set on each successful connection and read by requestAuthForClient as the account to fetch
     * tokens for.
     */
    private String accountName;
    
    /**
     * Request codes for the games UI screens; their results are only logged.
     */
    private static final int ACHIEVEMENTS_INTENT = 66667;
    private static final int LEADERBOARD_INTENT = 66668;

    public static final String EV_GAMES_TOP_READY = "ev_google_games_top_ready";
    /**
     * Guards init so the client and the listener are set up once, until dispose clears the flag.
     */
    private boolean initialized = false;
    
    public GoogleContext()
    {
    	super.addFunctions(
    			"init",
    			"connect",
    			"isConnected",
    			"disconnect",
    			"reconnect",
    			"getAccountName",
    			"getAdditionalAuthToken",
    			"requestAuthForClient",
    			"signOut",
    			"revokeAndDisconnect",
    			"getCurrentPerson",
    			"showAchievements",
    			"showLeaderboards",
    			"showSingleLeaderboard",
    			"sendAchievement",
    			"sendTopScores",
    			"loadTopData",
    			"isSignedIn"
    	);
    }

    public void init()
    {
    	if(!initialized){
    		aaw = AndroidActivityWrapper.GetAndroidActivityWrapper();
            // Needed so the resolution and games screens started with startActivityForResult
            // report back to onActivityResult here.
            aaw.addActivityResultListener(this);
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity())
      	    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
  				@Override
  				public void onConnected(Bundle connectionHint) {
  					Log.d(TAG, connectionHint != null ? "googleApi.onConnected with bundle: " + connectionHint.toString() : "googleApi.onConnected");
  					onGoogleApiConnected();
  				}
  				
  				@Override
  				public void onConnectionSuspended(int cause) {
  					Log.d(TAG, "googleApi.onConnectionSuspended, reconnect...");
  					// A suspended connection is reopened at once without touching the error
  					// counter.
  					googleApi.connect();
  				}
  			})
  			.addApi(Plus.API)
  			.addScope(Plus.SCOPE_PLUS_LOGIN)
  			.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
  			@Override
  			public void onConnectionFailed(ConnectionResult result) {
  				onGoogleConnectionFailed(result);
  			}
  			});
  			
  			//если включено добавление игровых сервисов
  			if(GOOGLE_GAMES_INTEGRATION_SUPPORT){
  	            builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
  			}
  			
      	    googleApi = builder.build();
      	    initialized = true;
    	}
        Log.i(TAG, "GoogleContext initialized");
    }
	
	private void onGoogleApiConnected() 
	{
		//Reset this counter once connect is established
		googleApiConnectErrorCount = 0;
		// The account name is read once per connection, so getAccountName and the token task see
		// the current account.
		accountName = Plus.AccountApi.getAccountName(googleApi);
        dispatch(EV_CONNECTED);
	}
	
	private void onGoogleConnectionFailed(ConnectionResult result) 
	{
		Log.d(TAG, "googleApi.onConnectionFailed: " + result.toString());
		// Counted before any check, so the limit test below already includes this failure.
		googleApiConnectErrorCount++;
			
		// An outdated Play services version sends a fail event with a reason, yet handling
		// continues below, so a retry or a second fail event without a reason can follow.
		if(result.getErrorCode() == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)
		{
			Log.e(TAG, "googleApi: connection error SERVICE_VERSION_UPDATE_REQUIRED");
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("reason","SERVICE_VERSION_UPDATE_REQUIRED");
				
			dispatch(EV_CONNECT_FAIL,data);
		}
			
		// Example: failures 1 to 5 retry or resolve; the sixth makes the count 6, which is greater
		// than 5, so EV_CONNECT_FAIL is sent and no further connect is made.
		if(googleApiConnectErrorCount > googleApiConnectErrorLimit)
		{
			Log.e(TAG, "googleApi: connection errors limit reached, stop");
			dispatch(EV_CONNECT_FAIL);
		}
        else if (!googleApiInProgress && result.hasResolution()) 
        {
            Log.d(TAG, "googleApi: connection result has resolution, try resolve errors");
        	try 
        	{
	            googleApiInProgress = true;
	            // The resolution activity's result returns with RC_SIGN_IN through the activity
	            // wrapper listener.
	            result.startResolutionForResult(getActivity(), RC_SIGN_IN);
	        } 
	        catch (IntentSender.SendIntentException e) 
	        {
	        	Log.e(TAG, "googleApi: startResolutionForResult failed. Try connect again. Error: " + e.toString());
	            googleApiInProgress = false;
	            // If the resolution cannot start, the flag is cleared and the client simply tries
	            // to connect again.
	            googleApi.connect();
	        }
	    } else {
	        // This runs when there is no resolution or one is already open: the client connects
	        // again at once, and an open resolution stays marked.
	        Log.e(TAG, "googleApi: retry connect #" + googleApiConnectErrorCount);
	        googleApi.connect();
	    }
	}
	
	//
	// Public API
	//
	
	public void connect()
	{
		Log.d(TAG, "googleApi.connect()");
		// A fresh connect by the caller restarts the failure budget.
		googleApiConnectErrorCount = 0;
		googleApi.connect();
	}
	
	public void disconnect()
	{
		Log.d(TAG, "googleApi.disconnect()");
		googleApi.disconnect();
	}
	
	public void dispose() 
	{
		// Removing the listener first keeps a late activity result from reaching a disposed
		// context.
		if(aaw != null)
        {
        	aaw.removeActivityResultListener(this);
	        aaw = null;
        }
		
		if(googleApi != null) 
		{
			// Only an active or pending connection is closed; the client object itself is kept.
			if(googleApi.isConnected() || googleApi.isConnecting()) 
			{
				googleApi.disconnect();
			}
		}
		// Lets a later init build a new client and register the listener again.
		initialized = false;
		
		super.dispose();
	}
	
	public boolean isConnected() {
		return googleApi.isConnected();
	}
	
	public String getAccountName()
	{
		return accountName;
	}
	
	public HashMap<String, String> getCurrentPerson() 
	{
		Log.d(TAG, "Get current person info");
		HashMap<String, String> personData = null;
		// Returns null when no current person is available; otherwise returns a map with name,
		// photo, profile_url and birthday.
		if(Plus.PeopleApi.getCurrentPerson(googleApi) != null) 
		{
			Person currentPerson = Plus.PeopleApi.getCurrentPerson(googleApi);
			personData = new HashMap<String,String>();
			personData.put("name", currentPerson.getDisplayName());
			personData.put("photo", currentPerson.getImage().getUrl());
			personData.put("profile_url", currentPerson.getUrl());
			personData.put("birthday", currentPerson.getBirthday());
		}
		return personData;
	}
	
	public String getAdditionalAuthToken()
	{
		return additionalAuthToken;
	}
	
	

	public boolean isSignedIn()
	{
		// Reports only whether starting the load throws, such as when the client is not connected;
		// the pending load result is not awaited.
		boolean signedIn = true;
		try {
			Games.Achievements.load(googleApi, true);
		} catch (Exception e) {
			signedIn = false;
		}
		return signedIn;
	}
	
	public void requestAuthForClient(final String scopes)
	{
		Log.d(TAG, "Try get token '" + accountName + "' for account '"+scopes+"'");
		
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() 
		{
			private Exception lastError = null;
			
			private Activity activity;
			private String accountName;
			
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				// Both values are copied on the main thread before the background work starts, so
				// a later change to accountName does not affect this request.
				this.accountName = GoogleContext.this.accountName;
				this.activity = GoogleContext.this.getActivity();
			}
			
			@Override
			protected String doInBackground(String... params) 
			{
			 	Bundle extras = new Bundle();
				// Asks the auth library not to show its progress screen while it fetches.
				extras.putBoolean("suppressProgressScreen", true);
				String scopesString = params[0];
				
				String token = null; 
				try 
				{
					// This is a blocking network call, which is why it runs in doInBackground.
					token = GoogleAuthUtil.getToken(activity, accountName, scopesString, extras);
					// An expired or malformed token is cleared and fetched once more; the second
					// token is not checked again.
					if(!checkToken(token)) //если вернулся невалидный токен
					{
						Log.d(TAG,"Token not valid (expired?). So invalidate and fetch again.");
						//ревокаем токен
						GoogleAuthUtil.clearToken(activity,token);
						// The cleared token is not returned if the refetch fails.
						token = null;
						//запрашиваем заново
						token = GoogleAuthUtil.getToken(activity, accountName, scopesString, extras);
					}
				} 
				catch (IOException e) 
				{
					// Each failure records its exception so that onPostExecute can log it.
					lastError = e;
					Log.e(TAG, e.toString());
				} 
				catch (UserRecoverableAuthException e) 
				{
					lastError = e;
					Log.e(TAG, e.toString());
				} 
				catch (GoogleAuthException e) 
				{
					lastError = e;
					Log.e(TAG, e.toString());
				}
				
				return token;
			}
			
			@Override
		    protected void onPostExecute(String token)
			{
				super.onPostExecute(token);
				// A null token means a fetch failed, so EV_AUTH_TOKEN_FAIL is sent. Otherwise the
				// token is stored before EV_AUTH_TOKEN_READY, so a caller that reads
				// getAdditionalAuthToken on that event sees the new value.
				if (token == null) 
				{
					Log.e(TAG, "Can't get server token. Error: " + lastError.toString());
					dispatch(EV_AUTH_TOKEN_FAIL);
			    } 
				else 
				{
					Log.d(TAG, "Got server token");
					additionalAuthToken = token;
					dispatch(EV_AUTH_TOKEN_READY);
				}
		    }
			
			private boolean checkToken(String token)
			{
				if(token == null)
				{
					return false; 
				}
				
				// Treats the token as a JWT, with header, payload and signature separated by dots;
				// the signature is not verified here.
				String[] jwt_parts = token.split("\\.");
				//Ensure only 3 parts
				if(jwt_parts.length != 3)
				{
					//Invalid token
					return false; 
				}
				
		        // The middle part is URL-safe Base64 text, decoded here and parsed as JSON below.
		        String tokenPayload = new String(Base64.decode(jwt_parts[1], Base64.URL_SAFE));
		        JSONObject tokenData = null;
		        
		        try {
					tokenData = (JSONObject) new JSONTokener(tokenPayload).nextValue();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
		        
		        //Unable to convert data
		        if ( tokenData == null )
		        {
		        	return false;
		        }
		        
		        // exp is in seconds, so the current time is converted to seconds too. Example: exp
		        // 1000 with now 999 is valid; with now 1000 it is not.
		        long timeNow = new Date().getTime() / 1000;
		        
		        try {
					int expires = tokenData.getInt("exp");
					return expires > timeNow;
				} catch (JSONException e) {
					e.printStackTrace();
				}
		        
		        return false;
			}
		};
		
		task.execute(scopes);
	}
	
	public void signOut()
	{
        Log.d(TAG, "googleApi.signOut()");
        // Clearing the default account needs a connected client; otherwise only a warning is
        // logged.
        if(googleApi.isConnected())
        {
        	Plus.AccountApi.clearDefaultAccount(googleApi);
        }
        else
        {
        	Log.w(TAG, "not called, because googleApi is disconneted");
        }
	}
	
	public void revokeAndDisconnect()
	{
        Log.d(TAG, "googleApi.revokeAccessAndDisconnect");
        if(googleApi.isConnected())
        {
        	Plus.AccountApi.revokeAccessAndDisconnect(googleApi)
	        .setResultCallback(new ResultCallback<Status>() {
	            @Override
	            public void onResult(Status status) 
	            {
	                // Only success sends EV_ACCESS_REVOKED; a failure is logged with no event.
	                if(status.isSuccess()) 
	                {
	                    GoogleContext.this.dispatch(EV_ACCESS_REVOKED);            			
	                } 
	                else 
	                {
	                    Log.e(TAG, "googleApi.revokeAccessAndDisconnect failed: " + status.toString());
	                }
	            }
	        });
        }
        else
        {
        	Log.w(TAG, "not called, because googleApi is disconneted");
        }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_SIGN_IN) {
            Log.i(TAG, "GoogleContext onActivityResult called (resultCode = "
                    + (resultCode == Activity.RESULT_OK ? "OK" : "FAIL")
                    + ")");
            
            // Cleared on any outcome so that a later failure may start a new resolution. After
            // that, OK connects again unless a connection is already under way, and any other
            // result sends EV_CONNECT_FAIL.
            googleApiInProgress = false; 
            //если все успешно - пытаемся коннектиться.
            if(resultCode == Activity.RESULT_OK)
            {
            	//если мы уже соединяемся, то не инициируем соединение повторно - а ждем
            	if (!googleApi.isConnecting()) 
                {
            		//повторно соединяемся
                    googleApi.connect();
                }
            }  
            else 
            {
            	//если результат - неуспешный, сообщаем об ошибке.
            	dispatch(EV_CONNECT_FAIL);
            }
            
        }
		else if (requestCode == ACHIEVEMENTS_INTENT) 
		{
			Log.d(TAG, "Returned from achievements");
		}
		else if (requestCode == LEADERBOARD_INTENT) 
		{
			Log.d(TAG, "Returned from achievements");
		}
    }
	
	public void reconnect()
	{
		Log.d(TAG, "googleApi.reconnect()");
		// Like connect, reconnect also resets the failure budget.
		googleApiConnectErrorCount = 0;
		googleApi.reconnect();
	}
	
	public void showAchievements()
	{
		if(GOOGLE_GAMES_INTEGRATION_SUPPORT)
		{
			// Uses ACHIEVEMENTS_INTENT so the return is recognised in onActivityResult.
			Intent intent = Games.Achievements.getAchievementsIntent(googleApi);
			getActivity().startActivityForResult(intent, ACHIEVEMENTS_INTENT);
		}
	}
	
	public void showLeaderboards()
	{
		if(GOOGLE_GAMES_INTEGRATION_SUPPORT)
		{
			Intent intent = Games.Leaderboards.getAllLeaderboardsIntent(googleApi);
			getActivity().startActivityForResult(intent, LEADERBOARD_INTENT);
		}
	}
	
	public void showSingleLeaderboard(String leaderboardID)
	{
		if(GOOGLE_GAMES_INTEGRATION_SUPPORT)
		{
			Intent intent = Games.Leaderboards.getLeaderboardIntent(googleApi, leaderboardID);
			// Shares LEADERBOARD_INTENT with the all-leaderboards screen.
			getActivity().startActivityForResult(intent, LEADERBOARD_INTENT);
		}
	}
	
	public void sendAchievement(String id)
	{
		if(GOOGLE_GAMES_INTEGRATION_SUPPORT)
		{
			Games.Achievements.unlock(googleApi, id);
		}
	}
	
	public void sendTopScores(String id, double amount)
	{
		if(GOOGLE_GAMES_INTEGRATION_SUPPORT)
		{
			// Scores are whole numbers: Math.round turns 12.5 into 13 and 12.4 into 12.
			Games.Leaderboards.submitScore(googleApi, id, Math.round(amount));
		}
	}
	
	private void loadTopData(String id, int maxRes)
	{
		if(GOOGLE_GAMES_INTEGRATION_SUPPORT)
		{
			// Loads the all-time social top scores, at most maxRes entries, and delivers them
			// asynchronously to the callback.
			Games.Leaderboards.loadTopScores(googleApi, id, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, maxRes)
			.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
				@Override
				public void onResult(Leaderboards.LoadScoresResult result) {
					LinkedList<HashMap<String, String>> players = new LinkedList<HashMap<String,String>>();
					
					LeaderboardScoreBuffer scores = result.getScores();
					
					// Each score is copied into a plain map of strings, because its entries belong
					// to the buffer that is released below.
					for(int i = 0; i < scores.getCount(); i++){
						LeaderboardScore score = scores.get(i);
						HashMap<String,String> hash = new HashMap<String,String>();
						hash.put("playerName", score.getScoreHolderDisplayName());
						hash.put("avatarUri", score.getScoreHolderIconImageUrl());
						hash.put("scores", score.getDisplayScore());
						
						players.add(hash);
					}
					// Released only after every entry is copied, so the dispatched list holds only
					// the copied strings.
					scores.release();
					
					dispatch(EV_GAMES_TOP_READY, players);
				}
			});
		}
	}
}
