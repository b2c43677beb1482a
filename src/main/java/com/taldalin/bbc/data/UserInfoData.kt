/*
 * Holds an account record and a nested block of identity details as mutable data classes with
 * value equality and copy(). Every field is a nullable String, so callers must parse any value
 * into another type.
 */
package com.taldalin.bbc.data

/**
 * Only id and userInfo lack defaults, so each constructor call must pass both, even as null; other
 * fields default to an empty string.
 */
data class UserInfoData(
        var id: String?,
        var username: String? = "",
        var phone: String? = "",
        var headerUrl: String? = "",
        var inviteCode: String? = "",
        var invitePersonId: String? = "",
        var level: String? = "",
        var powerNum: String? = "",
        var balance: String? = "",
        var frozenBalance: String? = "",
        var createTime: String? = "",
        var convertPassword: String? = "",
        var liveness: String? = "",
        var teamSize: String? = "",
        var isTodayLogin: String? = "",
        var lastLoginIp: String? = "",
        var allBeliefNum: String? = "",
        var nowBeliefNum: String? = "",
        var freezeStatus: String? = "",
        var idAuthStatus: String? = "",
        var userInfo: UserInfo?
) {
    /**
     * Every field defaults to an empty string, so UserInfo() needs no arguments.
     */
    data class UserInfo(
            var userId: String? = "",
            var realName: String? = "",
            var email: String? = "",
            var wechat: String? = "",
            var idCode: String? = "",
            var idFrontUrl: String? = "",
            var idBackUrl: String? = ""
    )
}
