/*
 * Drives in-app purchases end to end under Robolectric: the game's AdSDK calls go through
 * IapPaySDK and the billing client's test double to a local backend, and the answers come back as
 * JavaScript lines the game would run. Those lines are captured by swapping System.out for a
 * stream whose println feeds a blocking queue, and next() pumps the main looper while polling that
 * queue. Each test starts the game activity, points the purchase setup at its own server and
 * resets the billing double's static state. The pay tests first ask for the price and consume its
 * answer, so the next line read is the pay result.
 */
package com.torvotia.general.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.startup.InitializationProvider;

import com.android.billingclient.api.BillingClient;
import com.lambda.common.iap.core.WebViewActivity;
import com.android.billingclient.api.Purchase;
import com.sun.net.httpserver.HttpServer;
import com.torvotia.general.Constants;
import com.torvotia.general.ad.AdSDK;
import com.torvotia.general.provider.CommonProvider;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import api.ApiClient;
import app.billing.RestoreRes;
import app.http.ApiResponse;
import app.http.Callback;
import app.http.HttpException;
import app.http.RequestException;
import backend.BackendServer;
import billing.IapConfig;
import holder.BillingHolder;

/**
 * Price, pay, check orders and subscription state, from AdSDK as the game calls them;
 * restore and the web payment page against the same server.
 */
@RunWith(RobolectricTestRunner.class)
public class IapPaySDKTest {

    /**
     * The same value is given to the server, to Constants and to the billing config; the tests
     * only need all sides to agree on it.
     */
    private static final String KEY = "0123456789abcdef";
    private BackendServer server;

    /**
     * Kept so stop() can put the real stdout back, because startGame replaces it for the whole
     * JVM.
     */
    private final PrintStream originalOut = System.out;
    /**
     * Unbounded and thread-safe, so lines printed from other threads are kept until a poll takes
     * them.
     */
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

    @Before
    public void startGame() throws Exception {
        server = new BackendServer();
        server.iapKey = KEY;
        Constants.baseUrl = server.url();
        Constants.baseSecretKey = KEY;
        UserFilteringSDK.baseUrl = server.url();
        // The billing double's state is static, so without clearing it a purchase from an earlier
        // test would still be owned.
        BillingClient.owned.clear();
        BillingClient.nextPurchase = null;
        // Only println(String) is captured; any other print call goes into the discarded byte
        // buffer.
        System.setOut(new PrintStream(new ByteArrayOutputStream(), true) {
            @Override
            public void println(String line) {
                lines.add(line);
            }
        });
        // The startup provider is created before CommonProvider so its initializers have run when
        // CommonProvider starts.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.torvotia.general.androidx-startup");
        Robolectric.setupContentProvider(CommonProvider.class);
        AppActivity game = Robolectric.buildActivity(AppActivity.class).create().get();
        // The purchase setup runs once per process; the tests share one process, so each points
        // the setup at its own server.
        IapPaySDK.getInstance().init(game);
        // Points the billing layer at this test's server and key, overriding whatever the
        // process-wide setup left there.
        BillingHolder.config = new IapConfig(server.url(), KEY, Collections.emptyList(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        System.setOut(originalOut);
        server.stop();
    }

    @Test
    public void payPriceAnswersTheStorePrice() throws Exception {
        AdSDK.getPayPrice("gem_10", "");
        // The answer packs the product id and its store price into one string, joined by '&'.
        assertEquals("window[\"UMNativeSdk\"].AftergetPayPrice(\"gem_10&$0.99\");", next());
    }

    @Test
    public void unpaidPayAnswersFail() throws Exception {
        AdSDK.getPayPrice("gem_10", "");
        next();
        AdSDK.ShowPay("gem_10", "o1");
        // No nextPurchase is set, so the double completes no purchase and the game hears fail with
        // its own order id o1.
        assertEquals("window[\"UMNativeSdk\"].AfterPay(\"fail\",\"o1\" );", next());
    }

    @Test
    public void paidPurchaseIsVerifiedAndConsumedAndItsReceiptRefusedAgain() throws Exception {
        Purchase purchase = purchase("token-paid");
        AdSDK.getPayPrice("gem_10", "");
        next();
        BillingClient.nextPurchase = purchase;
        AdSDK.ShowPay("gem_10", "o2");
        assertEquals("window[\"UMNativeSdk\"].AfterPay(\"success\",\"o2\" );", next());
        // Once the server accepts the receipt the purchase is consumed and leaves the owned list.
        await(() -> owned().isEmpty());

        // The same receipt again: the server refuses it, so nothing is granted or consumed.
        int verified = server.received("api/v1/verify").size();
        BillingClient.nextPurchase = purchase;
        AdSDK.ShowPay("gem_10", "o3");
        await(() -> server.received("api/v1/verify").size() > verified);
        // Gives a late answer time to arrive, so the null poll below shows there was none and not
        // merely that it was slow.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(lines.poll(500, TimeUnit.MILLISECONDS));
        // The refused purchase stays in the owned list, unconsumed.
        assertEquals(1, owned().size());
    }

    @Test
    public void checkPayOrderAnswersTheOwnedOrder() throws Exception {
        // Paid, but the server cannot read the receipt yet: the purchase stays owned.
        server.iapKey = null;
        AdSDK.getPayPrice("gem_10", "");
        next();
        BillingClient.nextPurchase = purchase("token-owned");
        AdSDK.ShowPay("gem_10", "o9");
        // Waiting for each verify call before the next ShowPay keeps the two purchases apart, each
        // under its own order id.
        await(() -> server.received("api/v1/verify").size() == 1);
        BillingClient.nextPurchase = purchase("token-owned2");
        AdSDK.ShowPay("gem_10", "o10");
        await(() -> server.received("api/v1/verify").size() == 2);
        assertEquals(2, owned().size());

        // Each owned purchase answers the order id that the game gave its ShowPay.
        AdSDK.checkPayOrder();
        // The two order ids come back joined by '&', o9 from the first ShowPay before o10.
        assertEquals("window[\"UMNativeSdk\"].AfterCheckPayOrder(\"o9&o10\");", next());
    }

    @Test
    public void subscribeStateIsSuccessOnlyWithAnOwnedSubscription() throws Exception {
        AdSDK.checkSubscribeState();
        assertEquals("window[\"UMNativeSdk\"].AfterCheckSubscribeState(\"fail\");", next());
        List<Purchase> subs = new ArrayList<>();
        // An acknowledged subscription is put straight into the double's SUBS list, without a
        // ShowPay.
        subs.add(new Purchase("{\"orderId\":\"GPA.s1\",\"productId\":\"vip\",\"purchaseToken\":\"token-sub\",\"acknowledged\":true}", ""));
        BillingClient.owned.put(BillingClient.ProductType.SUBS, subs);
        AdSDK.checkSubscribeState();
        assertEquals("window[\"UMNativeSdk\"].AfterCheckSubscribeState(\"success\");", next());
    }

    @Test
    public void restoreChecksTheServersOrdersAndCompletes() throws Exception {
        AdSDK.getPayPrice("gem_10", "");
        next();
        BillingClient.nextPurchase = purchase("token-restore");
        AdSDK.ShowPay("gem_10", "o4");
        assertEquals("window[\"UMNativeSdk\"].AfterPay(\"success\",\"o4\" );", next());

        // Restore is called on the lifecycle directly; it checks the transaction's state on the
        // server and answers the game a second time with the original order id o4.
        IapPaySDK.getInstance().mIapLifecycle.restore(BillingClient.ProductType.INAPP);
        assertEquals("window[\"UMNativeSdk\"].AfterPay(\"success\",\"o4\" );", next());
        // The check is a form post with a croid field; the value cro0 comes from the test server.
        assertEquals("croid=cro0", server.received("api/v1/transaction_state").get(0).body);
    }

    @Test
    public void webPaymentPageEndChecksTheTransactionOnTheServer() throws Exception {
        // This config adds pay.example as a list, the host the checkout URL below uses, and the
        // lifecycle is set on BillingHolder for the page to use.
        BillingHolder.config = new IapConfig(server.url(), KEY, Collections.emptyList(), Collections.singletonList("pay.example"));
        BillingHolder.lifecycle = IapPaySDK.getInstance().mIapLifecycle;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "https://pay.example/checkout").putExtra("sku_type", "inapp").putExtra("transaction_state", true);
        // Creating the activity builds its WebView from the extras; the view is then found as the
        // first child of the content frame.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).create().get();
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The page never loads plain-HTTP resources into the HTTPS checkout.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());

        // A navigation to the transaction path is taken over by the client: it returns true, the
        // page finishes and the transaction is checked on the server.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                request("https://pay.example/transaction?transaction_id=cro7")));
        assertTrue(page.isFinishing());
        await(() -> !server.received("api/v1/transaction_state").isEmpty());
        // cro7 is the transaction_id query parameter of the intercepted URL.
        assertEquals("croid=cro7", server.received("api/v1/transaction_state").get(0).body);
    }

    @Test
    public void purchaseBackendFailuresReachTheCallerAsErrors() throws Exception {
        // Written by the callback and read by await, possibly from different threads, hence a
        // copy-on-write list.
        List<RequestException> errors = new CopyOnWriteArrayList<>();
        Callback<ApiResponse<Object>> callback = new Callback<ApiResponse<Object>>() {
            public void onSuccess(ApiResponse<Object> response) { }
            public void onError(RequestException e) { errors.add(e); }
        };
        // An endpoint the server lacks: the caller gets its 404.
        ApiClient.INSTANCE.request("api/v1/none", Collections.emptyMap(), RestoreRes.class, callback);
        await(() -> errors.size() == 1);
        // An HTTP error reaches onError as an HttpException carrying the status code.
        assertEquals(404, ((HttpException) errors.get(0)).getCode());

        // A 200 with an empty body is an error, not a crash.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A response length of -1 tells HttpServer to send no body at all.
        empty.createContext("/", exchange -> { exchange.sendResponseHeaders(200, -1); exchange.close(); });
        empty.start();
        // ApiClient takes its base URL from BillingHolder.config, so swapping the config sends the
        // next request to this server.
        BillingHolder.config = new IapConfig("http://127.0.0.1:" + empty.getAddress().getPort() + "/", KEY, Collections.emptyList(), null);
        ApiClient.INSTANCE.request("api/v1/restore", Collections.emptyMap(), RestoreRes.class, callback);
        await(() -> errors.size() == 2);
        empty.stop(0);
        // The empty body is also reported as an HttpException, carrying the 200 it arrived with.
        assertEquals(200, ((HttpException) errors.get(1)).getCode());
    }

    /**
     * A minimal main-frame GET with a user gesture, for calling shouldOverrideUrlLoading directly.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Creates the INAPP list on first use and returns the live list, so size and emptiness checks
     * read zero instead of failing on null.
     */
    private static List<Purchase> owned() {
        return BillingClient.owned.computeIfAbsent(BillingClient.ProductType.INAPP, k -> new ArrayList<>());
    }

    /**
     * A purchase for gem_10 whose order id is GPA. followed by the token, not yet acknowledged.
     */
    private static Purchase purchase(String token) {
        return new Purchase("{\"orderId\":\"GPA." + token + "\",\"productId\":\"gem_10\",\"purchaseToken\":\"" + token
                + "\",\"acknowledged\":false}", "");
    }

    /** The next script line the game receives, running the main looper meanwhile. */
    private String next() throws Exception {
        // Up to 200 rounds with a 50 ms poll each, about ten seconds, before returning null, which
        // the callers' assertEquals then reports.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line != null) {
                return line;
            }
        }
        return null;
    }

    private static void await(BooleanSupplier condition) throws Exception {
        // Same ten-second bound as next(); the final assert fails the test if the condition never
        // became true.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
