/*
 * Test helpers that stand in for an app start: the CommonProvider is set up first, as at process
 * start, and then AppActivity is set up with its ads loading. idle moves the main looper's clock
 * forward, and find searches a view tree for the first view of a type. The ad tests chain these:
 * start, then show calls, each followed by idle and find.
 */
package com.torvotia.general.ad;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.torvotia.general.provider.CommonProvider;

import org.cocos2dx.javascript.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The app's start in a test: the process starts, the game activity comes up and the ads load. */
final class GameStart {
    private GameStart() {
    }

    static ActivityController<AppActivity> start() {
        // The provider runs before the activity, so whatever the process start prepares exists
        // when the game comes up.
        Robolectric.setupContentProvider(CommonProvider.class);
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        // Past the loads' timeout check ("time_out", 5 s), which reloads any ad not ready then.
        idle(6);
        return game;
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The first view of the given class under root, or null. */
    static <T extends View> T find(View root, Class<T> type) {
        // The search is depth first in child order and checks root itself, so a matching root is
        // returned at once.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
