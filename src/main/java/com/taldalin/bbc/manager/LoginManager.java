/*
 * Keeps the login session as one shared instance. setToken and saveUserData write the token,
 * expiry, account and a JSON copy of the user data into the private "user" preferences file, and
 * cache them in fields. Login state comes from the token read back through PrefsUtil, and
 * checkLogin uses that test to decide whether to open LoginActivity. Stored user data is parsed on
 * the first read and then served from the cache.
 */
package com.taldalin.bbc.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.taldalin.bbc.App;
import com.taldalin.bbc.activity.LoginActivity;
import com.taldalin.bbc.data.UserInfoData;
import com.taldalin.bbc.utils.PrefsUtil;

public class LoginManager {
    private static volatile LoginManager mInstance;


    /**
     * Whichever getInstance overload runs first fixes the context. This one uses App.appContext,
     * so that must already be set before the first call.
     */
    public static LoginManager getInstance() {
        if (mInstance == null) {
            mInstance = new LoginManager(App.appContext);
        }
        return mInstance;
    }

    public static LoginManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LoginManager(context.getApplicationContext());
        }
        return mInstance;
    }

    public static final String TAG = "LoginManager";
    public static final String SP_USER = "USER";
    public static final String SP_TOKEN = "token";
    public static final String SP_EXPIRE = "expire_time";
    public static final String SP_ACCOUNT = "account";
    public static final String SP_USER_DATA = "user_data";
    private SharedPreferences mPref;
    private String mToken;
    private String account;
    private UserInfoData userInfoData;

    private LoginManager(Context context) {
        mPref = context.getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * 设置Token
     */
    public void setToken(String str, String account, String expire) {
        // Each key gets its own editor and apply, so the three values are saved as separate
        // asynchronous commits, while mToken changes in memory at once.
        mPref.edit().putString(SP_TOKEN, str).apply();
        mPref.edit().putString(SP_EXPIRE, expire).apply();
        mPref.edit().putString(SP_ACCOUNT, account).apply();
        this.mToken = str;
    }

    /**
     * 是否登录
     */
    public boolean isLogined() {
        // A null or empty token counts as logged out, which includes the case where no token has
        // been stored.
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * 获取Token
     */
    public String getToken() {
        return mToken = PrefsUtil.INSTANCE.getValue(SP_TOKEN, "");
    }

    public String getSpAccount() {
        // Reads the "loginAccount" key through PrefsUtil, not the SP_ACCOUNT key that setToken
        // writes.
        account = PrefsUtil.INSTANCE.getValue("loginAccount", "");
        return account;
    }

    public void saveUserData(UserInfoData userInfoData) {
        Gson gson = new Gson();
        String userString = gson.toJson(userInfoData, UserInfoData.class);
        mPref.edit().putString(SP_USER_DATA, userString).apply();
        this.userInfoData = userInfoData;
    }

    public UserInfoData getUserInfoData() {
        // Returns the cached object if there is one. Otherwise it parses the stored JSON, and when
        // nothing is stored Gson receives null and this returns null.
        if (userInfoData != null)
            return userInfoData;
        Gson gson = new Gson();
        String userString = mPref.getString(SP_USER_DATA, null);
        userInfoData = gson.fromJson(userString, UserInfoData.class);
        return userInfoData;
    }

    /**
     * 判断当前有没登录
     *
     * @param nest 未登录时是否跳转登录页
     * @return 是否已登录
     */
    public static boolean checkLogin(Context context, boolean nest) {
        if (!LoginManager.getInstance(context).isLogined()) {
            if (nest) {
                context.startActivity(new Intent(context, LoginActivity.class));
            }
            return false;
        } else {
            return true;
        }
    }

}
