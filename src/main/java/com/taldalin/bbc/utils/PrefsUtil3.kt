package com.taldalin.bbc.utils

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log

object PrefsUtil3 {

    const val LAST_ACCOUNT = "lastAccount"
    /**
     * This name is the preferences file name, so every key below is stored in the file called
     * "Language".
     */
    const val PREFERENCE_NAME : String  = "Language"
    const val ISFIRST : String = "isFirst"

    const val CURRENT_LANGUAGE = "currentLanguage"

    /**
     * Must be set by init before any other call; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var preferenceManager : SharedPreferences

    fun init(context : Application){

        preferenceManager = context.getSharedPreferences(PREFERENCE_NAME , Context.MODE_PRIVATE)

    }


    /**
     * 将sharedPreference 的数据全部打印出来
     */
    fun print(){
        // Logs every stored key and value at error level.
        Log.e("SP数据" , "" + preferenceManager.all)
    }

    /**
     * 通过键获得值
     * @param name 具体的键
     * @param defaultValue 默认的值 以免出现空指针
     *
     * @return 返回取出的值
     */
    fun getValue(name: String, defaultValue: String = "") : String? {

        return preferenceManager.getString(name, defaultValue)

    }

    /**
     * 存数据
     * @param name 具体的键
     * @param value 实际的值 如果value为空则默认为空字符串
     */
    fun setValue(name: String,value: String?) {

        preferenceManager.edit()
                .putString(name, if(value.isNullOrEmpty()) "" else value)
                .apply()

    }

    /**
     * 同步存数据
     * @param name 具体的键
     * @param value 实际的值 如果value为空则默认为空字符串
     */
    fun setValueSync(name: String, value : String?): Boolean {

        // commit writes on the calling thread and returns whether the write succeeded; apply above
        // returns at once and writes later.
        return preferenceManager.edit()
                .putString(name, if (value.isNullOrEmpty()) "" else value)
                .commit()

    }






    /**
     * 通过键获得值
     * @param name 具体的键
     * @param defaultValue 默认的值 以免出现空指针
     *
     * @return 返回取出的值
     */
    fun getValue(name: String, defaultValue: Int): Int {

        return preferenceManager.getInt(name, defaultValue)

    }

    /**
     * 存数据
     * @param name 具体的键
     * @param value 实际的值
     */
    fun setValue(name: String, value : Int) {

        preferenceManager.edit()
                .putInt(name, if (value < 0) 0 else value)
                .apply()

    }

    /**
     * 存数据
     * @param name 具体的键
     * @param value 实际的值
     */
    fun setValue(name: String, value: Long) {

        // Same clamp as the Int version: negatives are stored as 0L.
        preferenceManager.edit()
                .putLong(name, if (value < 0L) 0L else value)
                .apply()

    }

    /**
     * 通过键获得值
     * @param name 具体的键
     * @param defaultValue 默认的值 以免出现空指针
     *
     * @return 返回取出的值
     */
    fun getValue(name: String, defaultValue: Long) : Long {

        return try {
            preferenceManager.getLong(name, defaultValue)
        } catch (e: Exception) {
            // getLong throws ClassCastException when the key holds an Int, so the value is read
            // again as Int and widened; a default above Int range is truncated by toInt.
            preferenceManager.getInt(name, defaultValue.toInt()).toLong()
        }

    }

    /**
     * 通过键获得值
     * @param name 具体的键
     * @param defaultValue 默认的值 以免出现空指针
     *
     * @return 返回取出的值
     */
    fun getValue(name: String, defaultValue: Boolean) : Boolean {

        return preferenceManager.getBoolean(name,defaultValue)

    }

    /**
     * 存数据
     * @param name 具体的键
     * @param value 实际的值
     */
    fun setValue(name: String, value : Boolean) {

        preferenceManager.edit()
                .putBoolean(name, value)
                .apply()

    }

    /**
     * @param name 具体的键
     */
    fun has(name : String) : Boolean {

        return preferenceManager.contains(name)

    }

    /**
     * 移除指定的键对应的存储库
     *
     * @param name 具体的键
     */
    fun removeValue(name: String){

        preferenceManager.edit()
                .remove(name)
                .apply()

    }

    /**
     * 同步移除指定的键对应的存储库
     *
     * @param name 具体的键
     */
    fun removeValueSync(name: String) : Boolean{

        return preferenceManager.edit()
                .remove(name)
                .commit()

    }

    @Deprecated(message = "Don't use this method, PrefsUtil3 would be used to logout record account")
    fun clearAll(){

        // Wipes every key in the file, including LAST_ACCOUNT.
        preferenceManager.edit().clear().apply()

    }


}
