/*
 * Starts the app process against a local backend that reports the country as US, waits until that
 * country is stored, then feeds rc_config rule lists to UserFilteringSDK.initSDK and checks which
 * ad placement ids read as null. BaseConfig keeps that state in statics, so stopServer resets it
 * before the next test.
 */
package com.torvotia.general.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvotia.general.BaseConfig;
import com.torvotia.general.Constants;
import com.torvotia.general.provider.CommonProvider;
import com.torvotia.general.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.BackendServer;

/** The country look-up at process start, then the rc_config rules that remote config hands over. */
@RunWith(RobolectricTestRunner.class)
public class UserFilteringTest {

    private BackendServer server;

    @Before
    public void startProcess() throws Exception {
        server = new BackendServer();
        // The country the ip_info answer carries; the rules in the test are written against it.
        server.country = "US";
        Constants.baseUrl = server.url();
        UserFilteringSDK.baseUrl = server.url();
        Robolectric.setupContentProvider(CommonProvider.class);
        // Polls up to 50 times, advancing the main looper's clock by 100 ms each round, until
        // AS_COUNTRY holds US; the short sleep lets work outside the looper progress.
        for (int i = 0; i < 50 && !"US".equals(SPUtils.getString("AS_COUNTRY")); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @After
    public void stopServer() {
        // Without this reset, a test that turned the ads off would leave the placement ids null
        // for the next test.
        BaseConfig.setIdAllNull(false);
        server.stop();
    }

    @Test
    public void noAdsRuleTurnsTheAdsOffOnlyWhenItMatchesTheCountry() {
        // The country is looked up exactly once at process start.
        assertEquals(1, server.received("api/v1/ip_info").size());
        assertFalse(BaseConfig.idIsNull("BANNER_PLACEMENT_ID"));

        // A rule whose cn_include lacks US leaves the ads on.
        UserFilteringSDK.initSDK("[{\"type\":\"rc_no_ads\",\"status\":\"on\",\"cn_include\":\"GB,DE\"}]");
        assertFalse(BaseConfig.idIsNull("BANNER_PLACEMENT_ID"));

        UserFilteringSDK.initSDK("[{\"type\":\"rc_no_ads\",\"status\":\"on\",\"cn_include\":\"GB,US\"}]");
        // With US included, both the banner and the reward video ids read as null.
        assertTrue(BaseConfig.idIsNull("BANNER_PLACEMENT_ID"));
        assertTrue(BaseConfig.idIsNull("REWARD_VIDEO_PLACEMENT_ID"));
        shadowOf(Looper.getMainLooper()).idle();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // After the looper runs, a riskControl event is among the events the analytics double
        // recorded.
        assertTrue(analytics.events.stream().anyMatch(e -> e.first.equals("riskControl")));
    }
}
