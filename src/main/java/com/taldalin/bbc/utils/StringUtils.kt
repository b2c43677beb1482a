package com.taldalin.bbc.utils

import android.widget.TextView

object StringUtils {

    /** Mainland mobile number: 11 digits, 1 then 3-9 then nine more digits, e.g. 13812345678. */
    private val PHONE = Regex("^1[3-9]\\d{9}$")

    /** Login password: 8 to 16 characters, letters and digits only, with at least one of each. */
    private val REGISTER_PASSWORD = Regex("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{8,16}$")

    private val EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$")

    @JvmStatic
    fun checkPhoneNum(phone: String): Boolean = PHONE.matches(phone)

    @JvmStatic
    fun checkRegisterPassword(password: String): Boolean = REGISTER_PASSWORD.matches(password)

    @JvmStatic
    fun checkEmail(email: String): Boolean = EMAIL.matches(email)

    /**
     * Masks the middle of a phone number: 13812345678 becomes 138****5678. Numbers shorter than
     * eight characters are returned as they are.
     */
    @JvmStatic
    fun hideMobile(phone: String): String {
        // The length check keeps both substrings in range. Eight characters "12345678" become
        // "123****5678".
        if (phone.length < 8) return phone
        return phone.substring(0, 3) + "****" + phone.substring(phone.length - 4)
    }

    /**
     * Copies the text shown by the view to the clipboard.
     */
    @JvmStatic
    fun copyString(textView: TextView) {
        ViewUtil.copy(textView.context, textView.text.toString())
    }
}
