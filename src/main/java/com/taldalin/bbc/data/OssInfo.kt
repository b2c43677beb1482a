/*
 * Holds an access key pair, security token, request id and expiration as strings.
 */
package com.taldalin.bbc.data

data class OssInfo(
    var accessKeyId: String,
    var securityToken: String,
    var accessKeySecret: String,
    var requestId: String,
    var Expiration: String
)
