/*
 * Parses the account-info response into a user and a list of bound logins. The user is read with
 * org.json from the "info" and "info_vip" objects. The bind list is a Gson array under a key the
 * caller gives, and JsonUtils deserializes each element. Both methods log parse errors instead of
 * throwing them.
 */
package com.velrelor.ibobarfm.my;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrelor.ibobarfm.json.BindInfoBean;
import com.velrelor.ibobarfm.json.UserBean;
import com.velrelor.ibobarfm.uitl.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserJsonUtils {
    private static final String TAG = "UserJsonUtils";


	/**
	 * Fields are read in order and reading stops at the first missing or mistyped one. The bean is
	 * created first, so the caller still gets it with every earlier field set. For example, a
	 * response without "info_vip" leaves both VIP fields at their defaults.
	 */
	public static UserBean readJsonUserListBeans(String json, String key) {
        UserBean bean =new UserBean();
		try {
			JSONObject object = new JSONObject(json);
            JSONObject value = object.getJSONObject("info");
            bean.setId(value.getInt("id"));
            bean.setImg(value.getString("img"));
            bean.setNickname(value.getString("nickname"));
            bean.setStatus(value.getInt("status"));

            value = object.getJSONObject("info_vip");
            bean.setVip_end_time(value.getLong("vip_end_time"));
            bean.setVip_lift_time(value.getInt("vip_lift_time"));
		} catch (Exception e) {
            Log.e(TAG, "readJsonNewsBeans error", e);
		}
		return bean;
	}
    public static List<BindInfoBean> readJsonBinInfoListBeans(String json, String key) {
        List<BindInfoBean> beans = new ArrayList<>();
        try {
            JsonElement element = new JsonParser().parse(json).getAsJsonObject().get(key);
            // A missing key gives null, while a present but empty array gives an empty list.
            if(element == null) {
                return null;
            }

            JsonArray array = element.getAsJsonArray();
            JsonObject bindObject;
            for (int i = 0; i < array.size(); ++i) {
                bindObject = array.get(i).getAsJsonObject();
                BindInfoBean bean = JsonUtils.deserialize(bindObject,BindInfoBean.class);
                beans.add(bean);
            }
        } catch (Exception e) {
            Log.e(TAG, "readJsonNewsBeans error", e);
        }
        return beans;
    }
}
