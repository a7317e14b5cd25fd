/*
 * Turns JSON text from the server into string maps. json2Map reads a single object and
 * json2ListMap reads an array of objects, and both copy entries through putAll. Both return an
 * empty result instead of throwing when the input is blank or malformed.
 */
package com.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 服务器返回的JSON文本转换
 */
public class JsonUtil {

	/**
	 * 顶层键值，值一律为文本(数组为其JSON文本，空数组为"[]")；空白或无法解析时为空Map
	 */
	public static Map<String, String> json2Map(String json) {
		Map<String, String> map = new HashMap<String, String>();
		if (json == null || json.trim().length() == 0) {
			return map;
		}
		try {
			putAll(new JSONObject(json), map);
		} catch (JSONException e) {
			// Clearing drops any keys that were copied before the failure, so the caller never
			// receives a partial map.
			map.clear();
		}
		return map;
	}

	/**
	 * JSON对象数组转为Map列表；空白或无法解析时为空列表
	 */
	public static List<Map<String, String>> json2ListMap(String json) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (json == null || json.trim().length() == 0) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				putAll(array.getJSONObject(i), map);
				list.add(map);
			}
		} catch (JSONException e) {
			// An array element that is not an object throws here and empties the list, so one bad
			// element discards all the rows.
			list.clear();
		}
		return list;
	}

	private static void putAll(JSONObject object, Map<String, String> map) throws JSONException {
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Every value is stored as its toString. Numbers and booleans become text, nested
			// objects and arrays become JSON text, and JSON null becomes "null".
			map.put(key, object.get(key).toString());
		}
	}
}
