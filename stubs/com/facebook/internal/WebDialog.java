// Stand-in for the Facebook SDK's web dialog: titled with its action, it lists its parameters.
package com.facebook.internal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

public class WebDialog extends Dialog
{
	/**
	 * Unlike the SDK's dialog, which loads a Facebook web page, this stub only shows the action
	 * and parameters as plain text.
	 */
	public WebDialog(Context context, String action, Bundle parameters)
	{
		super(context);
		setTitle(action);
		TextView text = new TextView(context);
		for(String key : parameters.keySet())
		{
			text.append(key + " = " + parameters.getString(key) + "\n");
		}
		setContentView(text);
	}

	public static class Builder
	{
		private final Context context;
		private final String action;
		private final Bundle parameters;

		public Builder(Context context, String action, Bundle parameters)
		{
			this.context = context;
			this.action = action;
			this.parameters = parameters;
		}

		public WebDialog build()
		{
			return new WebDialog(context, action, parameters);
		}
	}
}
