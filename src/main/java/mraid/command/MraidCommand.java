package mraid.command;

import androidx.annotation.Nullable;

import ads.AdError2;

import org.json.JSONObject;

public interface MraidCommand {
  /**
   * Returns null when the caller has no error to report.
   */
  @Nullable AdError2 execute(JSONObject command, MraidContext context, boolean userGesture);
  boolean isUserGestureRequired();
}
