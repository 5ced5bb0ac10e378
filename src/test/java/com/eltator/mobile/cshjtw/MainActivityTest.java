/*
 * Robolectric tests of MainActivity. Each test sends the game's JSON commands through
 * nativeAndroid.sendFromGame and checks what the app did by the log lines written: messages to the
 * game under "nativeToJs", SDK calls under "TwAPI", runtime calls under "EgretNativeAndroid".
 * Posted work runs only when idle or idleFor drains the main looper, so a test can order SDK
 * answers and delayed restarts against its own messages. System.exit throws instead of ending the
 * JVM, and send and click swallow that throw, so an exit ends only the command in flight.
 */
package com.eltator.mobile.cshjtw;

import static android.app.AlertDialog.BUTTON_NEUTRAL;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;
import android.os.Process;
import android.view.KeyEvent;

import com.game.zhangwan.cshj.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.sh.killSelfService;

/** The jobs of shared/JOBS.md, played from the game's side through the runtime stand-in. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("removal")
public class MainActivityTest {
    /**
     * Space-separated names for body(): each becomes a field set to 1, so the payment's buyNum and
     * coinNum, for example, both read 1 in the SDK log.
     */
    private static final String PAY_FIELDS = "buyNum coinNum price productId productName productDesc roleId roleLevel roleName serverId serverName Vip";
    /**
     * dataType is among these and so reports as 1; tests set it to 5 for the exit report.
     */
    private static final String ROLE_FIELDS = "dataType additionalParameters serverID serverName roleName roleLevel roleID moneyNum roleCreateTime guildId guildName guildLevel guildLeader power professionid profession roleGender professionroleid professionrolename Vip roleGradeDesc roleGradeUTime balance totalPayAmount totalOnlineTime";
    /**
     * Static so the anonymous security manager can set it; launch resets it because it outlives
     * each test.
     */
    private static boolean exited;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Created: the SDK's answers wait in the main looper. System.exit is recorded and stopped. */
    @Before
    public void launch() {
        exited = false;
        // checkPermission is left empty so every other check passes, including setting the manager
        // back to null; only checkExit intervenes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exited = true;
                // The exception unwinds out of the app's handler up to send or click, which catch
                // it.
                throw new SecurityException("exit");
            }
        });
        // The lifecycle stops at create, so the tests that need the game loaded resume the
        // activity themselves.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
    }

    @After
    public void allowExit() {
        // Lets later test classes in the same JVM exit normally.
        System.setSecurityManager(null);
    }

    private static void idle() {
        // Runs every task that is due now, but not delayed ones.
        shadowOf(getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // Advances the looper clock, running delayed tasks such as the re-login delay as their
        // time comes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A message from the game; ' stands for ". */
    private void send(String message) {
        // Draining first means the message arrives after the launch-time SDK answers.
        idle();
        try {
            activity.nativeAndroid.sendFromGame("jsToNative", message.replace('\'', '"'));
            // Runs whatever the command posted.
            idle();
        } catch (SecurityException exit) {
        }
    }

    private static void click(int button) {
        try {
            // Always the most recent dialog, so a test must click before another dialog opens.
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            idle();
        } catch (SecurityException exit) {
        }
    }

    /** A body with each of the fields set to 1; put(key, null) removes one. */
    private static JSONObject body(String fields) throws JSONException {
        JSONObject body = new JSONObject();
        for (String name : fields.split(" ")) {
            body.put(name, 1);
        }
        return body;
    }

    private static String command(String cmd, JSONObject body) throws JSONException {
        return new JSONObject().put("cmd", cmd).put("body", body).toString();
    }

    private static List<String> logs(String tag, String prefix) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // A prefix match, so logs(tag, "") returns every line of the tag.
            if (item.msg.startsWith(prefix)) {
                found.add(item.msg);
            }
        }
        return found;
    }

    /** The bodies of what was sent to the game with that cmd. */
    private static List<Object> replies(String cmd) throws JSONException {
        List<Object> found = new ArrayList<>();
        // Relies on cmd being the first key of the logged JSON, as in {"cmd":"login_name",...
        for (String message : logs("nativeToJs", "{\"cmd\":\"" + cmd + "\"")) {
            // opt gives the body as it was sent: a JSON string for login_name, a Boolean for
            // isNotchScreen, or null when there is none.
            found.add(new JSONObject(message).opt("body"));
        }
        return found;
    }

    private static JSONObject loginName() throws JSONException {
        // Reads the first login_name only. Its body is itself JSON text, hence the second parse.
        // Throws IndexOutOfBoundsException when none was sent.
        return new JSONObject((String) replies("login_name").get(0));
    }

    /** The id of the SDK's last signed-in user. */
    private static String lastUser() {
        List<String> logins = logs("TwAPI", "login ");
        // The latest "login N" line gives N; for example, "login 2" gives "2".
        return logins.get(logins.size() - 1).substring("login ".length());
    }

    private static void awaitPayResult() throws InterruptedException {
        // The order request runs on HttpManage's own thread. This loop therefore polls up to 100
        // times 50 ms, about 5 s, and idles between tries so the posted callback and the SDK's
        // answer get to run. It stops at the first line under "eltator".
        for (int i = 0; i < 100 && logs("eltator", "").isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void launchShowsLoginThenLoadsTheGameOnLogin() {
        // After create alone the login layout is up and portrait has been requested.
        assertNotNull(activity.findViewById(R.id.login_button));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Running the lifecycle on drains the queued SDK answers, so the launch login completes
        // and the game loads with game_url.
        controller.start().resume().visible();
        assertEquals(1, logs("TwAPI", "login").size());
        assertEquals("initialize " + activity.getString(R.string.game_url), logs("EgretNativeAndroid", "").get(0));
        assertTrue(activity.nativeAndroid.getRootFrameLayout().isShown());
        // setContentView has replaced the login layout.
        assertNull(activity.findViewById(R.id.login_button));
    }

    @Test
    public void loginButtonOpensLoginAgain() {
        // The button's login comes on top of the launch one, and each leads to a load of the game.
        activity.findViewById(R.id.login_button).performClick();
        idle();
        assertEquals(2, logs("TwAPI", "login").size());
        assertEquals(2, logs("EgretNativeAndroid", "initialize").size());
    }

    @Test
    public void loadingCompletedSendsTheCredentials() throws JSONException {
        send("{'cmd':'loading_completed'}");
        // The credentials go out in login_name only when the game reports loading_completed.
        assertEquals(lastUser(), loginName().getString("userID"));
        assertFalse(loginName().getString("userToke").isEmpty());
    }

    @Test
    public void logoutReloadsAndSendsTheNextUser() throws JSONException {
        idle();
        String first = lastUser();
        // After a logout the game reloads at once but gets no login_name until the delayed
        // re-login. That re-login has come within 500 ms and signs in a different user.
        send("{'cmd':'logout'}");
        send("{'cmd':'loading_completed'}");
        assertTrue(replies("login_name").isEmpty());
        assertEquals(2, logs("EgretNativeAndroid", "initialize").size());
        idleFor(500);
        assertNotEquals(first, lastUser());
        assertEquals(lastUser(), loginName().getString("userID"));
    }

    @Test
    public void restartTimeDelaysTheNextLoginAndKeepsItOnBadValues() throws JSONException {
        // 2000 ms is taken; a non-number and a missing time leave it as it was.
        send("{'cmd':'setRestartTime','body':{'time':2000}}");
        send("{'cmd':'setRestartTime','body':{'time':'soon'}}");
        send("{'cmd':'setRestartTime','body':{}}");
        send("{'cmd':'logout'}");
        // At 1999 ms there is still only the launch login; the 1 ms that follows reaches 2000, and
        // the re-login's credentials go out.
        idleFor(1999);
        assertEquals(1, logs("TwAPI", "login").size());
        idleFor(1);
        assertEquals(1, replies("login_name").size());
    }

    @Test
    public void deleteReloadsAndSendsTheNextUser() throws JSONException {
        idle();
        String first = lastUser();
        // The SDK signs a new user in straight after deleting, and the game reloads for that user
        // without any idleFor.
        send("{'cmd':'delete'}");
        assertEquals(1, logs("TwAPI", "deleteAccount").size());
        assertEquals(2, logs("EgretNativeAndroid", "initialize").size());
        assertNotEquals(first, lastUser());
        assertEquals(lastUser(), loginName().getString("userID"));
    }

    @Test
    public void payFetchesTheOrderAndPaysForTheLoggedInUser() throws Exception {
        // Port 0 lets the system pick a free loopback port; the handler answers every request with
        // the order id order-7.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/order", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A length of 0 means a chunked body of any length.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write("{\"id\":\"order-7\"}".getBytes("UTF-8"));
                exchange.close();
            }
        });
        server.start();
        // The url tells the app where to fetch the order.
        JSONObject body = body(PAY_FIELDS).put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/order");
        try {
            send(command("nativePay", body));
            awaitPayResult();
        } finally {
            // Stopped in finally so the port is freed even when the wait throws.
            server.stop(0);
        }
        String paid = logs("TwAPI", "payV2").get(0);
        // The order id reaches the SDK call as extension, paid for by the signed-in user.
        assertTrue(paid, paid.startsWith("payV2 {userId=" + lastUser() + ", buyNum=1, coinNum=1, extension=order-7,"));
        // The TwAPI used here answers every payment with code 11, which the app logs as "pay
        // fail".
        assertEquals("pay fail", logs("eltator", "").get(0));
    }

    @Test
    public void payStartsNothingWhenTheOrderRequestFails() throws Exception {
        // The test expects no listener on loopback port 1, so the request fails and the listener's
        // onError path is taken.
        send(command("nativePay", body(PAY_FIELDS).put("url", "http://127.0.0.1:1/order")));
        awaitPayResult();
        assertTrue(logs("submitExtendData", "").isEmpty());
    }

    @Test
    public void roleReportGoesToTheSdkWithoutOptionalFields() throws JSONException {
        // Without additionalParameters the report still goes out, with dataType first and userID
        // set to the signed-in user.
        send(command("submitExtendData", body(ROLE_FIELDS).put("additionalParameters", null)));
        String report = logs("TwAPI", "submitExtendData").get(0);
        assertTrue(report, report.startsWith("submitExtendData {dataType=1, userID=" + lastUser() + ", serverID=1,"));
        // dataType 5 with no exit pending reaches the SDK but ends nothing.
        send(command("submitExtendData", body(ROLE_FIELDS).put("dataType", 5)));
        assertFalse(exited);
        // Without serverID no report is made, so only the first two are counted.
        send(command("submitExtendData", body(ROLE_FIELDS).put("serverID", null)));
        assertEquals(2, logs("TwAPI", "submitExtendData").size());
    }

    @Test
    public void exitBeforeTheGameHasLoadedEndsAtOnce() {
        // Back opens the exit dialog; its positive button dismisses it and keeps the app running.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        click(BUTTON_POSITIVE);
        assertFalse(exited || activity.isFinishing());
        // Before the game has loaded, the neutral button exits straight away.
        activity.onBackPressed();
        idle();
        click(BUTTON_NEUTRAL);
        assertTrue(exited);
    }

    @Test
    public void exitAfterTheGameHasLoadedWaitsForItsFinalReport() throws JSONException {
        send("{'cmd':'loading_completed'}");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        // Once the game has loaded, exiting first sends closeGame to the game and waits; the
        // game's dataType 5 report then exits and finishes the activity.
        click(BUTTON_NEUTRAL);
        assertFalse(exited);
        assertEquals(1, replies("closeGame").size());
        send(command("submitExtendData", body(ROLE_FIELDS).put("dataType", 5)));
        assertTrue(exited && activity.isFinishing());
    }

    @Test
    public void closeGameEndsTheApp() {
        // closeGame from the game ends the app at once.
        send("{'cmd':'closeGame'}");
        assertTrue(exited && activity.isFinishing());
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() {
        // Non-ASCII text survives the trip through the JSON message.
        send("{'cmd':'copy','body':{'copyString':'邀请码 42'}}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void notchScreenRepliesWhetherThereIsACutout() throws JSONException {
        send("{'cmd':'getNotchScreen'}");
        // The test device has no cutout, so the reply body is Boolean false.
        assertEquals(Boolean.FALSE, replies("isNotchScreen").get(0));
    }

    @Test
    public void powerInfoRepliesBatteryAndNetwork() throws JSONException {
        // Level 50 of scale 200 gives 5000 / 200 = 25 percent. The test device is on mobile data,
        // so netLevel stays 0. The reply keys come in the order power, netName, netLevel.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 200));
        send("{'cmd':'getPowerInfo'}");
        assertEquals("{\"power\":25,\"netName\":\"MOBILE\",\"netLevel\":0}", replies("setPowerInfo").get(0));
    }

    @Test
    public void openUrlStartsAChooserToViewIt() {
        // The URL is wrapped in an ACTION_VIEW intent inside a chooser, so the user picks the app
        // that opens it.
        send("{'cmd':'openUrl','body':{'url':'https://example.com/news'}}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
    }

    @Test
    public void showAgreementShowsTheSdkDialog() {
        send("{'cmd':'showAgreement'}");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void restartGameStartsANewRuntimeAndLoadsTheGameAgain() {
        // Resumed first so the first runtime has loaded the game; restarting exits that runtime
        // and loads again on a new instance.
        controller.start().resume().visible();
        Object previous = activity.nativeAndroid;
        send("{'cmd':'reStartGame'}");
        assertEquals(1, logs("EgretNativeAndroid", "exitGame").size());
        assertNotSame(previous, activity.nativeAndroid);
        assertEquals(2, logs("EgretNativeAndroid", "initialize").size());
        assertTrue(activity.nativeAndroid.getRootFrameLayout().isShown());
    }

    @Test
    public void restartAppKillsTheProcessAndTheServiceRelaunchesIt() {
        // The app kills its own process, which Robolectric records instead of performing, and
        // starts killSelfService naming this package.
        send("{'cmd':'reStartApp'}");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent kill = shadowOf(activity).getNextStartedService();
        assertEquals(activity.getPackageName(), kill.getStringExtra("PackageName"));
        // Robolectric does not run a started service by itself, so the test builds it from the
        // same intent; 2000 ms matches its STOP_DELAY_TIME.
        Robolectric.buildService(killSelfService.class, kill).create().startCommand(0, 1);
        idleFor(2000);
        // The service starts the activity from its own context, so the start is recorded on the
        // application.
        Intent launch = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void badInputIsOnlyLogged() {
        // Malformed JSON, an unknown command and a copy without a body are each dropped: nothing
        // goes to the game and nothing ends.
        send("not json");
        send("{'cmd':'unknown'}");
        send("{'cmd':'copy'}");
        assertTrue(logs("nativeToJs", "").isEmpty());
        assertFalse(exited || activity.isFinishing());
    }
}
