/*
 * Tests the partner bidding path: a request built from a c_2 instance goes to a local OpenRTB
 * endpoint, the returned bids land in an AuctionState, BidSelector picks the best, and
 * PartnerBidHandler turns a won bid into a renderer on a RewardedAd or into an AdError. setUp
 * links the handler to the rewarded ad through ControllerBidHandler and records the ad's failures
 * in a list, so each test can check both the rendered state and the errors.
 */
package melvovia.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pubmatic.sdk.openwrap.core.c_2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.melvovia.ad.DefaultAdEventListener;
import app.melvovia.ad.PartnerBidHandler;
import app.melvovia.ad.RewardedAd;
import auction.AuctionState;
import backend.BackendServer;
import html.HtmlAdRenderer;
import sdk.AdError;
import skip.SkipAlertRenderer;
import video.InterstitialAdRenderer;

@RunWith(RobolectricTestRunner.class)
public class PartnerBiddingTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<AdError> failures = new ArrayList<>();
    private BackendServer server;
    private RewardedAd ad;
    private PartnerBidHandler handler;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer();
        ad = new RewardedAd(context);
        ad.adUnitConfig = "rewarded";
        ad.listener = new DefaultAdEventListener() {
            @Override
            public void onAdFailed(Object rewardedAd, AdError error) {
                failures.add(error);
            }
        };
        handler = new PartnerBidHandler();
        // Links the handler to the ad, so a bid that wins or fails reaches the ad's auction state,
        // renderer and listener.
        handler.listener = new RewardedAd.ControllerBidHandler(ad);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Bid bid(String json) throws Exception {
        Bid bid = new Bid(new JSONObject(json));
        // The group is the key under which bid selectors are registered in BidManager; the
        // skip-alert test registers under the same string.
        bid.group = "pubmatic";
        return bid;
    }

    @Test
    public void bidRequestReachesTheServerAndItsBestBidWins() throws Exception {
        c_2 config = new c_2();
        config.a = "pub-1";
        config.h = true;
        // The request asserted below carries pub-1 as publisher id and test set to 1, and goes to
        // this server's openrtb/2.5 path.
        config.i = server.url() + "openrtb/2.5";
        // Two impressions with their floors: a video one at 1.5 and a banner one at 2.5.
        config.e.add(new JSONObject("{\"id\":\"1\",\"bidfloor\":1.5,\"video\":{\"w\":320,\"h\":480}}"));
        config.e.add(new JSONObject("{\"id\":\"2\",\"bidfloor\":2.5,\"banner\":{\"w\":320,\"h\":50}}"));
        MelvoViaInstantiator instantiator = MelvoViaPartnerFactory.create(context, config);
        MelvoViaPartner partner = (MelvoViaPartner) instantiator.getLoaderFactory();

        partner.sendRequest();
        // Up to 100 rounds of 50 ms, about five seconds, until the partner holds its auction
        // state.
        for (int i = 0; i < 100 && partner.getAd() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        JSONObject sent = new JSONObject(server.received("openrtb/2.5").get(0).body);
        assertEquals(1, sent.getInt("test"));
        assertEquals("pub-1", sent.getJSONObject("app").getJSONObject("publisher").getString("id"));
        assertEquals(2, sent.getJSONArray("imp").length());
        AuctionState<Bid> state = partner.getAd();
        // The partner and its MelvoVia loader share one AuctionState object.
        assertSame(state, partner.getLoaders().get("MelvoVia").auctionState);
        assertEquals(2, state.bids.size());
        // Of the two returned bids the one at 2.5 wins, and its ad slot id is 2, the id of the
        // second impression.
        Bid best = (Bid) new BidSelector().selectBest(state.bids);
        assertEquals(2.5, best.price, 0);
        assertEquals(2, best.getAdSlotId());
        // The winner's renderers: its slot for HTML, its skip offset for the skip alert.
        assertEquals(2, ((MelvoViaRenderConfig) ((HtmlAdRenderer) instantiator.createInterstitialRenderer(best)).config).adSlot);
        assertEquals(best.getSkipOffset(), ((SkipAlertRenderer) instantiator.createSkipAlertRenderer(best)).skipOffset);
    }

    @Test
    public void bestBidTiesKeepTheEarlierUnlessItIsDeprioritized() throws Exception {
        // Three bids at the same price 2: the first is deprioritized, so the second wins, and the
        // equal third does not replace the earlier one.
        Bid first = bid("{\"id\":\"a\",\"impid\":\"1\",\"price\":2,\"ext\":{\"deprioritized\":true}}");
        Bid second = bid("{\"id\":\"b\",\"impid\":\"1\",\"price\":2}");
        Bid third = bid("{\"id\":\"c\",\"impid\":\"1\",\"price\":2}");
        List<Bid> bids = new ArrayList<>(List.of(first, second, third));
        // A null entry between the bids is skipped, not a crash.
        bids.add(1, null);
        assertSame(second, new BidSelector().selectBest(bids));
        // An empty list yields null.
        assertNull(new BidSelector().selectBest(new ArrayList<>()));
    }

    @Test
    public void wonPartnerBidRendersThroughTheSkipAlert() throws Exception {
        // The won bid is the cheaper one, yet it becomes the winner: onPartnerBidWin takes the bid
        // it is given without comparing prices.
        Bid won = bid("{\"id\":\"w\",\"impid\":\"7\",\"price\":1,\"adm\":\"<VAST/>\",\"ext\":{\"skipoffset\":5,\"crtype\":\"video\"}}");
        Bid other = bid("{\"id\":\"o\",\"impid\":\"8\",\"price\":3,\"adm\":\"<VAST/>\"}");
        ad.auctionState = new AuctionState<>();
        ad.auctionState.bids.addAll(List.of(won, other));
        ad.bidManager = new BidManager();
        MelvoViaInstantiator instantiator = MelvoViaPartnerFactory.create(context, new c_2());
        // The selector registered under the bids' group builds the skip-alert renderer, which in
        // turn wraps a video renderer.
        ad.bidManager.bidSelectors.put("pubmatic", instantiator::createSkipAlertRenderer);

        handler.onPartnerBidWin(won);

        assertSame(won, ad.auctionState.winningBid);
        // The won bid sits at index 1 afterwards, though it was added at index 0.
        assertSame(won, ad.auctionState.bids.get(1));
        assertTrue(won.rendered);
        SkipAlertRenderer renderer = (SkipAlertRenderer) ad.renderer;
        assertSame(won, renderer.bid);
        // The skip alert holds the video renderer, which got the won bid and its skipoffset of 5.
        InterstitialAdRenderer video = (InterstitialAdRenderer) renderer.adRenderer;
        assertSame(won, video.rendered);
        assertEquals(5, video.skipOffset);
        assertTrue(failures.isEmpty());
    }

    @Test
    public void failedPartnerBidsReportTheirError() throws Exception {
        // A won bid without a creative is rendered by the default skip alert and fails with 1009.
        Bid empty = bid("{\"id\":\"e\",\"impid\":\"1\",\"price\":1}");
        ad.auctionState = new AuctionState<>();
        ad.auctionState.bids.add(empty);
        handler.onPartnerBidWin(empty);
        // With no selector registered, the default skip alert is used, titled Skip video?.
        assertEquals("Skip video?", ((SkipAlertRenderer) ad.renderer).skipAlert.title);
        assertEquals(1009, failures.get(0).code);

        // A bid that is not the partner's reports its first error with 1002.
        handler.onPartnerBidWin(bid("{\"id\":\"x\",\"price\":0,\"ext\":{\"status\":0,\"errors\":[{\"code\":7,\"message\":\"no fill\"}]}}"));
        assertEquals(1002, failures.get(1).code);
        // The message is built from the first entry of ext.errors, its code 7 and its text.
        assertEquals("MelvoVia error code 7 - no fill", failures.get(1).message);
        // The failed bid is not kept as the handler's partner bid.
        assertNull(handler.partnerBid);
    }
}
