// Stand-in for the TwAPI SDK (sign-in, billing and reporting services, not rebuilt here): local
// guests, payments and reports logged, every payment unpaid. It answers later on the main thread.
package com.eltator.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.TwSDKCallBack;
import com.eltator.game.sdk.verify.TwUser;

import java.util.UUID;

public class TwAPI {
    private static final String TAG = "TwAPI";
    private static final int CODE_SUCCESS = 1;
    private static final int PAY_FAIL = 11;
    private static TwAPI instance;
    private int screenOrientation;
    private Activity activity;
    private TwSDKCallBack callBack;
    private int lastUserID;
    private String agreement;

    public static TwAPI getInstance() {
        if (instance == null) {
            instance = new TwAPI();
        }
        return instance;
    }

    private void answer(Runnable result) {
        new Handler(Looper.getMainLooper()).post(result);
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public void initSDK(Activity activity, Bundle savedInstanceState, TwSDKCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
        activity.setRequestedOrientation(screenOrientation);
        answer(new Runnable() {
            public void run() {
                TwAPI.this.callBack.onInitResult(CODE_SUCCESS);
            }
        });
    }

    /** Signs in a new local guest. */
    public void login(Activity activity) {
        final TwUser user = new TwUser(++lastUserID, UUID.randomUUID().toString());
        Log.i(TAG, "login " + user.getUserID());
        answer(new Runnable() {
            public void run() {
                callBack.onLoginResult(user);
            }
        });
    }

    public void logout(Activity activity) {
        Log.i(TAG, "logout");
        answer(new Runnable() {
            public void run() {
                callBack.onLogoutResult(CODE_SUCCESS);
            }
        });
    }

    /** Deletes the account; the SDK then asks for a new login. */
    public void deleteAccount(Activity activity) {
        Log.i(TAG, "deleteAccount");
        answer(new Runnable() {
            public void run() {
                callBack.onDeleteAccountResult(true);
            }
        });
        login(activity);
    }

    public void getAgreement() {
        agreement = "用户协议";
    }

    public void showAgreementDialog() {
        Log.i(TAG, "showAgreementDialog");
        new AlertDialog.Builder(activity).setMessage(agreement)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public void payV2(Activity activity, TWPayParams params) {
        Log.i(TAG, "payV2 " + params);
        answer(new Runnable() {
            public void run() {
                callBack.onPayResult(PAY_FAIL);
            }
        });
    }

    public void submitExtendData(Activity activity, TWUserExtraData data) {
        Log.i(TAG, "submitExtendData " + data);
    }

    public void exit(Activity activity) {
        answer(new Runnable() {
            public void run() {
                callBack.onExitResult(true);
            }
        });
    }
}
