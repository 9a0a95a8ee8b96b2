// Stand-in for the push service's settings: the token is the one the in-memory registration gave.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	public static String getToken(Context context) {
		return XGPushManager.token;
	}
}
