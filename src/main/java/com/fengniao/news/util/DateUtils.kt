package com.fengniao.news.util

object DateUtils {

    /**
     * The current time in milliseconds since the epoch, as text (e.g. "1700000000000").
     */
    @JvmStatic
    fun getTimestamp(): String {
        // Each call reads the clock anew, with no padding or separators.
        return System.currentTimeMillis().toString()
    }
}
