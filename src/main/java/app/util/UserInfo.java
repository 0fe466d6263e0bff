/*
 * Immutable pair of two untyped values, set once in the constructor.
 */
package app.util;

/**
 * A user id with one value beside it.
 */
public class UserInfo {
	public final Object userId;
	public final Object value;

	public UserInfo(Object userId, Object value) {
		this.userId = userId;
		this.value = value;
	}
}
