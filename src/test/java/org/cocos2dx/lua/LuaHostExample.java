package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as its host does: Android launches the activity, and each line of the file
 * named by -Dcalls is played as Lua's luaCall. Run: mvn -q test -Dtest=LuaHostExample -Dcalls=calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class LuaHostExample {
	@Test
	public void run() throws Exception {
		// This sends log lines to standard output, so each message to Lua prints next to the call
		// that caused it.
		ShadowLog.stream = System.out;
		// A nonzero id makes messages reach the bridge; id 0 would send them to the game's own
		// log.
		Cocos2dxActivity.setCallbackF(1);
		ActivityController<Cocos2dxActivity> game = Robolectric.buildActivity(Cocos2dxActivity.class).setup();
		for (String call : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
			// Blank lines are skipped instead of being played as an empty call.
			if (call.isEmpty()) {
				continue;
			}
			System.out.println("luaCall(\"" + call + "\") = \"" + Cocos2dxActivity.luaCall(call) + "\"");
			// Posted work runs before the next line is played.
			shadowOf(Looper.getMainLooper()).idle();
		}
		game.pause().stop().destroy();
	}
}
