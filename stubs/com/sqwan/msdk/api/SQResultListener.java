// Stand-in for the publisher SDK's result listener: the SDK itself is a sign-in and billing
// service that is not rebuilt here.
package com.sqwan.msdk.api;

import android.os.Bundle;

public interface SQResultListener {
	void onSuccess(Bundle bundle);

	void onFailture(int code, String msg);
}
