package cn.com.evrevia.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Map;

/**
 * Writes a map as a JSON object in its own key order; null values are kept as null.
 */
public class MapSerializer {

	public static String serialize(Map<String, String> map) {
		return JSON.toJSONString(map, SerializerFeature.WriteMapNullValue);
	}
}
