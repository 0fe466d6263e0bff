package mraid.command;

import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.pubmatic.sdk.common.log.POBLog;
import com.pubmatic.sdk.webrendering.mraid.a_2;
import com.pubmatic.sdk.webrendering.mraid.b_2;
import com.pubmatic.sdk.webrendering.mraid.e_2;
import com.pubmatic.sdk.webrendering.mraid.g_2;

import java.util.Objects;

import org.json.JSONObject;

import sdk.AdError;

/**
 * Handles five MRAID commands in one class, choosing the behaviour by the numeric id given at
 * construction; execute, getName and isUserGestureRequired all switch on that same id.
 */
public class MraidCommandHandler implements MraidCommand {
    /**
     * Ids 0 to 3 select listenersChanged, close, open and setOrientationProperties; any other
     * value, negative ones included, falls to the default branch and is handled as unload.
     */
    public final int commandId;
    public MraidCommandHandler(int command) {
        this.commandId = command;
    }
    @Override
    public AdError execute(JSONObject data, MraidContext controller, boolean userGesture) {
        switch(commandId) {
            // The default label comes first but still only catches ids that match no case below,
            // so its position has no effect on dispatch.
            default: // unload
                String placementType = ((g_2) controller).b_4;
                // A null placement type throws NullPointerException here, before the string switch
                // below is reached.
                Objects.requireNonNull(placementType);
                switch (placementType) {
                    case "interstitial":
                        ((g_2) controller).a();
                        break;
                    case "inline":
                        // For inline placements, unload reaches the render listener only when the
                        // controller listener and its render listener both exist; otherwise
                        // nothing happens and null is still returned.
                        MraidControllerListener unloadListener = ((g_2) controller).e;
                        if (unloadListener != null) {
                            m5.RenderListener renderListener = ((MraidRenderer) unloadListener).renderListener;
                            if (renderListener != null) {
                                renderListener.onUnload();
                            }
                        }
                        break;
                    default:
                        // Any placement type other than the two literal, case-sensitive values
                        // only logs, so the command still reports success.
                        POBLog.error("POBMraidController", "Can't perform unload as no specific placement type found.");
                }
                return null;
            case 1: // close
                ((g_2) controller).a();
                return null;
            case 0: // listenersChanged
                // The command's arguments are expected under "params"; without them the event is
                // rejected.
                JSONObject dataJSON = data.optJSONObject("params");
                if (dataJSON == null) {
                    return new AdError(1009, "Invalid MRAID command for listenersChanged event");
                }
                // A missing "event" yields null, which matches none of the names below and ends in
                // the final log branch.
                String eventType = dataJSON.optString("event", null);
                // A missing "hasListeners" counts as false, so that request takes the removal path
                // for audio and exposure events.
                boolean isListenerThere = dataJSON.optBoolean("hasListeners", false);
                ((g_2) controller).getClass();
                if ("audioVolumeChange".equalsIgnoreCase(eventType)) {
                    if (isListenerThere) {
                        // The listener is created once and kept on the controller, so later
                        // requests pass the same object and the contains check below can catch
                        // repeats.
                        if (((g_2) controller).f == null) {
                            ((g_2) controller).f = new e_2((g_2) controller);
                        }
                        b_2 audioEvents = b_2.a();
                        Context context = ((g_2) controller).q;
                        b_2.a_2 listener = ((g_2) controller).f;
                        // A listener already in the list is not added twice, so repeated
                        // listenersChanged events do not give duplicate callbacks.
                        if (!audioEvents.a.contains(listener)) {
                            if (audioEvents.b == null) {
                                b_2.b_3 audioVolumeContentObserver = audioEvents.b;
                                if (audioVolumeContentObserver == null) {
                                    // Observer callbacks go to a handler on the main looper, so
                                    // they run on the main thread.
                                    Handler mainHandler = new Handler(Looper.getMainLooper());
                                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                                    // Without an AudioManager no observer is registered and the
                                    // field stays null, so a later request tries again; the
                                    // listener is still added to the list.
                                    if (audioManager != null) {
                                        audioEvents.b = audioEvents.new b_3(mainHandler, audioManager);
                                        // Passing true also reports changes under descendant URIs
                                        // of the system settings URI.
                                        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, audioEvents.b);
                                    }
                                }
                            }
                            audioEvents.a.add(listener);
                        }
                        ((g_2) controller).p();
                    } else {
                        ((g_2) controller).n();
                    }
                } else if ("exposureChange".equalsIgnoreCase(eventType)) {
                    if (isListenerThere) {
                        if (((g_2) controller).g == null) {
                            ((g_2) controller).g = new ExposureScrollListener((g_2) controller);
                        }
                        ((g_2) controller).c.a.getViewTreeObserver().addOnScrollChangedListener(((g_2) controller).g);
                        ((g_2) controller).g(true);
                    } else {
                        ((g_2) controller).o();
                    }
                } else if ("viewableChange".equalsIgnoreCase(eventType)) {
                    ((g_2) controller).k = isListenerThere;
                } else {
                    POBLog.error("POBMraidController", "Listener change not found for command " + eventType);
                }
                return null;
            case 2: // open
                JSONObject dataJSONOpen = data.optJSONObject("params");
                if (dataJSONOpen == null) {
                    return new AdError(1009, "Invalid MRAID command for open() event");
                }
                String url = dataJSONOpen.optString("url", null);
                // A missing url is an error, but a present url with no controller listener is
                // silently not opened.
                if (url != null) {
                    POBLog.debug("POBMraidController", "Received MRAID event to open url : %s", url);
                    MraidControllerListener openListener = ((g_2) controller).e;
                    if (openListener != null) {
                        ((MraidRenderer) openListener).openUrl(url);
                    }
                } else {
                    return new AdError(1009, "Invalid MRAID Url for open() event");
                }
                return null;
            case 3: // setOrientationProperties
                JSONObject dataJSONOrientation = data.optJSONObject("params");
                if (dataJSONOrientation == null) {
                    return new AdError(1009, "Invalid MRAID command for orientation event");
                }
                boolean isOrientationAllowed = dataJSONOrientation.optBoolean("allowOrientationChange", false);
                // A missing "forceOrientation" leaves this null; "allowOrientationChange" defaults
                // to false.
                String forceOrientation = dataJSONOrientation.optString("forceOrientation", null);
                // When this map is null the properties are not stored, but the orientation below
                // is still applied if the state allows it.
                if (((g_2) controller).l != null) {
                    // Only "portrait" or "landscape", in any case, are stored as given; any other
                    // value is replaced by the device's current orientation, so "none" on a
                    // landscape device stores "landscape".
                    if (forceOrientation != null && (forceOrientation.equalsIgnoreCase("portrait") || forceOrientation.equalsIgnoreCase("landscape"))) {
                        ((g_2) controller).l.put("forceOrientation", forceOrientation);
                    } else if (s5.DeviceUtils.getOrientation(((g_2) controller).q) == Configuration.ORIENTATION_LANDSCAPE) {
                        ((g_2) controller).l.put("forceOrientation", "landscape");
                    } else {
                        ((g_2) controller).l.put("forceOrientation", "portrait");
                    }
                    ((g_2) controller).l.put("allowOrientationChange", String.valueOf(isOrientationAllowed));
                }
                a_2 state = ((g_2) controller).c.d;
                // Orientation may change only for an expanded inline ad or a default-state
                // interstitial; an inline ad in its default state, for example, just logs an
                // error.
                boolean isValidState = (((g_2) controller).b_4.equals("inline") && state.equals(a_2.EXPANDED)) || (((g_2) controller).b_4.equals("interstitial") && state.equals(a_2.DEFAULT));

                if (isValidState) {
                    POBLog.debug("POBMraidController", "setOrientation : allowOrientationChange :" + isOrientationAllowed + ", forceOrientation:" + forceOrientation);
                    // The view's context must be a MutableContextWrapper or this cast throws
                    // ClassCastException.
                    Context mutableContext = ((MutableContextWrapper)((g_2) controller).c.a.getContext()).getBaseContext();
                    // When the base context is not an Activity, the orientation cannot be
                    // requested, and the command still returns null.
                    if (mutableContext instanceof Activity) {
                        Activity activity = (Activity) mutableContext;
                        // Null is mapped to "none" because switching on a null string throws;
                        // matching here is case-sensitive, so "Landscape" reaches the default
                        // branch.
                        switch (forceOrientation != null ? forceOrientation : "none") {
                            case "landscape":
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                break;
                            case "portrait":
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                break;
                            default:
                                POBLog.debug("POBMraidController", "default forceOrientation :" + forceOrientation);
                        }

                        // This request runs after the forced one and replaces it, so
                        // forceOrientation "landscape" with allowOrientationChange true ends as
                        // unspecified.
                        if (isOrientationAllowed) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    }
                } else {
                    POBLog.error("POBMraidController", "Can't perform orientation properties. invalid MRAID state: %s", state.c);
                }
                return null;
        }
    }

    /**
     * Returns the command name for the same id mapping that execute uses, with every unmatched id
     * named "unload".
     */
    public String getName() {
        switch(commandId) {
            default:
                return "unload";
            case 1:
                return "close";
            case 0:
                return "listenersChanged";
            case 2:
                return "open";
            case 3:
                return "setOrientationProperties";
        }
    }

    @Override
    public boolean isUserGestureRequired() {
        switch(commandId) {
            default:
                return false;
            case 2:
                return true;
        }
    }
}
