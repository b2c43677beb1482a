/*
 * Wraps one private SharedPreferences file behind typed get and set calls for strings, ints, longs
 * and booleans, keyed by the constants below. init must run with the Application before any other
 * call, because every method goes through the lateinit preferenceManager. Most writes use apply,
 * which updates memory at once and writes to disk in the background, while the Sync variants use
 * commit and return whether the write succeeded.
 */
package com.taldalin.bbc.utils

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log

/**
 * desc   : 基于 SharedPreference 的封装工具
 */
@SuppressLint("ApplySharedPref")
object PrefsUtil {
    const val PREFERENCE_NAME = "hg_sp"
    /**
     * Assigned only in init; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var preferenceManager: SharedPreferences

    const val USERID = "userid"
    const val TOKEN = "token"
    const val EXPIRATION_TIME = "expirationTime"
    const val LOGIN_ACCOUNT = "loginAccount"
    const val PASSWORD_DUIHUAN = "convertPassword"
    const val idAuthStatus = "idAuthStatus"//是否实名认证


    // 初始化
    fun init(context: Application) {
        preferenceManager = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
    }

    // 打印本地SP
    fun print() {
        Log.e("SP数据", "" + preferenceManager.all)
    }




    /**
     * :@method get
     *
     * @param name key
     */
    fun getValue(name: String, defaultValue: String = ""): String? {
        // The string setters never store null, so with a non-null default this yields the stored
        // string or the default.
        return preferenceManager.getString(name, defaultValue)
    }

    /**
     * 异步
     * :@method set
     *
     * @param name  key
     * @param value value
     */
    fun setValue(name: String, value: String?) {
        val editor: SharedPreferences.Editor = preferenceManager.edit()
        // Null and empty both become "", so after setValue(TOKEN, null), getValue(TOKEN, "x")
        // returns "" rather than "x" and has(TOKEN) is true.
        editor.putString(name, if (value == null) "" else if (value.isEmpty()) "" else value)
        editor.apply()
    }

    /**
     * 同步
     */
    fun setValueSync(name: String, value: String?): Boolean {
        val editor: SharedPreferences.Editor = preferenceManager.edit()
        editor.putString(name, if (value == null) "" else if (value.isEmpty()) "" else value)
        return editor.commit()
    }

    fun getValue(name: String, defaultValue: Int): Int {
        return preferenceManager.getInt(name, defaultValue)
    }

    fun setValue(name: String, value: Int) {
        val editor: SharedPreferences.Editor = preferenceManager.edit()
        // Negative ints are clamped: setValue(k, -5) followed by getValue(k, 9) returns 0.
        editor.putInt(name, if (value < 0) 0 else value)
        editor.apply()
    }

    //long
    fun getValue(name: String, defaultValue: Long): Long {
        // getLong throws ClassCastException when the key holds an Int, so the catch rereads it as
        // an Int; a stored Int 42 comes back as 42L.
        return try {
            preferenceManager.getLong(name, defaultValue)
        } catch (e: Exception) {
            preferenceManager.getInt(name, defaultValue.toInt()).toLong()
        }
    }

    fun setValue(name: String, value: Long) {
        val editor: SharedPreferences.Editor = preferenceManager.edit()
        // Negative longs are clamped to 0, just as the Int setter does.
        editor.putLong(name, if (value < 0) 0 else value)
        editor.apply()
    }

    //boolean
    fun getValue(name: String, defaultValue: Boolean): Boolean {
        return preferenceManager.getBoolean(name, defaultValue)
    }

    fun setValue(name: String, value: Boolean) {
        val editor: SharedPreferences.Editor = preferenceManager.edit()
        editor.putBoolean(name, value)
        editor.apply()
    }

    //是否含有
    fun has(name: String): Boolean {
        // True for any key ever written, including ones holding the "" or 0 that the setters store
        // for null or negative input.
        return preferenceManager.contains(name)
    }

    fun removeValue(name: String) {
        val editor: SharedPreferences.Editor = preferenceManager.edit()
        editor.remove(name)
        editor.apply()
    }

    /**
     * 同步
     */
    fun removeValueSync(name: String): Boolean {
        val editor: SharedPreferences.Editor = preferenceManager.edit()
        editor.remove(name)
        return editor.commit()
    }

    fun clearAll() {
        val editor: SharedPreferences.Editor = preferenceManager.edit()
        // Removes every key in this file, the token and user id included.
        editor.clear()
        editor.apply()
    }


}
