/*
 * Serializes a string map or a fastjson JSONObject into a RequestBody with a UTF-8 JSON media
 * type, as the @Body methods of APIService expect.
 */
package com.taldalin.bbc.net

import com.alibaba.fastjson.JSONObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

fun toRequestBody(params: Map<String, String>): RequestBody {
    val JSON = "application/json;charset=utf-8".toMediaTypeOrNull()
    return RequestBody.create(JSON, JSONObject(params).toJSONString())
}
fun toRequestBody(jsonObject: JSONObject): RequestBody {
    val JSON = "application/json;charset=utf-8".toMediaTypeOrNull()
    return RequestBody.create(JSON, jsonObject.toJSONString())
}
/**
 * The JvmName is needed because this extension would otherwise compile to the same static
 * signature as toRequestBody(JSONObject) above.
 */
@JvmName("jsonObjectToRequestBody")
fun JSONObject.toRequestBody(): RequestBody = toRequestBody(this)
