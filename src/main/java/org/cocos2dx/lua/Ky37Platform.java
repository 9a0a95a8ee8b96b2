/*
 * Adapts the SQwanCore SDK to the KyPlatform calls that the activity makes. Most lifecycle hooks
 * forward to the SDK on the UI thread. onCreate starts SDK init unless it has already run.
 * INITCOMPLETE is reported only when both the SDK init has succeeded and Lua has called initSDK,
 * whichever of the two happens last. Login, pay, account switch and the exit dialog call the SDK
 * asynchronously and report back through the activity's callback. sendData caches role fields from
 * Lua and submits them to the SDK on server entry, role creation and level change. onPause and
 * onResume compare timestamps so that a long stay in the background forces a logout or a fresh
 * init.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sqwan.msdk.SQwanCore;
import com.sqwan.msdk.api.SQResultListener;

import java.util.ArrayList;
import java.util.HashMap;

public class Ky37Platform extends KyPlatform {
    private String TAG = "#fenrelia";

    private String appkey = "YOUR_APP_KEY";
    private boolean showingLogin;
    /**
     * inited is set by the SDK init success listener and isNeedInited by initSDK; chkInitComplete
     * needs both to be true.
     */
    private boolean inited = false;
    private boolean isNeedInited = false;
    private int _fenreliaId = 0;
    /**
     * A value of 0 means no pause has happened yet, so onResume skips the background-time check
     * until the first onPause.
     */
    private Long pauseTime = 0L;
    /**
     * Threshold in milliseconds. The default, 999999999000 ms, is about 11,574 days, so the check
     * effectively never triggers until setRestartTime changes it.
     */
    private Long restartTime = 999999999000L;
    /**
     * Holds a value in seconds, or "-1". Only setTimeValue changes these two fields, and
     * getUploadInfo sends them.
     */
    private String roleCTime = "-1";//limitCTime
    private String roleLevelMTime = "-1";//limitLevelMTime

    @Override
    public int getSDKId () {
        // A non-zero id, so the activity routes the back key to Lua instead of exiting.
        return 102;
    }

    public int getFenreliaId() { return _fenreliaId; }

    private String userId;
    private String nick;
    private String level;
    private String gold;
    private String serverId;
    private String serverName;
    private String uniteName;
    private String vipLevel;
    private String channelId;
    private String userName;

    public String initSDK(String[] values) {
        isNeedInited = true;

        // Lua may call this before or after the SDK init succeeds; both paths call
        // chkInitComplete, so whichever comes last triggers the report.
        chkInitComplete();

        return "";
    }

    private void chkInitComplete() {
        // This fires again if a later initGameSdk call from onResume succeeds, since inited and
        // isNeedInited are never reset.
        if (isNeedInited && inited) {
            _activity.callback(Cocos2dxActivity.INITCOMPLETE, "");
            _activity.requestFocus();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK's static flag skips a second init when the SDK is already set up.
        if(!SQwanCore.isInitSqwan){
            initGameSdk();
        }
    }

    private void  initGameSdk(){
        //游戏唯一标识,必须调用的一个方法 初始化SDK
        SQwanCore.getInstance().init(_activity, appkey, new SQResultListener() {
            @Override
            public void onSuccess(Bundle msgBundle) {
                inited = true;
                chkInitComplete();
            }
            @Override
            public void onFailture(int errorCode, String errorMsg) {
                Toast.makeText(_activity, "初始化失败", Toast.LENGTH_SHORT).show();
            }
        });
        // An account switch started inside the SDK is reported to Lua as LOGOUT, the same status
        // that loginOut sends.
        SQwanCore.getInstance().setSwitchAccountListener(new SQResultListener(){
            @Override
            public void onSuccess(Bundle msgBundle) {
                _activity.callback(Cocos2dxActivity.LOGOUT, "");
            }

            @Override
            public void onFailture(int errorCode, String errorMsg) {
                System.out.println(errorMsg);
                Toast.makeText(_activity, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }
    //调用此方法
    public void onResume() {
        super.onResume();
        _activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                SQwanCore.getInstance().onResume();
            }
        });
        // Example: paused at 1,000,000 ms and resumed at 1,700,000 ms gives diffTime 700,000. With
        // restartTime 600,000, that triggers LOGOUT if the SDK is initialised, or a fresh init if
        // it is not.
        if(pauseTime > 0){
            Long diffTime = System.currentTimeMillis()-pauseTime;
            Log.d(TAG, String.format("#resume diffTime is:"+diffTime+", restartTime is:"+restartTime));
            if(diffTime > restartTime){
                if(SQwanCore.isInitSqwan){
                    Log.d(TAG, "#resume call LOGOUT");
                    _activity.callback(Cocos2dxActivity.LOGOUT, "");
                }else{
                    Log.d(TAG, "#resume call initGameSdk");
                    initGameSdk();
                }
            }
        }
    }
    public void onStart() {
        super.onStart();
        _activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                SQwanCore.getInstance().onStart();
            }
        });
    }
    public void onRestart() {
        super.onRestart();
        _activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                SQwanCore.getInstance().onRestart();
            }
        });
    }
    public void onPause() {
        super.onPause();
        _activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                SQwanCore.getInstance().onPause();
            }});
        // Recorded on the calling thread, while the SDK pause call itself is queued to the UI
        // thread.
        pauseTime = System.currentTimeMillis();
        Log.d(TAG, String.format("#pauseTime is:"+pauseTime));
    }
    public void onStop() {
        super.onStop();
        _activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                SQwanCore.getInstance().onStop();
            }
        });
    }

    public String doDestroy(){
        super.doDestroy();
        _activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                SQwanCore.getInstance().onDestroy();

            }});
        return "";
    }

    public void onActivityResult(final int requestCode,final  int resultCode,final  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        _activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                SQwanCore.getInstance().onActivityResult(requestCode, resultCode, data);
            }});

    }
    //调用此方法
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        _activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                SQwanCore.getInstance().onNewIntent(intent);
            }});
    }


    public String showLoginPage(String[] values) {
        _activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                SQwanCore.getInstance().login(_activity, new SQResultListener(){
                    /**
                     * 登录成功回调
                     * @param msgBundle：此返回结果为bundle的键值对,格式如下：
                     * <br>
                     * msgBundle.getString("token")：玩家身份的唯一验证码
                     * <br>
                     * msgBundle.getString("pid")：游戏子渠道号
                     * <br>
                     * msgBundle.getString("gid")：玩家ID
                     */
                    @Override
                    public void onSuccess(Bundle msgBundle) {
                        // The first field is "37". The second is a query string built from the SDK
                        // token, the sub-channel (as sdk_id), gid, the device id (as kycode) and
                        // ky_id. If anything throws while building it, only "37" is sent, and
                        // success is still reported.
                        ArrayList<String> list = new ArrayList<String>();
                        list.add("37");
                        try {
                            //玩家身份的唯一验证码
                            String  token = msgBundle.getString("token");
                            //游戏子渠道号
                            String pid = msgBundle.getString("pid");
                            //玩家ID
                            String  gid=msgBundle.getString("gid");
                            list.add("token=" + token + "&sdk_id=" + pid + "&gid=" + gid
                                    + "&kycode=" + _activity.getImei() + "&ky_id="+getFenreliaId());
                            _activity.requestFocus();
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        _activity.callback(Cocos2dxActivity.SDKLOGINSUCCESS, Cocos2dxActivity.listToStr(list));
                    }
                    /**
                     * 登录失败回调
                     * @param errorMsg：错误信息
                     */
                    @Override
                    public void onFailture(int errorCode, String errorMsg) {
                        System.out.println(errorMsg);
                        Toast.makeText(_activity, errorMsg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        return "";
    }

    public String pay(final String[] values) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads fixed positions of luaCall's array, so it needs at least 14 elements, and
                // values[5] and values[7] must parse as ints. Otherwise the exception is thrown on
                // the UI thread.
                SQwanCore.getInstance().pay(_activity, values[9], values[8], "钻石",values[1],
                        values[13], ""+getFenreliaId(), values[2],
                        values[4], Integer.parseInt(values[5]), Integer.parseInt(values[7]),10, new SQResultListener(){
                            @Override
                            public void onSuccess(Bundle msgBundle) {
                                _activity.requestFocus();
                            }

                            @Override
                            public void onFailture(int flag, String msg) {
                            }
                        });

            }
        });
        return "";
    }

    public String loginOut() {
        _activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                SQwanCore.getInstance().changeAccount(_activity ,new SQResultListener(){
                    @Override
                    public void onSuccess(Bundle msgBundle) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("主动切换账号成功:");
                        sb.append("\n").append(" gid:").append(msgBundle.getString("gid"));
                        sb.append("\n").append(" pid:").append(msgBundle.getString("pid"));
                        System.out.println("#退出登录成功："+sb.toString());
                        _activity.callback(Cocos2dxActivity.LOGOUT, "");
                    }

                    @Override
                    public void onFailture(int errorCode, String errorMsg) {
                        System.out.println(errorMsg);
                        Toast.makeText(_activity, errorMsg, Toast.LENGTH_LONG).show();
                    }
                });
            }});
        // Returns the base class result straight away; the SDK result arrives later as a LOGOUT
        // callback.
        return super.loginOut();
    }

    public String sendData(final String[] values) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // values[0] is the action id and values[1] is the sub-command; payload fields
                // start at values[2].
                String callFunc = values[1];
                if(callFunc.equals("setPlayerInfo")){
                    userId = values[2];
                    nick = values[3];
                    level = values[4];
                    gold = values[5];
                    serverId = values[6];
                    serverName = values[7];
                    uniteName = values[8];
                    vipLevel = values[9];
                    userName = values[10];

                    // setPlayerInfo needs at least 11 elements. Creation time and level time are
                    // taken only when both are present at indices 11 and 12.
                    if(values.length > 12){
                        setTimeValue(values[11], values[12]);
                    }
                } else if (callFunc.equals("enterGameServer")) {
                    serverId = values[2];
                    userId = values[3];
                    nick = values[4];

                    // The submitted map mixes these three new fields with the cached values from
                    // earlier setPlayerInfo calls.
                    SQwanCore.getInstance().submitRoleInfo(getUploadInfo());
                } else if (callFunc.equals("createRole")) {
                    nick = values[2];

                    if(values.length > 3){
                        // Passing null leaves the level time unchanged.
                        setTimeValue(values[3],null);
                    }
                    SQwanCore.getInstance().creatRoleInfo(getUploadInfo());
                } else if (callFunc.equals("levelChange")) {
                    nick = values[2];
                    level = values[3];
                    vipLevel = values[4];

                    if(values.length > 5){
                        setTimeValue(null,values[5]);
                    }
                    SQwanCore.getInstance().upgradeRoleInfo(getUploadInfo());
                }
            }
        });
        
         return "";
    }

    /**
     * Converts millisecond strings to seconds; for example, "1700000000123" gives "1700000000",
     * and zero or a negative value gives "-1". A null or empty argument leaves its field
     * unchanged. Non-numeric text throws NumberFormatException.
     */
    private void setTimeValue(String cTime, String levelMTime){
        if(cTime != null && cTime.length() > 0){
            Long cTimeValue = Long.parseLong(cTime);
            if(cTimeValue <= 0){
                cTimeValue = -1L;
            } else {
                cTimeValue = cTimeValue / 1000;
            }
            roleCTime = ""+cTimeValue;
        }

        if(levelMTime != null && levelMTime.length() > 0){
            Long levelMTimeValue = Long.parseLong(levelMTime);
            if(levelMTimeValue <= 0){
                levelMTimeValue = -1L;
            } else {
                levelMTimeValue = levelMTimeValue / 1000;
            }
            roleLevelMTime = ""+levelMTimeValue;
        }
    }

    /**
     * 用于上传服务器信息，对服务器日志做分析和运营推广，可将角色信息和必要服务器信息进行上传
     * @return   返回Map，其KEY和VALUE值如下：
     * <br>1.serverId：角色所在服务器ID(必传)；
     * <br>2.serverName：服务器名称；
     * <br>3.roleId：用户角色ID(必传)；
     * <br>4.roleName：用户角色名称；
     * <br>5.roleLevel：用户角色等级；
     * <br>6.balance：用户元宝数
     * <br>7.partyName：工会名称
     * <br>8.vipLevel：角色所为VIP等级
     */
    private HashMap<String, String> getUploadInfo(){
        // Builds a new map on each call; any field not yet received from Lua is put in as null.
        HashMap<String, String> infoMap = new HashMap<String, String>();
        infoMap.put("serverId", serverId);
        infoMap.put("serverName", serverName);
        infoMap.put("roleId", userId);
        infoMap.put("roleName", nick);
        infoMap.put("roleLevel", level);
        infoMap.put("balance", gold);
        infoMap.put("partyName", uniteName);
        infoMap.put("vipLevel", vipLevel);

        infoMap.put("roleCTime", roleCTime);
        infoMap.put("roleLevelMTime", roleLevelMTime);

        return infoMap;
    }

    @Override
    public String pressBack(String[] values) {
        _activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // Confirming the SDK exit dialog finishes the activity and ends the process;
                // cancelling only shows a toast.
                SQwanCore.getInstance().showExitDailog(_activity, new SQResultListener() {
                    @Override
                    public void onSuccess(Bundle msgBundle) {
                        destroyGame();
                    }
                    @Override
                    public void onFailture(int errorCode, String errorMsg) {
                        Toast.makeText(_activity, "取消登出，继续游戏", Toast.LENGTH_LONG).show();
                    }
                });
            }});
        return "";
    }

    public String setRestartTime(String[] values) {
        // A missing or unparseable value leaves restartTime unchanged. The value is in
        // milliseconds, matching the background time that onResume measures.
        if (values.length > 1) {
            try {
                restartTime = Long.parseLong(values[1]);
            } catch (Exception e) {
            }
        }
        return super.setRestartTime(values);
    }

    private void destroyGame(){
        // finish runs first, and then System.exit ends the process without waiting for the
        // remaining lifecycle callbacks.
        _activity.finish();
        System.exit(0);
    }
}
