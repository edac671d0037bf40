/*
 * Shows one Facebook game request dialog built from the starting intent's extras and closes itself
 * when the dialog answers. onCreate creates a CallbackManager, registers the result callback with
 * the dialog and then shows it. The dialog's answer comes back through onActivityResult, which
 * must pass it to that same CallbackManager for the callback to run. The outcome is only logged;
 * no result is set for the starter.
 */
package ru.mivimex.air.extension.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import ru.mivimex.air.Air;

/**
 * Exists only to run one game request, from showGameRequestDialog's extras; every outcome finishes it.
 */
public class GameRequestActivity extends Activity
{
	private static final String TAG = "FB_GameRequestActivity";
	/**
	 * Set in onCreate and used in onActivityResult. It must be the manager the dialog registered
	 * with, or the answer reaches no callback.
	 */
	private CallbackManager _callbackManager;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		Air.logD(TAG, "FB_GameRequestActivity::onCreate");
		super.onCreate(savedInstanceState);
		_callbackManager = CallbackManager.Factory.create();

		GameRequestDialog dialog = new GameRequestDialog(this);
		dialog.registerCallback(_callbackManager, new FacebookCallback<GameRequestDialog.Result>()
		{
			@Override
			public void onSuccess(GameRequestDialog.Result result)
			{
				Air.logD(TAG, "FB_GameRequestActivity::onSuccess - request " + result.getRequestId());
				finish();
			}

			@Override
			public void onCancel()
			{
				Air.logD(TAG, "FB_GameRequestActivity::onCancel");
				finish();
			}

			@Override
			public void onError(FacebookException error)
			{
				Air.logD(TAG, "FB_GameRequestActivity::onError" + error.getMessage());
				finish();
			}
		});

		Intent intent = getIntent();
		// A missing text extra reads as null, and the builder then gets null for that field.
		GameRequestContent.Builder builder = new GameRequestContent.Builder()
			.setMessage(intent.getStringExtra("message"))
			.setTitle(intent.getStringExtra("title"))
			.setData(intent.getStringExtra("data"))
			.setTo(intent.getStringExtra("to"))
			.setObjectId(intent.getStringExtra("objectID"));
		// These two extras carry enum constant names, so "APP_USERS" selects Filters.APP_USERS. A
		// missing or empty name leaves the field unset, while an unknown name makes valueOf throw
		// IllegalArgumentException out of onCreate.
		String filter = intent.getStringExtra("filterStr");
		if(!TextUtils.isEmpty(filter))
		{
			builder.setFilters(GameRequestContent.Filters.valueOf(filter));
		}
		String actionType = intent.getStringExtra("actionTypeStr");
		if(!TextUtils.isEmpty(actionType))
		{
			builder.setActionType(GameRequestContent.ActionType.valueOf(actionType));
		}
		dialog.show(builder.build());
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Without this call the callback never runs, and since finish is called only from the
		// callback, the activity would stay open.
		_callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
