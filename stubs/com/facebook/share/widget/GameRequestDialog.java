// Stand-in for the Facebook SDK's game request dialog: a request screen (ACTION) answered as CallbackManager says.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog
{
	public static final String ACTION = "com.facebook.share.GAME_REQUEST";
	public static final int REQUEST_CODE = 1002;
	private final Activity activity;

	public GameRequestDialog(Activity activity)
	{
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback)
	{
		callbackManager.registerCallback(REQUEST_CODE, callback, data -> new Result(data.getStringExtra("request_id")));
	}

	/**
	 * Unlike the SDK, which shows the request through Facebook, this stub starts whatever activity
	 * answers ACTION.
	 */
	public void show(GameRequestContent content)
	{
		activity.startActivityForResult(new Intent(ACTION).putExtras(content.toBundle()), REQUEST_CODE);
	}

	public static final class Result
	{
		private final String requestId;

		Result(String requestId)
		{
			this.requestId = requestId;
		}

		public String getRequestId()
		{
			return requestId;
		}
	}
}
