/*
 * Turns each Retrofit response body into T only when its JSON envelope reports code 200. Any other
 * code, or JSON that cannot be parsed or lacks the needed fields, becomes a NetErrorException.
 */
package com.taldalin.bbc.net;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

final class HandlerErrorGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    HandlerErrorGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            JSONObject jsonObject = new JSONObject(value.string());
            // For example, {"code":401,"msg":"expired"} raises NetErrorException("expired", 401),
            // while a missing or non-numeric code throws JSONException and ends with code 0.
            int code = jsonObject.getInt("code");
            if (code != 200) {
                throw new NetErrorException(jsonObject.getString("msg"), code);
            }

            return adapter.fromJson(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            throw new NetErrorException("数据解析异常", 0);
        } finally {
            value.close();
        }
    }
}
