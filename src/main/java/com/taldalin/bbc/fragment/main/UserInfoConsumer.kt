/*
 * Copies a user-info response into preferences, one key per field, so other code can read the
 * current user's details from `PrefsUtil`. A response whose `data` is null leaves every stored
 * value unchanged. Fields of the nested `userInfo` record are read with safe calls, so when that
 * record is missing, null is passed for each of those keys.
 */
package com.taldalin.bbc.fragment.main

import android.util.Log
import com.taldalin.bbc.data.UserInfoData
import com.taldalin.bbc.utils.PrefsUtil
import com.cytevex.pandatools.net.Response
import io.reactivex.functions.Consumer

object UserInfoConsumer : Consumer<Response<UserInfoData>> {
    override fun accept(userResponse: Response<UserInfoData>) {
        if (userResponse.data != null) {
            val user = userResponse.data
            // Only the id is logged; the full record holds passwords and identity data
            Log.d("LoginActivity", "=====userInfo:=====" + user.id)
            PrefsUtil.setValue("id", user.id)
            PrefsUtil.setValue("username", user.username)
            PrefsUtil.setValue("phone", user.phone)
            PrefsUtil.setValue("inviteCode", user.inviteCode)
            PrefsUtil.setValue("invitePersonId", user.invitePersonId)
            PrefsUtil.setValue("convertPassword", user.convertPassword)
            PrefsUtil.setValue("level", user.level)
            PrefsUtil.setValue("powerNum", user.powerNum)
            PrefsUtil.setValue("balance", user.balance)
            PrefsUtil.setValue("frozenBalance", user.frozenBalance)
            PrefsUtil.setValue("createTime", user.createTime)
            // The raw status is stored under `userIsShiming`, while `idAuthStatus` gets a boolean
            // derived from it below.
            PrefsUtil.setValue("userIsShiming", user.idAuthStatus)
            PrefsUtil.setValue("liveness", user.liveness)
            PrefsUtil.setValue("teamSize", user.teamSize)
            // Stores the same value as the `id` key a second time, under `uid`.
            PrefsUtil.setValue("uid", user.id)
            PrefsUtil.setValue("realName", user.userInfo?.realName)
            PrefsUtil.setValue("email", user.userInfo?.email)
            PrefsUtil.setValue("wechat", user.userInfo?.wechat)
            PrefsUtil.setValue("idCode", user.userInfo?.idCode)
            PrefsUtil.setValue("idFrontUrl", user.userInfo?.idFrontUrl)
            PrefsUtil.setValue("idBackUrl", user.userInfo?.idBackUrl)
            PrefsUtil.setValue("allBeliefNum", user.allBeliefNum)
            PrefsUtil.setValue("nowBeliefNum", user.nowBeliefNum)
            PrefsUtil.setValue("freezeStatus", user.freezeStatus)
            PrefsUtil.setValue("isTodayLogin", user.isTodayLogin)
            PrefsUtil.setValue("headerUrl", user.headerUrl)

            // Only the exact string "1" stores true. Any other value, including "0" or null,
            // stores false.
            if (user.idAuthStatus == "1") {
                PrefsUtil.setValue("idAuthStatus", true)
            } else {
                PrefsUtil.setValue("idAuthStatus", false)
            }
        }
    }
}
