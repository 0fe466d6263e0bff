/*
 * Defines how one JSON command runs against a context, yielding a nullable AdError, and whether it
 * needs a user gesture.
 */
package mraid.command;

import androidx.annotation.Nullable;

import sdk.AdError;

import org.json.JSONObject;

public interface MraidCommand {
  @Nullable AdError execute(JSONObject command, MraidContext context, boolean userGesture);
  boolean isUserGestureRequired();
}
