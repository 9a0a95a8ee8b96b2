/*
 * Drives Cocos2dxActivity under Robolectric by passing luaCall strings whose fields are split by
 * "#@$". It checks the results in the Android log: what reaches Lua is logged under
 * Cocos2dxLuaJavaBridge as "7 {json}", and what the SDK receives is logged under SQwanCore. Each
 * test starts from launch(), which leaves the two startup messages, statuses 114 and 101, at list
 * positions 0 and 1. For this reason most checks read from position 2 on.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.sqwan.msdk.SQwanCore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxActivityTest {
	/**
	 * Callback id given to setCallbackF; the bridge logs it as the first word of each message, so
	 * json() puts it in front.
	 */
	private static final int LUA = 7;
	private ActivityController<Cocos2dxActivity> game;
	private Cocos2dxActivity activity;

	@Before
	public void launch() {
		// isInitSqwan is static and outlives a test, so it is reset here; the first test expects
		// setup() to set it to true again.
		SQwanCore.isInitSqwan = false;
		Cocos2dxActivity.setCallbackF(LUA);
		game = Robolectric.buildActivity(Cocos2dxActivity.class).setup();
		activity = game.get();
		// The device id is set only after setup, yet the login test expects kycode=dev1, so the id
		// has to be read when login answers.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("dev1");
	}

	private static String call(String values) {
		String answer = Cocos2dxActivity.luaCall(values);
		// Idling the main looper runs whatever luaCall posted to it, so dialogs, toasts and
		// messages are in place before the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
		return answer;
	}

	private static List<String> log(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	private static List<String> toLua() {
		return log("Cocos2dxLuaJavaBridge");
	}

	/**
	 * json(108, "x") gives 7 {"status":"108","vals":"x"}; the status is quoted as a string.
	 */
	private static String json(int status, String vals) {
		return LUA + " {\"status\":\"" + status + "\",\"vals\":\"" + vals + "\"}";
	}

	private static void click(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Idling after the click lets the button's listener finish before the test reads the log.
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startCreatesThe37PlatformAndItsGlView() {
		assertEquals("102", Cocos2dxActivity.getSDKID());
		// The GL view must be the first child of the content view.
		assertEquals(activity.glSurfaceView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(SQwanCore.isInitSqwan);
	}

	@Test
	public void lifecycleReachesLuaOnlyAfterSetCallbackF() {
		assertEquals(Arrays.asList(json(114, ""), json(101, "")), toLua());
		game.newIntent(new Intent());
		game.pause().stop().destroy();
		// The test expects statuses 115, 103, 116 and 102 in the same order as newIntent, pause,
		// stop and destroy.
		assertEquals(Arrays.asList(json(114, ""), json(101, ""), json(115, ""), json(103, ""), json(116, ""), json(102, "")), toLua());

		ShadowLog.clear();
		// With callback id 0 nothing reaches Lua; instead the startup status 101 is logged under
		// the game's own tag.
		Cocos2dxActivity.setCallbackF(0);
		Robolectric.buildActivity(Cocos2dxActivity.class).setup();
		assertTrue(toLua().isEmpty());
		assertTrue(log("com.fenrelia.sdbgj.sy37").contains("没有设置回调方法, status:101"));
	}

	@Test
	public void wakeLockIsHeldOnlyWhileResumed() {
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		game.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void initCompletesOnceBothLuaAndTheSdkHaveCome() throws InterruptedException {
		call("6");
		assertEquals(json(107, ""), toLua().get(2));

		// Lua first: the SDK is not initialised yet, so it comes on the next long resume.
		ShadowLog.clear();
		// The flag is cleared after this second activity is set up, so call 6 finds the SDK not
		// initialised and 107 has to wait.
		SQwanCore.isInitSqwan = true;
		game = Robolectric.buildActivity(Cocos2dxActivity.class).setup();
		SQwanCore.isInitSqwan = false;
		call("6");
		assertFalse(toLua().contains(json(107, "")));
		// A 50 ms restart time is set so that the 100 ms pause below counts as a long one and the
		// resume completes the init.
		call("33#@$50");
		game.pause();
		Thread.sleep(100);
		game.resume();
		// Exactly one 107 must arrive, even though init was asked for twice.
		assertEquals(1, toLua().stream().filter(json(107, "")::equals).count());
	}

	@Test
	public void hostToIpResolvesOrComesBackUnchanged() {
		assertEquals("127.0.0.1", call("1#@$localhost"));
		// A name under .invalid never resolves, so the input comes back unchanged.
		assertEquals("no-such-host.invalid", call("1#@$no-such-host.invalid"));
	}

	@Test
	public void loginSendsTheSdkTokenAndDeviceId() {
		call("2");
		String sent = toLua().get(2);
		// The token and gid are random hex, so \w+ matches them; \$ escapes the separator's dollar
		// sign.
		assertTrue(sent, sent.matches("7 \\{\"status\":\"108\",\"vals\":\"37#@\\$token=\\w+&sdk_id=1&gid=\\w+&kycode=dev1&ky_id=0\"}"));

		SQwanCore.isInitSqwan = false;
		call("2");
		assertEquals("SDK is not initialised", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payHandsTheOrderToTheSdkWhichAnswersUnpaid() {
		// Traced by position: s1 gives serverId, r2 roleId, n4 roleName, 5 roleLevel, 60 money,
		// prod8 product, ord9 order and srv13 serverName. Fields x3, x6 and x10 to x12 are not
		// used. Currency, extend=0 and ratio=10 appear in none of the fields.
		call("5#@$s1#@$r2#@$x3#@$n4#@$5#@$x6#@$60#@$prod8#@$ord9#@$x10#@$x11#@$x12#@$srv13");
		assertEquals(Arrays.asList("pay order=ord9 product=prod8 currency=钻石 serverId=s1 serverName=srv13 extend=0"
				+ " roleId=r2 roleName=n4 roleLevel=5 money=60 ratio=10"), log("SQwanCore"));
	}

	@Test
	public void roleDataReachesTheSdkWithTimesInSeconds() {
		// setPlayerInfo sends nothing to the SDK; later calls reuse its fields. 1500000 shows up
		// as roleCTime=1500, and 7000 as roleLevelMTime=7. A missing time gives -1, and createRole
		// with -5 also gives roleCTime=-1. The expected strings follow HashMap print order.
		call("7#@$setPlayerInfo#@$u1#@$nick#@$3#@$50#@$s1#@$Server#@$Guild#@$2#@$name#@$1500000#@$0");
		call("7#@$enterGameServer#@$s2#@$u2#@$nick2");
		call("7#@$createRole#@$nick3#@$-5");
		call("7#@$levelChange#@$nick4#@$9#@$3");
		call("7#@$levelChange#@$nick4#@$10#@$3#@$7000");
		assertEquals(Arrays.asList(
				"submitRoleInfo {vipLevel=2, roleLevelMTime=-1, balance=50, roleCTime=1500, roleId=u2, roleName=nick2, partyName=Guild, serverName=Server, roleLevel=3, serverId=s2}",
				"creatRoleInfo {vipLevel=2, roleLevelMTime=-1, balance=50, roleCTime=-1, roleId=u2, roleName=nick3, partyName=Guild, serverName=Server, roleLevel=3, serverId=s2}",
				"upgradeRoleInfo {vipLevel=3, roleLevelMTime=-1, balance=50, roleCTime=-1, roleId=u2, roleName=nick4, partyName=Guild, serverName=Server, roleLevel=9, serverId=s2}",
				"upgradeRoleInfo {vipLevel=3, roleLevelMTime=7, balance=50, roleCTime=-1, roleId=u2, roleName=nick4, partyName=Guild, serverName=Server, roleLevel=10, serverId=s2}"),
				log("SQwanCore"));
	}

	@Test
	public void speedCheckReportsProcessesMatchingAFilter() {
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		// Filters "speed,gear" should match com.game.speedtool and gear.x but not com.other, so a
		// filter can match anywhere in the name.
		for (String name : new String[] {"com.game.speedtool", "com.other", "gear.x"}) {
			ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
			info.processName = name;
			processes.add(info);
		}
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
		call("7#@$proFilters#@$speed,gear");
		call("7#@$checkGameSpeed");
		assertEquals(Arrays.asList(json(117, "com.game.speedtool"), json(117, "gear.x")), toLua().subList(2, 4));
	}

	@Test
	public void confirmDialogAnswersWithItsTag() {
		// Positive sends 105 and negative sends 106, each carrying the tag; with no tag no dialog
		// opens.
		call("8#@$Sure?#@$buy");
		click(DialogInterface.BUTTON_POSITIVE);
		call("8#@$Sure?#@$sell");
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList(json(105, "buy"), json(106, "sell")), toLua().subList(2, 4));

		ShadowAlertDialog.reset();
		call("8#@$Sure?");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backStartsLeavingAndPressBackShowsTheSdkExitDialog() {
		// Back does not close the activity; it sends 104 to Lua.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(json(104, ""), toLua().get(2));
		call("9");
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("取消登出，继续游戏", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void logOutAndAnSdkAccountSwitchSendLogout() {
		// Logging in first puts 108 at position 2, so the logout messages land at 3 and 4.
		call("2");
		call("11");
		assertEquals(json(113, ""), toLua().get(3));
		SQwanCore.getInstance().switchAccountListener.onSuccess(new Bundle());
		assertEquals(json(113, ""), toLua().get(4));
		// The first logout already ended the SDK session, so a second one is refused with the
		// SDK's message.
		call("11");
		assertEquals("not logged in", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resumeAfterAPauseLongerThanTheRestartTimeSendsLogout() throws InterruptedException {
		// A 60000 limit is never reached by an immediate pause and resume. The non-numeric "soon"
		// must leave the 50 in force, since a logout is still expected.
		call("33#@$60000");
		game.pause().resume();
		assertFalse(toLua().contains(json(113, "")));
		call("33#@$50");
		call("33#@$soon");
		game.pause();
		Thread.sleep(100);
		game.resume();
		assertTrue(toLua().contains(json(113, "")));
	}

	@Test
	public void queriesAnswerFromThePlatformAndManifest() {
		assertEquals("true", call("12"));
		assertEquals("true", call("15"));
		assertEquals("Hero", call("16#@$Hero"));
		assertEquals("已登录", call("16"));
		assertEquals("", call("14"));
		assertEquals("1.0.0", call("13"));
		// Robolectric's clock stands still unless it is advanced, so both reads agree.
		assertEquals(SystemClock.elapsedRealtime() + "", Cocos2dxActivity.getRealTime());
	}

	@Test
	public void networkStateTellsNoneWifiAndOther() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Call 17 gives 1 with no network, 2 on Wi-Fi and 3 on any other type.
		assertEquals("1", call("17"));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("2", call("17"));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("3", call("17"));
	}

	@Test
	public void pushRegistrationGivesTheTokenAndUnregisterDropsIt() {
		call("26#@$acct");
		String token = call("28");
		assertEquals(Arrays.asList(String.format("reg successed, token:%s,  code:0", token)), log("sdbgj_xg"));
		call("27");
		assertNull(call("28"));
		// Registering without an account name still gives a token.
		call("26");
		assertTrue(call("28").length() > 0);
	}

	@Test
	public void localNotificationsAreAddedClearedOrRefused() {
		call("29#@$title#@$text#@$20270101#@$08#@$30");
		call("30");
		call("29#@$title#@$text");
		assertEquals(Arrays.asList("pending: title, text, 20270101 08:30", "cleared 1 pending"), log("XGPushManager"));
		// With only two fields, the request is refused and logged as the third line under the push
		// tag.
		assertEquals("setNotify wrong parameter", log("sdbgj_xg").get(2));
	}

	@Test
	public void pushTagsAreSetAndDeleted() {
		call("31#@$vip");
		call("32#@$vip");
		// Tags print in sorted set form, and a deleted tag leaves an empty set.
		assertEquals(Arrays.asList("tags: [vip]", "tags: []"), log("XGPushManager"));
	}

	@Test
	public void fieldsSplitAndJoinOnTheSeparator() {
		// Fields split only on the whole "#@$", so a lone "$" stays inside a field; an empty list
		// joins to "".
		assertEquals(Arrays.asList("5", "a", "b$c"), Arrays.asList(Cocos2dxActivity.strToList("5#@$a#@$b$c")));
		assertEquals("37#@$x", Cocos2dxActivity.listToStr(new ArrayList<String>(Arrays.asList("37", "x"))));
		assertEquals("", Cocos2dxActivity.listToStr(new ArrayList<String>()));
	}
}
