// Stand-in for the TwAPI SDK's callback interface.
package com.eltator.game.sdk;

import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.net.model.ExtensionBean;

public interface TwSDKCallBack {
    void onInitResult(int code);

    void onLoginResult(TwUser twUser);

    void onLogoutResult(int code);

    void onExtension(ExtensionBean extension);

    void onPayResult(int code);

    void onExitResult(boolean nonOperative);

    void onDeleteAccountResult(boolean isSucc);
}
