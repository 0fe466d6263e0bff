/*
 * Builds an OpenRTB 2.5 bid request for the MelvoVia endpoint, posts it through the network
 * client, and keeps the returned auction state on a loader. sendRequest replaces the loader before
 * each call, the LoadListener set in the constructor writes each response's state into that
 * loader, and getAd reads it back. getLoaders exposes the loader under the partner name, and
 * destroy cancels the pending request by the tag sendRequest gives it.
 */
package melvovia.partner;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.log.POBLog;
import com.pubmatic.sdk.openwrap.core.c_2;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.DeviceInfo;
import base.AdCommunicator;
import base.AdLoader;
import base.AdPartner;
import model.AuctionState;
import model.DeviceInfoProvider;
import network.HttpRequest;
import network.NetworkClient;
import response.ResponseParser;
import response.ResponseValidator;

/**
 * MelvoViaPartner implements functionalities required to fetch {@link Bid} from MelvoVia server.
 */
public class MelvoViaPartner extends AdPartner<Bid> {

    @NonNull
    public final AdCommunicator<Bid> communicator;

    @Nullable
    public AdLoader<Bid> loader;

    public MelvoViaPartner(@NonNull c_2 config, @NonNull Context context) {
        // The endpoint given here is only a fallback; sendRequest uses config.i whenever it is not
        // null.
        MelvoViaRequest request = new MelvoViaRequest(config, "https://ow.pubmatic.com/openrtb/2.5", context);
        request.userInfoProvider = DeviceInfo.getUserInfoProvider(context.getApplicationContext());
        request.deviceInfoProvider = DeviceInfo.getDeviceInfoProvider(context.getApplicationContext());
        request.geoProvider = DeviceInfo.getGeoProvider(context.getApplicationContext());
        ResponseParser parser = new ResponseParser();
        ResponseValidator validator = new ResponseValidator();
        NetworkClient networkClient = DeviceInfo.getHttpClient(context.getApplicationContext());

        // The listener is set right after, so every response reaches the loader field through
        // LoadListener.
        this.communicator = new AdCommunicator<>(request, parser, validator, networkClient);
        this.communicator.listener = new LoadListener();

    }

    @Override
    public @NonNull Map<String, AdLoader<Bid>> getLoaders() {
        final Map<String, AdLoader<Bid>> map = new HashMap<>();

        // Set latest responseCallback
        if (loader != null) {
            // Reassigned on each call so the loader carries the communicator's current callback.
            loader.callback = communicator.responseCallback;
            // The key is the partner name, which MelvoViaPartnerFactory sets to "MelvoVia".
            map.put(name, loader);
        }

        // Empty before the first sendRequest, since loader is still null then.
        return map;    }

    @Override
    public void destroy() {
        this.ad = null;
        // The tag matches the requestTag set in sendRequest, both being the request's hashCode.
        communicator.networkClient.cancel(String.valueOf(communicator.request.hashCode()));
    }

    @Override
    public void sendRequest() {
        // A fresh loader per request, so state from an earlier auction is dropped.
        loader = new AdLoader<>();
        MelvoViaRequest request = (MelvoViaRequest) communicator.request;
        c_2 config = request.config;
        String url = config.i;
        if (url == null) {
            url = request.endpoint;
        }
        // Debug mode appends debug=1, e.g. an endpoint without a query becomes endpoint?debug=1.
        if (config.g) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendQueryParameter("debug", "1");
            url = builder.build().toString();
        }
        DeviceInfoProvider deviceInfoProvider = request.deviceInfoProvider;
        if (deviceInfoProvider != null) {
            deviceInfoProvider.refresh();
        }
        JSONObject body = new JSONObject();
        try {
            body.put("id", UUID.randomUUID().toString());
            // OpenRTB auction type 1, a first-price auction.
            body.put("at", 1);
            JSONArray currencies = new JSONArray();
            currencies.put("USD");
            body.put("cur", currencies);
            body.put("imp", request.buildImpressions());
            body.put("app", request.buildApp(request.config.c));
            body.put("device", request.buildDevice());
            // Source is added only when an event handler is set.
            if (DeviceInfo.getInstance().getEventHandler() != null) {
                body.put("source", request.buildSource());
            }
            JSONObject user = request.buildUser();
            if (user.length() > 0) {
                body.put("user", user);
            }
            // A null flag counts as off, so test is sent only when it is true.
            Boolean testMode = request.config.h;
            if (testMode != null && testMode) {
                body.put("test", 1);
            }
            JSONObject regs = request.buildRegs();
            if (regs != null && regs.length() > 0) {
                body.put("regs", regs);
            }
            body.put("ext", request.buildExt());
        } catch (JSONException e) {
            POBLog.error("POBRequestBuilder", "Exception occurred in getBody() : " + e.getMessage());
        }
        String bodyString = body.toString();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("x-openrtb-version", "2.5");
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.method = HttpRequest.Method.POST;
        httpRequest.body = bodyString;
        httpRequest.url = url;
        // Scales config.d by 1000, e.g. 5 becomes 5000, before it becomes the timeout.
        httpRequest.timeout = request.config.d * 1000;
        httpRequest.requestTag = String.valueOf(request.hashCode());
        httpRequest.headers = headers;
        POBLog.debug("POBCommunicator", "Sending an Ad request - : %s", httpRequest.toString());
        communicator.networkClient.send(httpRequest, communicator, null, communicator);
    }

    @Override
    public @Nullable AuctionState<Bid> getAd() {
        // Null until the first sendRequest, or until a response has set the state.
        return loader != null ? loader.auctionState : null;
    }

    /**
     * An inner class, so it writes the enclosing partner's loader; a response must arrive after
     * sendRequest has set that field.
     */
    public class LoadListener implements AdCommunicator.Listener<Bid> {
        @Override
        public void onResponse(@NonNull AuctionState<Bid> state) {
            loader.auctionState = state;
        }
    }

}
