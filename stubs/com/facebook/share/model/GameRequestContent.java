// Stand-in for the Facebook SDK's game request content; its fields are kept as a Bundle.
package com.facebook.share.model;

import android.os.Bundle;

public final class GameRequestContent
{
	public enum Filters { APP_USERS, APP_NON_USERS }

	public enum ActionType { SEND, ASKFOR, TURN }

	private final Bundle fields;

	private GameRequestContent(Bundle fields)
	{
		this.fields = fields;
	}

	public Bundle toBundle()
	{
		return new Bundle(fields);
	}

	public static class Builder
	{
		private final Bundle fields = new Bundle();

		public Builder setMessage(String message)
		{
			return put("message", message);
		}

		public Builder setTitle(String title)
		{
			return put("title", title);
		}

		public Builder setData(String data)
		{
			return put("data", data);
		}

		public Builder setTo(String to)
		{
			return put("to", to);
		}

		public Builder setObjectId(String objectId)
		{
			return put("object_id", objectId);
		}

		public Builder setFilters(Filters filters)
		{
			return put("filters", filters.name());
		}

		public Builder setActionType(ActionType actionType)
		{
			return put("action_type", actionType.name());
		}

		private Builder put(String key, String value)
		{
			fields.putString(key, value);
			return this;
		}

		public GameRequestContent build()
		{
			// The built content keeps this builder's Bundle, so later setter calls still change
			// it, while the SDK copies the builder's values into the content.
			return new GameRequestContent(fields);
		}
	}
}
