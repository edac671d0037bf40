// Stand-in for the AIR runtime's activity result listener interface.
package com.adobe.air;

import android.content.Intent;

public interface PandaActivityResultCallback
{
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
