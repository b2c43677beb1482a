/*
 * Holds team and personal totals plus an optional nested profile of the inviting member.
 */
package com.taldalin.bbc.data

/**
 * Only invitePerson has no default, so every construction must pass it, possibly as null.
 */
data class MyLianmengData(
    val teamPowerNum: String = "",
    val teamSize: String = "",
    val teamIdAuthSize: String = "",  //团队成员实名人数
    val myPowerNum: String = "",
    val todayLiveness: String = "",
    val invitePerson: InvitePersonData?
) {

    data class InvitePersonData(
        val id: String = "",
        val username: String = "",
        val headerUrl: String = "",
        val level: String = "",
        val phone: String = "",
        val inviteCode: String = "",
        val invitePersonId: String = "",
        val powerNum: String = "",
        val idAuthStatus: String = "",  //实名状态
    )

}
