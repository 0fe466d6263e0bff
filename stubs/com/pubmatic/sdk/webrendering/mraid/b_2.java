// Stand-in for the PubMatic SDK's audio volume watcher (obfuscated name): tells its listeners the media volume.
package com.pubmatic.sdk.webrendering.mraid;

import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();
    public final List<a_2> a = new ArrayList<>();
    public b_3 b;

    public static b_2 a() {
        return INSTANCE;
    }

    public interface a_2 {
        void a(int volumePercent);
    }

    public class b_3 extends ContentObserver {
        private final AudioManager audioManager;

        public b_3(Handler handler, AudioManager audioManager) {
            super(handler);
            this.audioManager = audioManager;
        }

        @Override
        public void onChange(boolean selfChange) {
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int volume = max == 0 ? 0 : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max;
            for (a_2 listener : new ArrayList<>(a)) {
                listener.a(volume);
            }
        }
    }
}
