/*
 * Builds the platform adapter as a Ky37Platform bound to the activity.
 */
package org.cocos2dx.lua;

public class KyPlatformCreator
{
	public static KyPlatform createSDK(Cocos2dxActivity app)
	{	
		KyPlatform k = new Ky37Platform();
		k.setActivity(app);
		return k;
	}
}
