// Stands in for com.linekong.util.Base64 (the maker's own helper, not to be had): Java-serializes
// an object to Base64 and back, handing on to the served net.iharder:base64, whose checked
// exceptions the callers don't catch.
package com.linekong.util;

import java.io.IOException;
import java.io.Serializable;

public class Base64 {

	public static String encodeObject(Serializable object) {
		try {
			return net.iharder.Base64.encodeObject(object);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Object decodeToObject(String encoded) {
		try {
			return net.iharder.Base64.decodeToObject(encoded);
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
