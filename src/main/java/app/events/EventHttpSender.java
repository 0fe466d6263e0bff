/*
 * Builds and posts one batch of events as a form body. It serializes the events to a JSON array
 * and gathers app, device, locale, network, location, referrer and promo values into one parameter
 * map. It signs the key-sorted parameters with a digest over them plus the app secret, URL-encodes
 * the values and posts to serverUrl plus api/v1/event. On a non-200 reply or any exception, the
 * batch carried by the BatchCallback goes to PendingEventStore for a later flush.
 */
package app.events;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import app.analytics.EventSender;
import app.stats.DeviceInfo;
import app.stats.PrefsStore;
import app.stats.TelephonyInfo;
import app.util.UserInfo;

import com.torvotia.general.net.Request;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.SPUtils;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 数据上报模块
 */
public class EventHttpSender implements EventSender {
	public void postEvents(List<AnalyticsEvent> events, EventSender.Callback callback) {
		// An empty batch returns before any lookups or network calls, and nothing is saved.
		if (events.isEmpty()) {
			return;
		}

		HashMap uidMap = new HashMap();
		UserInfo uidInfo = EventTracker.config.userInfo;
		// Uses the configured user id when userInfo is set, otherwise the advertising id.
		uidMap.put("uid",
				uidInfo == null ? DeviceInfo.getAdvertisingId(EventTracker.appContext) : (String) uidInfo.userId);
		JSONArray jsonArray = new JSONArray();
		Iterator iterator = events.iterator();

		while (iterator.hasNext()) {
			AnalyticsEvent nextEvent = (AnalyticsEvent) iterator.next();

			try {
				// An event that fails to serialize is left out, and the rest of the batch still
				// posts.
				jsonArray.put(nextEvent.toJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// All events travel as one JSON string value, signed and URL-encoded like any other
		// parameter.
		uidMap.put("events", jsonArray.toString());
		uidMap.put("", String.valueOf(2));
		StringBuilder body = new StringBuilder();
		AtomicBoolean isFirst = new AtomicBoolean(true);
		Context appContext = EventTracker.appContext;
		String secretKey = EventTracker.config.appSecret;
		LogUtils.d("Param.map get");
		HashMap reportParams = new HashMap();
		reportParams.put("", UUID.randomUUID().toString());
		reportParams.put("", String.valueOf(System.currentTimeMillis()));
		reportParams.put("app", appContext.getPackageName());
		reportParams.put("", String.valueOf(DeviceInfo.getVersionCode(appContext)));
		reportParams.put("did", DeviceInfo.getAdvertisingId(appContext));
		reportParams.put("lang", DeviceInfo.getLocaleName());
		reportParams.put("", "android");
		reportParams.put("", Build.VERSION.RELEASE);
		reportParams.put("", Build.MANUFACTURER);
		reportParams.put("brand", Build.BRAND);
		reportParams.put("model", Build.MODEL);
		long installTime = EventTracker.config.firstInstallTime;
		// A firstInstallTime of 0 in config counts as unset and is replaced by the device's first
		// install time.
		reportParams.put("", String.valueOf(installTime == 0L ? DeviceInfo.getFirstInstallTime(appContext) : installTime));
		reportParams.put("", String.valueOf(EventTracker.config.firstEvent));
		reportParams.put("", String.valueOf(DeviceInfo.pxToDp(DeviceInfo.getScreenWidth(appContext))));
		reportParams.put("", String.valueOf(DeviceInfo.pxToDp(DeviceInfo.getScreenHeight(appContext))));
		reportParams.put("", DeviceInfo.getNetworkType(appContext));
		reportParams.put("", TelephonyInfo.getOperatorName(appContext));
		reportParams.put("", TelephonyInfo.getSimCountryIso(appContext));
		reportParams.put("", TelephonyInfo.getNetworkOperator(appContext));
		SharedPreferences prefs = PrefsStore.prefs;
		// Coordinates come from prefs and default to 0.0 when absent. Widening the float to a
		// double can add digits: 0.1f prints as 0.10000000149011612.
		reportParams.put("lat", String.valueOf((double) prefs.getFloat("Latitude", 0.0F)));
		reportParams.put("lon", String.valueOf((double) prefs.getFloat("Longitude", 0.0F)));
		// The offset is in whole hours, truncated. For UTC+5:30, 19800000/60/60/1000 gives 5.
		reportParams.put("", String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60 / 60 / 1000));
		String sign = "";
		reportParams.put("", PrefsStore.getString("referrer", ""));
		reportParams.put("", PrefsStore.getString("deeplink", ""));
		reportParams.put("imei", "");
		reportParams.put("andid", DeviceInfo.getAndroidId(appContext));
		reportParams.put("oaid", "");
		// Each promo value falls back to the literal "timeout" when nothing is stored.
		String promoSource = SPUtils.getString("adjust_network", "timeout");
		reportParams.put("promo_source", promoSource);
		String promoCampaign = SPUtils.getString("adjust_campaign", "timeout");
		reportParams.put("promo_campaign", promoCampaign);
		String promoAdgroup = SPUtils.getString("adjust_adgroup", "timeout");
		reportParams.put("promo_adgroup", promoAdgroup);
		String promoCreative = SPUtils.getString("adjust_creative", "timeout");
		reportParams.put("promo_creative", promoCreative);
		StringBuilder promoLog = new StringBuilder();
		promoLog.append("Param.map get promo_source=");
		promoLog.append(promoSource);
		Append.to(promoLog, " ,promo_campaign=", promoCampaign, " ,promo_adgroup=",
				promoAdgroup);
		LogUtils.d(promoLog.append(" ,promo_creative=").append(promoCreative).toString());
		// uidMap is merged last, so its entries replace any equal keys already present.
		reportParams.putAll(uidMap);
		StringBuilder stringBuilder = new StringBuilder();
		AtomicBoolean isFirstSigned = new AtomicBoolean(true);
		// Parameters are joined in key order for the signature
		TreeMap sortedParams = new TreeMap<>(reportParams);
		Iterator keyIterator = sortedParams.keySet().iterator();

		String k;
		String v;
		while (keyIterator.hasNext()) {
			k = (String) keyIterator.next();
			v = (String) sortedParams.get(k);
			// Only the first pair has no leading ampersand, giving a=1&b=2.
			if (isFirstSigned.getAndSet(false)) {
				Append.to(stringBuilder, k, "=", v);
			} else {
				Append.to(stringBuilder, "&", k, "=", v);
			}
		}

		String paramString = stringBuilder.toString();
		// With an empty parameter string, sign stays empty.
		if (!TextUtils.isEmpty(paramString)) {
			try {
				// Hex digest of the joined parameters followed by the secret
				MessageDigest messageDigest = MessageDigest.getInstance("");
				byte[] digestBytes =
						messageDigest.digest((paramString + secretKey).getBytes(Charset.defaultCharset()));
				StringBuilder signHex = new StringBuilder();

				for (int i = 0; i < digestBytes.length; ++i) {
					byte b = digestBytes[i];
					// Masking with 255 maps the signed byte to 0-255. Padding single digits makes
					// each byte exactly two hex chars, so 10 becomes 0a.
					v = Integer.toHexString(b & 255);
					if (v.length() == 1) {
						v = "0" + v;
					}

					signHex.append(v);
				}

				sign = signHex.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// sign is added after the digest, so it is not part of its own input.
		reportParams.put("sign", sign);
		Iterator entryIterator = reportParams.entrySet().iterator();

		Map.Entry e;
		while (entryIterator.hasNext()) {
			e = (Map.Entry) entryIterator.next();
			if (!((String) e.getKey()).equals("sign")) {
				// Values are encoded after signing, so the signature covers the raw values.
				// Replacing the value of an existing key changes no map structure during
				// iteration.
				reportParams.put((String) e.getKey(), URLEncoder.encode((String) e.getValue()));
			}
		}

		// The body follows HashMap order, not the sorted order used for signing.
		entryIterator = reportParams.entrySet().iterator();

		while (entryIterator.hasNext()) {
			e = (Map.Entry) entryIterator.next();
			if (isFirst.getAndSet(false)) {
				body.append(AppendKey.to(body, (String) e.getKey(), "", e));
			} else {
				body.append("&");
				body.append(AppendKey.to(body, (String) e.getKey(), "", e));
			}
		}

		try {
			// withAppendedPath adds api/v1/event as path segments under serverUrl.
			String url = Uri.withAppendedPath(Uri.parse(EventTracker.config.serverUrl), "api/v1/event").toString();
			if (Request.newInstance().post(url, body.toString()).getCode() != 200) {
				// Keep the events that were not accepted
				BatchCallback failed = (BatchCallback) callback;
				switch (failed.type) {
					case 0:
						PendingEventStore.savePendingEvents(failed.events);
						break;
					default:
						PendingEventStore.savePendingEvents(failed.events);
						break;
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			// A thrown error, such as a network failure or a bad URL, takes the same save path as
			// a rejected reply.
			BatchCallback failed = (BatchCallback) callback;
			switch (failed.type) {
				case 0:
					PendingEventStore.savePendingEvents(failed.events);
					break;
				default:
					PendingEventStore.savePendingEvents(failed.events);
					break;
			}
		}

	}
}
