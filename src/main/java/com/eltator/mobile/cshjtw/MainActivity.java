/*
 * Connects an embedded game runtime with a login and payment SDK for a portrait-mode mobile game.
 * SDK setup starts from the initEltaTor hook. Its init callback requests login and loads the game
 * URL, and later login, logout, payment and exit results arrive through that same callback object.
 * The game sends JSON strings shaped as {cmd, body} on the jsToNative interface, and native code
 * answers on nativeToJs with a cmd and a body that is usually a serialised JSON string. Fields
 * shared between both sides hold the last login (userID, userToke), whether the game has finished
 * loading, a pending shutdown, and the relogin delay.
 */
package com.eltator.mobile.cshjtw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sh.HttpManage;
import cn.sh.NotchScreenUtil;
import cn.sh.Utils;
import cn.sh.killSelfService;

import com.game.zhangwan.cshj.R;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.TwSDKCallBack;
import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.TwAPI;
import com.eltator.gamesdk.net.model.ExtensionBean;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    public ImageView iv_bar;
    public TextView txt_tip;
    public EditText txt_name;
    public TextView txt_version;
    public Button login_button;
    /**
     * Delay in milliseconds between a logout result and the automatic new login prompt. The game
     * can replace it through setRestartTime; for example {"time":2000} makes the prompt appear two
     * seconds after logout.
     */
    private int reStartTime = 500;
    /**
     * Token from the most recent login, sent to the game together with userID in every login_name
     * message.
     */
    private String userToke;
    /**
     * Static reference set in onCreate and used for the exit dialog, the utility calls and
     * starting the restart service.
     */
    public static Context context;
    /**
     * Kept so that SDK initialisation, which runs after onCreate, receives the same bundle.
     */
    private Bundle savedInstanceState;
    /**
     * 0 means no logged-in user. Logout resets it to 0, and loading_completed sends no login data
     * while it is 0.
     */
    private int  userID=   0;
    private String  useName;
    /**
     * Set when the player quits after the game has loaded. submitExtendData then ends the process
     * once a report with dataType 5 arrives.
     */
    private Boolean CloseGame = false;
    /**
     * Becomes true on loading_completed. From then on, quitting asks the game to close instead of
     * killing the process at once.
     */
    private Boolean initCompleted = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            setContentView(R.layout.activity_main);
            super.onCreate(savedInstanceState);
            this.savedInstanceState = savedInstanceState;
            context = MainActivity.this;
    }

    /**
     * Fixes the screen to portrait before SDK init. Every later SDK event is handled by the
     * anonymous callback passed here.
     */
    private void initEltaTorSDK() {
//        设置横屏或竖屏显示
        TwAPI.getInstance().setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
//        初始化SDK
        TwAPI.getInstance().initSDK(this, savedInstanceState, new TwSDKCallBack() {
            // The result code is not inspected, so login, the agreement fetch and loading the game
            // URL follow for any value.
            @Override
            public void onInitResult(int code) {
                // 初始化后调用登录功能
                TwAPI.getInstance().login(activity);
                TwAPI.getInstance().getAgreement();
                getGameUrl();
            }

            @Override
            public void onLoginResult(TwUser twUser) {
                // The identity is stored before branching so that both paths, and a later
                // loading_completed, see the new user.
                userID = twUser.getUserID();
                userToke = twUser.getToken();
                // After a logout or account deletion the game is already running, so the new
                // identity is pushed to it as login_name instead of entering the game again. The
                // flag is cleared so that the next ordinary login takes the enterGame path.
                if(isLogout){
                    isLogout = false;
                    JSONObject message = new JSONObject();
                    JSONObject body = new JSONObject();
                    try {
                        body.put("userID",String.valueOf(userID));
                        Log.i("userID",String.valueOf(userID));
                        body.put("userToke",userToke);
                        message.put("cmd", "login_name");
                        // The body is placed as a string, not as a nested object, so the game has
                        // to parse it a second time.
                        message.put("body", body.toString());
                        nativeAndroid.callExternalInterface("nativeToJs", message.toString());
                    } catch (JSONException e) {
                        Log.i(TAG, " onState message failed to analyze");
                    }
                }else {
                    enterGame();
                }
            }

            @Override
            public void onLogoutResult(final int code) {
                Log.i("eltator", "logout success");
                // Clearing userID stops a later loading_completed from sending the old user to the
                // game.
                userID = 0;
                isLogout = true;
                enterGame();
                Log.i(TAG, String.valueOf(reStartTime));
                // The Handler is bound to the looper of the thread running this callback. After
                // reStartTime ms it reopens login with isLogout set, so the resulting login is
                // delivered as login_name.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        isLogout = true;
                        TwAPI.getInstance().login(activity);
                    }
                }, reStartTime);
            }

            @Override
            public void onExtension(ExtensionBean extension) {

            }

            @Override
            public void onPayResult(int code) {
                // Only codes 10 (success), 11 (failure) and 33 (cancel) are logged. Any other code
                // is ignored, and none of them is reported to the game.
                switch (code) {
                    case 10:
                        Log.i("eltator", "pay success");
                        break;
                    case 11:
                        Log.i("eltator", "pay fail");
                        break;
                    case 33:
                        Log.i("eltator", "pay cancel");
                        break;
                }


            }

            @Override
            public void onExitResult(boolean nonOperative) {
                // The positive button's listener is empty, so choosing to keep playing only closes
                // the dialog.
                final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setMessage("确认退出游戏");
                dialog.setCancelable(true);
                dialog.setPositiveButton("继续游戏",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                dialog.setNeutralButton("退出游戏",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Before loading_completed the game cannot handle closeGame, so
                                // the activity finishes and the process ends immediately. After
                                // it, the game is asked to close and the process waits for its
                                // dataType 5 report.
                                if(!initCompleted){
                                    activity.finish();
                                    // 退出
                                    System.exit(0);
                                }else{
                                    try {
                                        JSONObject message = new JSONObject();
                                        message.put("cmd", "closeGame");
                                        nativeAndroid.callExternalInterface("nativeToJs", message.toString());
                                        // Set only after the message was sent without an
                                        // exception. Otherwise the error is swallowed and the game
                                        // keeps running.
                                        CloseGame = true;
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });
                dialog.show();

            }

            @Override
            public void onDeleteAccountResult(boolean isSucc) {

            }

        });
    }


    //支付接口
    private void pay(JSONObject body,String extension) throws JSONException {
        Log.i("submitExtendData",String.valueOf(body));
        // Every field read here but "uid" is required. A missing one throws, is only logged, and no
        // payment is started. Without "uid" the logged-in user pays.
        try {
//构造一个支付参数类
            String userId = body.optString("uid", null);
            // Example: with no "uid" in the body and userID 12345, the payment is made as user
            // "12345".
            if (userId == null) {
                userId = String.valueOf(this.userID);
            }

            // The extension passed in is the order "id" returned by the order request in the
            // nativePay handler.
            TWPayParams params = new TWPayParams();
//用户ID
            params.setUserId(userId);
//购买数量
            params.setBuyNum(body.getInt("buyNum"));
//游戏币数量
            params.setCoinNum(body.getInt("coinNum"));
//游戏自定义数据
            params.setExtension(extension);
//商品总价格
            params.setPrice(body.getInt("price"));
//商品id
            params.setProductId(body.getString("productId"));
//商品名称
            params.setProductName(body.getString("productName"));
//商品描述
            params.setProductDesc(body.getString("productDesc"));
//游戏角色id
            params.setRoleId(body.getString("roleId"));
//游戏角色等级
            params.setRoleLevel(body.getInt("roleLevel"));
//游戏角色名称
            params.setRoleName(body.getString("roleName"));
//服务器id
            params.setServerId(body.getString("serverId"));
//服务器名称
            params.setServerName(body.getString("serverName"));
//VIP等级
            params.setVip(body.getString("Vip"));
//调用支付接口
            TwAPI.getInstance().payV2(activity, params);
        } catch (JSONException e) {
            // The exception is caught here, so the throws clause never reaches callers for these
            // reads.
            Log.i(TAG, e.toString());
        }
    }

    //角色上报接口
    private void submitExtendData(JSONObject body) throws JSONException {

        // Every key except eventType and additionalParameters is required. The first missing or
        // mistyped one throws before submitExtendData is called, so nothing is reported.
        try {
//角色数据类
            TWUserExtraData data = new TWUserExtraData();
//设置提交角色数据类型
            data.setDataType(body.getInt("dataType"));
//游戏中事件的类型
            String eventType = body.optString("eventType", null);
//游戏中事件的其他相关描述信息
            String additionalParameters = body.optString("additionalParameters", null);
            // Both are optional: a missing one is left unset.
            if (eventType != null) data.setEventType(eventType);
            if (additionalParameters != null)
                data.setAdditionalParameters(additionalParameters);
//游戏用户ID
            data.setUserID(userID);
//游戏区服ID
            data.setServerID(body.getString("serverID"));
//游戏区服名称
            data.setServerName(body.getString("serverName"));
//设置游戏角色名称
            data.setRoleName(body.getString("roleName"));
//设置角色等级
            data.setRoleLevel(body.getString("roleLevel"));
//设置游戏角色ID
            data.setRoleID(body.getString("roleID"));
//设置游戏币的余额
            data.setMoneyNum(body.getString("moneyNum"));
//角色创建的时间
            data.setRoleCreateTime(body.getInt("roleCreateTime"));
//设置公会ID
            data.setGuildId(body.getString("guildId"));

//设置公会名称
            data.setGuildName(body.getString("guildName"));

//设置公会等级
            data.setGuildLevel(body.getString("guildLevel"));

//设置公会会长名称
            data.setGuildLeader(body.getString("guildLeader"));

//设置角色战斗力
            data.setPower(body.getInt("power"));

//设置职业ID
            data.setProfessionid(body.getInt("professionid"));

//设置职业名称
            data.setProfession(body.getString("profession"));

//设置角色性别
            data.setRoleGender(body.getInt("roleGender"));

//设置职业类型ID
            data.setProfessionroleid(body.getInt("professionroleid"));

//设置职业类型名称
            data.setProfessionrolename(body.getString("professionrolename"));

//设置VIP等级
            data.setVip(body.getInt("Vip"));

//设置角色等级描述
            data.setRoleGradeDesc(body.getString("roleGradeDesc"));

//设置等级变化时间
            data.setRoleGradeUTime(body.getInt("roleGradeUTime"));

//角色游戏余额
            data.setBalance(body.getString("balance"));

//角色累计充值金额
            data.setTotalPayAmount(body.getString("totalPayAmount"));

//角色累计在线时长
            data.setTotalOnlineTime(body.getInt("totalOnlineTime"));

            // The report is submitted first, so the final role data is sent before a requested
            // shutdown ends the process.
            TwAPI.getInstance().submitExtendData(activity, data);
            // dataType is read again here. Example: after the player quits a loaded game, its
            // closeGame handling sends a full report with dataType 5, which reaches this exit. Any
            // other dataType, or a report with no pending CloseGame, only submits.
            if ((body.getInt("dataType") == 5) && CloseGame){
                CloseGame = false;
                activity.finish();
                // 退出
                System.exit(0);
            }

        } catch (JSONException e) {
            // A failed read is only logged, so a pending shutdown stays pending until a complete
            // dataType 5 report arrives.
            Log.i(TAG, e.toString());
        }
    }

    @Override
    protected void initialize() {
        // Nothing is added to the base initialisation. The reStartGame command calls this again to
        // reload the game.
        super.initialize();
    }

    @Override
    protected void initEltaTor() {
        // Starting point of SDK setup. Every SDK event handled in this class follows from this
        // call.
        initEltaTorSDK();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key starts the SDK exit flow, which reports back through onExitResult and the
        // quit dialog. False is returned for every key, including back, so the event is not
        // consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TwAPI.getInstance().exit(this);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs before the SDK exit flow is requested.
        super.onBackPressed();
        TwAPI.getInstance().exit(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void getGameUrl(){
        // Runs after SDK init completes. Any URL logic comes from the base class.
        super.getGameUrl();
    }

    @Override
    protected void checkUIMsg(Message msg) {
    }


    @Override
    protected void setExternalInterfaces() {
        super.setExternalInterfaces();
        // Single entry point for commands from the game. Each case reads only the body keys it
        // needs, and any cmd not listed falls through the switch with no effect.
        this.nativeAndroid.setExternalInterface("jsToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    JSONObject obj = new JSONObject(message);
                    // A message that is not JSON or has no "cmd" throws and is only logged in the
                    // catch below.
                    String cmd = obj.getString("cmd");
                    JSONObject resObj = new JSONObject();
                    JSONObject body = new JSONObject();
                    JSONObject data;
                    String purl;
                    Log.i("setExternalInterfaces",obj.toString());
                    switch (cmd) {
                        case "nativePay":
                            final JSONObject payBody = obj.getJSONObject("body");
                            // First fetches an order from the URL given by the game, then pays
                            // with the returned "id". A failed request is logged as a failed payment.
                            HttpManage.sendRequest(payBody.getString("url"), activity, new HttpManage.HttpCallbackListener() {
                                @Override
                                public void onFinish(String response) {
                                    try {
                                        JSONObject obj = new JSONObject(response);
                                        // The order response must contain "id". A response without
                                        // it is logged and no payment starts.
                                        pay(payBody,obj.getString("id"));

                                    } catch (JSONException e) {
                                        Log.i(TAG, " onState message failed to analyze");
                                    }
                                }
                                @Override
                                public void onError(Exception e) {
                                    Log.i("eltator", "pay fail", e);
                                }
                            });
                            break;
                        case "logout":
                            // 切换账号
                            TwAPI.getInstance().logout(activity);
                            break;
                        case "delete":
                            // 账号销毁
                            TwAPI.getInstance().deleteAccount(MainActivity.this);
                            // Setting isLogout here routes the next login result to login_name
                            // instead of a second enterGame.
                            isLogout = true;
                            enterGame();
                            break;
                        case "showAgreement":
                            TwAPI.getInstance().showAgreementDialog();
                            break;
                        case "closeGame":
                            // 退出游戏
                            activity.finish();
                            // Unlike the quit dialog, this path ends the process at once without
                            // waiting for a final role report.
                            System.exit(0);
                            break;
                        case "copy":
                            data = obj.getJSONObject("body");
                            // The body must contain "copyString". Without it the whole command is
                            // dropped by the outer catch.
                            Utils.copyStr(data.getString("copyString"), MainActivity.context);
                            break;
                        case "loading_completed":
                            // The game has loaded, so it can answer closeGame from now on.
                            initCompleted = true;
                            // The return leaves the callback without a reply when no user has
                            // logged in yet. In that case the login result reaches onLoginResult
                            // instead.
                            if (userID == 0){
                                return;
                            }
                            data = new JSONObject();
                            data.put("userID",String.valueOf(userID));
                            Log.i("userID",String.valueOf(userID));
                            data.put("userToke",userToke);
                            resObj.put("cmd", "login_name");
                            resObj.put("body", data.toString());
                            nativeAndroid.callExternalInterface("nativeToJs", resObj.toString());
                            break;
                        case "getNotchScreen":
                            // The reply body is a raw boolean, unlike the other replies, whose
                            // body is a JSON string.
                            boolean notchScreen = NotchScreenUtil.checkNotchScreen(context);
                            resObj.put("cmd", "isNotchScreen");
                            resObj.put("body", notchScreen);
                            nativeAndroid.callExternalInterface("nativeToJs", resObj.toString());
                            break;
                        case "getPowerInfo":
                            String netName = Utils.getNetWorkName(context);
                            data = new JSONObject();
                            // The reply includes the power reading, the network name and
                            // Utils.netLevel, which is read as a static field.
                            data.put("power",Utils.getPowerInfo(MainActivity.context,activity));
                            data.put("netName",netName);
                            data.put("netLevel",Utils.netLevel);
                            resObj.put("cmd", "setPowerInfo");
                            resObj.put("body", data.toString());
                            nativeAndroid.callExternalInterface("nativeToJs", resObj.toString());
                            break;
                        case "submitExtendData":
                            data = obj.getJSONObject("body");
                            // The nested body object is passed unchanged. Its required keys are
                            // enforced inside submitExtendData.
                            submitExtendData(data);
                            break;
                        case "openUrl":
                            data = obj.getJSONObject("body");
                            purl = data.getString("url");
                            // Any URL string is accepted. The chooser lets the player pick which
                            // app opens it.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(purl));
                            startActivity(Intent.createChooser(intent,
                                    "Br  owse with"));
                            break;
                        case "reStartGame":
                            // The running game is exited first, and then the base initialisation
                            // loads it again inside the same activity.
                            nativeAndroid.exitGame();
                            initialize();
                            break;
                        case "reStartApp":
//                            1.首先创建一个死亡代理Intent，并将需要死亡服务的应用程序的包名传递到Intent中
                            Intent kill = new Intent(context,killSelfService.class);
                            kill.putExtra("PackageName", MainActivity.context.getPackageName());
//                            2.启动Service
                            context.startService(kill);
//                            结束本进程
                            android.os.Process.killProcess(android.os.Process.myPid());
                            break;
                        case "setRestartTime":
                            data = obj.getJSONObject("body");
                            // The value is in milliseconds and applies to the next logout. A body
                            // without "time" leaves the previous delay unchanged.
                            reStartTime = data.getInt("time");
                            break;
                    }
                } catch (JSONException e) {
                    // Every JSON failure in any command ends here, and no error is sent back to
                    // the game.
                    Log.i(TAG, " onState message failed to analyze");
                }

            }
        });
    }

    /**
     * 登录按钮
     *
     * @param v
     */
    public void onClickLogin(View v) {
        // Manual retry of the SDK login. The result goes through onLoginResult in the same way as
        // the automatic login.
        TwAPI.getInstance().login(activity);
    }


}
