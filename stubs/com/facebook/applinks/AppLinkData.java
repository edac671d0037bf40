// Stand-in for the Facebook SDK's deferred app links: the link that the host registered for the app id.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class AppLinkData
{
	private static final Map<String, Uri> links = new HashMap<String, Uri>();
	private final Uri targetUri;

	public interface CompletionHandler
	{
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	private AppLinkData(Uri targetUri)
	{
		this.targetUri = targetUri;
	}

	public static void registerDeferredAppLink(String applicationId, Uri targetUri)
	{
		links.put(applicationId, targetUri);
	}

	public static void fetchDeferredAppLinkData(Context context, String applicationId, CompletionHandler handler)
	{
		Uri uri = links.get(applicationId);
		handler.onDeferredAppLinkDataFetched(uri == null ? null : new AppLinkData(uri));
	}

	public Uri getTargetUri()
	{
		return targetUri;
	}
}
