package com.peltetro.wol;

import com.linekong.util.Base64;

import java.io.Serializable;

/**
 * Java serialization to a string that SharedPreferences can keep, and back.
 */
public class SerializeObjUtils {

	/**
	 * Java-serializes the object and Base64-encodes it, so it fits in a preference string.
	 */
	public static String getSerializeString(Serializable object) {
		return Base64.encodeObject(object);
	}

	/**
	 * The caller casts the result back to the type it stored.
	 */
	public static Object unSerializeString(String string) {
		return Base64.decodeToObject(string);
	}
}
