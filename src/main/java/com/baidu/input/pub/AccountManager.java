/*
 * Wraps the SAPI account SDK singleton: a static init configures and starts it, and instance
 * methods read the logged-in session. Each getter first checks isInit, which needs the public
 * static initStatus flag to be true and the singleton to exist. It then checks isLogin and returns
 * null (false for booleans) when either check fails or the SDK throws. getEncrptBduss adds
 * encryption on top of getBduss, so session reads and encryption go through the same guards.
 */
package com.baidu.input.pub;

import android.content.Context;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiConfiguration;
import com.baidu.sapi2.utils.enums.BindType;
import com.baidu.sapi2.utils.enums.Domain;
import com.baidu.sapi2.utils.enums.LoginShareStrategy;
import com.baidu.sapi2.utils.enums.Switch;

public class AccountManager {
    public static final String ACTION_RECEIVED_ACCOUNT = "com.baidu.intent.action.RECEIVED_ACCOUNT";
    /**
     * Asset URL of the stylesheet that is passed to the SDK as its skin.
     */
    private static final String CUSTOM_THEME_URL = "file:///android_asset/sapi_theme/style.css";

    public static final String SPAPI_TPL = "shwise";
    public static final String SPAPI_APPID = "YOUR_APP_ID";
    public static final String SPAPI_KEY = "YOUR_APP_KEY";

    /**
     * init does not assign this; until some other caller sets it to true, isInit fails and every
     * instance method returns null or false.
     */
    public static boolean initStatus = false;

    public static void init(Context context) {
        // Selects the online environment, implicit social binding, silent login sharing, all three
        // SMS-login switches off, the bundled skin, no cache sync on init and debug off, then
        // initialises the singleton with that configuration.
        SapiConfiguration.Builder sapiConfBuilder = new SapiConfiguration.Builder(context);
        SapiConfiguration configuration = sapiConfBuilder
                .setProductLineInfo(SPAPI_TPL, SPAPI_APPID, SPAPI_KEY)
                .setRuntimeEnvironment(Domain.DOMAIN_ONLINE)
                .setSocialBindType(BindType.IMPLICIT)
                .initialShareStrategy(LoginShareStrategy.SILENT)
                .smsLoginConfig(new SapiConfiguration.SmsLoginConfig(Switch.OFF,
                        Switch.OFF, Switch.OFF)).skin(CUSTOM_THEME_URL)
                .syncCacheOnInit(false).debug(false).build();
        SapiAccountManager.getInstance().init(configuration);
    }
    
    
    private boolean isInit(){
        if (!initStatus || SapiAccountManager.getInstance() == null) {
            return false;
        }else {
            return true;
        }
    }
    
    public String getBduss(){
        String result = null;
        if (isInit()) {
            if (isLogin()) {
                // Throwable is caught, so any SDK failure, Errors included, yields null instead of
                // propagating.
                try {
                    result = SapiAccountManager.getInstance().getSession("bduss");
                } catch (Throwable e) {
                    result = null;
                }
            }
        }
        return result;
    }
    
    /**
     * Returns bduss encrypted by PIAbsGlobal.chiperEncrypt's AESB64Encrypt with UTF-8. The result
     * is null when the user is not logged in, bduss is missing or no cipher is set. getBduss
     * repeats the isInit and isLogin checks.
     */
    public String getEncrptBduss(){
        String result = null;
        if (isInit()) {
            if (isLogin()) {
                String temp = getBduss();
                if (temp != null && PIAbsGlobal.chiperEncrypt != null) {
                    result = PIAbsGlobal.chiperEncrypt.AESB64Encrypt(temp,"UTF-8");
                }
            }
        }
        return result;
    }
    
    public String getPToken() {
        String result = null;
        if (isInit()) {
            if (isLogin()) {
                try {
                    result = SapiAccountManager.getInstance()
                            .getSession("ptoken");
                } catch (Throwable e) {
                    result = null;
                }
            }
        }
        return result;
    }

    public String getSToken() {
        String result = null;
        if (isInit()) {
            if (isLogin()) {
                try {
                    result = SapiAccountManager.getInstance()
                            .getSession("stoken");
                } catch (Throwable e) {
                    result = null;
                }
            }
        }
        return result;
    }

    public String getUid() {
        String result = null;
        if (isInit()) {
            if (isLogin()) {
                try {
                    result = SapiAccountManager.getInstance().getSession(
                            "uid");
                } catch (Throwable e) {
                    result = null;
                }
            }
        }
        return result;
    }

    public String getUsername() {
        String result = null;
        if (isInit()) {
            if (isLogin()) {
                try {
                    result = SapiAccountManager.getInstance().getSession(
                            "displayname");
                } catch (Throwable e) {
                    result = null;
                }
            }
        }
        return result;
    }
 
    
    /**
     * Reports the SDK's login state; false when not initialised or when the SDK call throws.
     */
    public boolean isLogin(){
        boolean result = false;
        if (isInit()) {
            try {
                result = SapiAccountManager.getInstance().isLogin();
            } catch (Throwable e) {
                result = false;
            }
        }
        return result;
    }
    
    /**
     * True only when logout() returned without throwing; false when not initialised or on any
     * Throwable.
     */
    public boolean logout(){
        boolean result = false;
        if (isInit()) {
            try {
                SapiAccountManager.getInstance().logout();
                result = true;
            } catch (Throwable e) {
                result = false;
            }
        }
        return result;
    }
    

}
