/*
 * Converts a parsed Gson JsonElement into an instance of the given class with the application's
 * shared Gson instance.
 */
package com.velrelor.ibobarfm.uitl;

import com.google.gson.JsonElement;
import com.velrelor.ibobarfm.MainApplication;

public class JsonUtils {

    //Gson 把 json 转成对象
    public static <T> T deserialize(JsonElement json, Class<T> clazz) {
        return MainApplication.gsonInstance().fromJson(json, clazz);
    }
}
