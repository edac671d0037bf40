// Stand-in for the Facebook SDK's callback manager: a screen answers RESULT_OK, with "error" on failure, or RESULT_CANCELED.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class CallbackManager
{
	private final Map<Integer, BiConsumer<Integer, Intent>> callbacks = new HashMap<>();

	public static class Factory
	{
		public static CallbackManager create()
		{
			return new CallbackManager();
		}
	}

	/**
	 * The Facebook SDK has no such method and registers callbacks through LoginManager; here a
	 * repeated request code replaces the earlier callback.
	 */
	public <T> void registerCallback(int requestCode, FacebookCallback<T> callback, Function<Intent, T> result)
	{
		callbacks.put(requestCode, (resultCode, data) -> {
			String error = data == null ? null : data.getStringExtra("error");
			if(callback == null)
				return;
			if(resultCode != Activity.RESULT_OK)
				callback.onCancel();
			else if(error != null)
				callback.onError(new FacebookException(error));
			else
				callback.onSuccess(result.apply(data));
		});
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		BiConsumer<Integer, Intent> callback = callbacks.get(requestCode);
		if(callback != null)
			callback.accept(resultCode, data);
		return callback != null;
	}
}
