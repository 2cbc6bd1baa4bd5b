/*
 * Runs blocking form POSTs on one shared OkHttpClient and returns the reply as a Gson JsonObject,
 * or null on any failure. Each reply that parses as a JSON object is also written to a cache file
 * named from the url and parameters. A later call that asks for the cache reads that file instead
 * of using the network.
 */
package com.velrelor.ibobarfm.net;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrelor.ibobarfm.uitl.OkHttpUtils;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * 同步表单 POST（在 AsyncTask 中调用），返回 JsonObject，失败为 null。
 * 每个 url+参数的最后一次应答保存在缓存目录，isFromCache 为 true 且有保存时直接用它。
 */
public class HttpUtil {

    static final OkHttpClient mClient = new OkHttpClient();

    public static JsonObject postResposeJsonObject(String url, Map<String, Object> params, Context context, boolean isFromCache) {
        // TreeMap sorts by key, so {b=2, a=1} and {a=1, b=2} both give url + "{a=1, b=2}" and hit
        // the same file.
        String key = url + new TreeMap<>(params);
        // The file name is the key's hashCode in hex, so equal url and parameters always map to
        // the same file.
        File cache = new File(context.getCacheDir(), "http_" + Integer.toHexString(key.hashCode()));
        try {
            if (isFromCache && cache.exists()) {
                return JsonParser.parseString(read(cache)).getAsJsonObject();
            }
            String text;
            try (Response response = mClient.newCall(OkHttpUtils.formPost(url, params)).execute()) {
                // A non-2xx status returns null and leaves any earlier cache file as it was.
                if (!response.isSuccessful()) {
                    return null;
                }
                text = response.body().string();
            }
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            // Writing only after parsing succeeds keeps replies that are not JSON objects out of
            // the cache.
            write(cache, text);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String read(File file) throws Exception {
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            return source.readUtf8();
        }
    }

    private static void write(File file, String text) throws Exception {
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeUtf8(text);
        }
    }
}
