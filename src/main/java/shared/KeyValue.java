/*
 * A key and value pair that adds nothing to UserInfo except its own name.
 */
package shared;

import app.util.UserInfo;

public class KeyValue extends UserInfo {
	public KeyValue(String key, String value) {
		super(key, value);
	}
}
