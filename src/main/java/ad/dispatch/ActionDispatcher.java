/*
 * Bundles many unrelated callback interfaces into one class, where each preallocated instance
 * carries a fixed integer kind and every overridden method switches on that kind to pick its
 * branch. The callbacks cover decoding JSON file and memory records, describing a device or app
 * from a Context, mapping storage Cursors and Throwables, serializing payloads to bytes, storing
 * app-link referral data, completing Task continuations, and forwarding ad reward and revenue
 * events. The final kind is the only state. Methods without a switch act the same on every
 * instance.
 */
package ad.dispatch;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.util.Base64;
import android.util.JsonReader;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.torvotia.general.AdSDK;
import com.torvotia.general.ad.AdBackListener;
import com.torvotia.general.ad.AdManager;
import com.torvotia.general.ad.AdRewardListener;
import com.torvotia.general.ad.NativeAd;
import com.inmobi.media.eg;
import com.inmobi.media.ei;

import app.stats.PrefsStore;

import b3.ProtoCodec;
import i3.Serializer;
import j0.Transformer;
import m3.Event;
import m3.Listeners;
import s3.Encoders;
import t3.Payload;
import u0.DbHelper;
import u3.Bridge;
import v0.StorageException;
import x2.FileItem;
import x2.MemoryItem;
import x2.Record;
import y2.Adapters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Objects;

import okhttp3.Authenticator;
import okhttp3.Dns;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

// Each instance serves one callback role, selected by its kind.
public final class ActionDispatcher implements DbHelper.Mapper, Bridge.Listener, Listeners.Callback, Adapters.Handler, Transformer, Continuation, SuccessContinuation, AdRewardListener, AdBackListener, MaxAdRevenueListener, OnPaidEventListener, ei.a_2, com.facebook.applinks.b_2.a_2, Authenticator, Dns {

    /**
     * One shared instance per kind value from 1 to 28; a caller registers the constant whose kind
     * matches the branch it needs, and kinds with no matching case in a method fall through to
     * that method's default branch.
     */
    public static final ActionDispatcher KIND_1 = new ActionDispatcher(1);
    public static final ActionDispatcher KIND_2 = new ActionDispatcher(2);
    public static final ActionDispatcher KIND_3 = new ActionDispatcher(3);
    public static final ActionDispatcher KIND_4 = new ActionDispatcher(4);
    public static final ActionDispatcher KIND_5 = new ActionDispatcher(5);
    public static final ActionDispatcher KIND_6 = new ActionDispatcher(6);
    public static final ActionDispatcher KIND_7 = new ActionDispatcher(7);
    public static final ActionDispatcher KIND_8 = new ActionDispatcher(8);
    public static final ActionDispatcher KIND_9 = new ActionDispatcher(9);
    public static final ActionDispatcher KIND_10 = new ActionDispatcher(10);
    public static final ActionDispatcher KIND_11 = new ActionDispatcher(11);
    public static final ActionDispatcher KIND_12 = new ActionDispatcher(12);
    public static final ActionDispatcher KIND_13 = new ActionDispatcher(13);
    public static final ActionDispatcher KIND_14 = new ActionDispatcher(14);
    public static final ActionDispatcher KIND_15 = new ActionDispatcher(15);
    public static final ActionDispatcher KIND_16 = new ActionDispatcher(16);
    public static final ActionDispatcher KIND_17 = new ActionDispatcher(17);
    public static final ActionDispatcher KIND_18 = new ActionDispatcher(18);
    public static final ActionDispatcher KIND_19 = new ActionDispatcher(19);
    public static final ActionDispatcher KIND_20 = new ActionDispatcher(20);
    public static final ActionDispatcher KIND_21 = new ActionDispatcher(21);
    public static final ActionDispatcher KIND_22 = new ActionDispatcher(22);
    public static final ActionDispatcher KIND_23 = new ActionDispatcher(23);
    public static final ActionDispatcher KIND_24 = new ActionDispatcher(24);
    public static final ActionDispatcher KIND_25 = new ActionDispatcher(25);
    public static final ActionDispatcher KIND_26 = new ActionDispatcher(26);
    public static final ActionDispatcher KIND_27 = new ActionDispatcher(27);
    public static final ActionDispatcher KIND_28 = new ActionDispatcher(28);

    /**
     * Set once in the constructor and read by every switch below; two instances with the same kind
     * behave identically.
     */
    public final int kind;

    public ActionDispatcher(final int kind) {
        this.kind = kind;
    }

    /**
     * Kind 8 delegates to Adapters.readBlob, kinds 9 and 10 parse their object here, and every
     * other kind delegates to Adapters.readOther.
     */
    @NonNull
    @Override
    public Object read(@NonNull JsonReader reader) throws IOException {
        // Collects the names of absent required keys, each with a leading space, so a kind 9
        // object lacking both keys fails with "Missing required properties: filename contents".
        String missing = "";
        Long baseAddress = null;
        switch (kind) {
            case 8:
                return Adapters.readBlob(reader);
            // Unknown keys are skipped with skipValue, so extra fields in the object do not break
            // parsing; contents must be Base64 that decodes under the NO_WRAP flag.
            case 9: {
                reader.beginObject();
                String filename = null;
                byte[] contents = null;
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    switch (name) {
                        case "filename":
                            filename = reader.nextString();
                            Objects.requireNonNull(filename, "Null filename");
                            break;
                        case "contents":
                            contents = Base64.decode(reader.nextString(), Base64.NO_WRAP);
                            Objects.requireNonNull(contents, "Null contents");
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                // Consumes the closing brace so the reader is positioned after this object for
                // whatever the caller reads next.
                reader.endObject();
                if (filename == null) {
                    missing = " filename";
                }
                if (contents == null) {
                    missing = missing + " contents";
                }
                if (!missing.isEmpty()) {
                    throw new IllegalStateException("Missing required properties:" + missing);
                }
                return new FileItem(filename, contents, null);
            }
            // baseAddress, size and name are required; uuid is optional and stays null when
            // absent, otherwise its Base64 text is decoded and turned into a String with
            // Record.CHARSET.
            case 10: {
                reader.beginObject();
                Long size = null;
                String name = null;
                String uuid = null;
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    switch (key) {
                        case "name":
                            name = reader.nextString();
                            Objects.requireNonNull(name, "Null name");
                            break;
                        case "size":
                            size = reader.nextLong();
                            break;
                        case "uuid":
                            byte[] bytes = Base64.decode(reader.nextString(), Base64.NO_WRAP);
                            uuid = new String(bytes, Record.CHARSET);
                            break;
                        case "baseAddress":
                            baseAddress = reader.nextLong();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                reader.endObject();
                // The checks run in the order baseAddress, size, name, which fixes the message
                // order; an object with only baseAddress yields "Missing required properties: size
                // name".
                if (baseAddress == null) {
                    missing = " baseAddress";
                }
                if (size == null) {
                    missing = missing + " size";
                }
                if (name == null) {
                    missing = missing + " name";
                }
                if (!missing.isEmpty()) {
                    throw new IllegalStateException("Missing required properties:" + missing);
                }
                return new MemoryItem(baseAddress, size, name, uuid, null);
            }
            default:
                return Adapters.readOther(reader);
        }
    }

    /**
     * Kind 5 returns the app's targetSdkVersion as decimal text (33 becomes "33"), or "" when
     * there is no ApplicationInfo; every other kind returns a device-type label.
     */
    @NonNull
    @Override
    public String describe(@NonNull Object o) {
        switch (kind) {
            case 5:
                final ApplicationInfo value = ((Context) o).getApplicationInfo();

                if (value != null) {
                    return String.valueOf(value.targetSdkVersion);
                }
                return "";
            default:
                Context context = (Context) o;
                String deviceType = "";
                final int currentVersion = Build.VERSION.SDK_INT;

                // The checks run in priority order, so a device reporting several features gets
                // the first match; automotive is tested only from API 23 and embedded only from
                // API 26, and a device matching none returns "".
                if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION)) {
                    deviceType = "tv";
                } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                    deviceType = "watch";
                } else if (currentVersion >= Build.VERSION_CODES.M &&
                        context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE)) {
                    deviceType = "auto";
                } else if (currentVersion >= Build.VERSION_CODES.O && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_EMBEDDED)) {
                    deviceType = "embedded";
                }

                return deviceType;
        }
    }

    /**
     * Kinds 1 and 2 never return: they wrap the given Throwable in a StorageException. Kind 3
     * yields a Boolean for a non-empty cursor, kind 4 a Long or null, kind 12 UTF-8 bytes of the
     * ProtoCodec encoding, and any other kind serialized Payload bytes.
     */
    @Nullable
    @Override
    public Object apply(@NonNull Object o) {
        switch (kind) {
            case 1: {
                final Throwable throwable = (Throwable) o;
                throw new StorageException("Timed out while trying to open db.", throwable);
            }
            case 2: {
                final Throwable throwable = (Throwable) o;
                throw new StorageException("Timed out while trying to acquire the lock.", throwable);
            }
            case 3: {
                final Cursor cursor = (Cursor) o;
                return cursor.getCount() > 0;
            }
            case 4: {
                final Cursor cursor = (Cursor) o;
                // On a fresh cursor this advances to the first row, so the result is column 0 of
                // that row, or null when the query returned no rows.
                if (cursor.moveToNext()) {
                    return cursor.getLong(0);
                } else {
                    return null;
                }
            }
            case 12:
                final Record record = (Record) o;
                return ProtoCodec.instance.encode(record).getBytes(Charset.forName("UTF-8"));
            default:
                final Payload payload = (Payload) o;
                Objects.requireNonNull(payload);
                final Serializer serializer = Encoders.serializer;
                Objects.requireNonNull(serializer);
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // An IOException is dropped here, so the result holds whatever bytes were written
                // before it, possibly an empty array.
                try {
                    serializer.serialize(payload, byteArrayOutputStream);
                } catch (IOException ignored) {
                }
                return byteArrayOutputStream.toByteArray();
        }
    }

    @Override
    public void a(com.facebook.applinks.b_2 appLinkData) {
        if (appLinkData != null && appLinkData.a != null) {
            final String referral_data = appLinkData.a.toString().substring(appLinkData.a.toString().indexOf("?") + 1);
            PrefsStore.putValue("deeplink", referral_data);
        }
    }

    /**
     * Returning null tells OkHttp not to retry the request with credentials, so an authentication
     * challenge ends with the original response.
     */
    @Nullable
    @Override
    public Request authenticate(@Nullable Route route, @NonNull Response response) {
        return null;
    }

    @Override
    public void onEvent(Event event) {
    }

    @Override
    public List lookup(String hostname) {
        return okhttp3.a_2.a(hostname);
    }

    /**
     * The task is ignored. Kind 13 yields the boxed Integer -1 and every other kind yields 403.
     */
    @Override
    public Object then(@NonNull Task task) {
        switch (kind) {
            case 13: {
                return -1;
            }
            default: {
                return 403;
            }
        }
    }

    /**
     * The argument is cast but not used, so a non-null value of another type throws
     * ClassCastException; otherwise the result is an already completed Task holding null.
     */
    @Override
    public Task then(@Nullable Object object) {
        com.google.firebase.remoteconfig.internal.c_2.a_2 result = (com.google.firebase.remoteconfig.internal.c_2.a_2) object;
        return Tasks.forResult(null);
    }

    /**
     * Both branches make the same call, so revenue is forwarded the same way for every kind.
     */
    @Override
    public void onAdRevenuePaid(@NonNull MaxAd maxAd) {
        switch (kind) {
            case 21:
                AdSDK.trackAdRevenue(maxAd);
                break;
            default:
                AdSDK.trackAdRevenue(maxAd);
                break;
        }
    }

    /**
     * Kinds 17 and 18 route the reward flag to AfterPlayVideo; every other kind routes it to
     * AfterPlayInterstitial.
     */
    @Override
    public void onReward(boolean flag) {
        switch (kind) {
            case 17:
                com.torvotia.general.ad.AdSDK.AfterPlayVideo(flag);
                break;
            case 18:
                com.torvotia.general.ad.AdSDK.AfterPlayVideo(flag);
                break;
            default:
                com.torvotia.general.ad.AdSDK.AfterPlayInterstitial(flag);
                break;
        }
    }

    /**
     * Forwards code and message to AfterPay the same way for every kind.
     */
    @Override
    public void onBack(int code, String message) {
        com.torvotia.general.ad.AdSDK.AfterPay(code, message);
    }

    @Override
    public void onImpressed(View view, @Nullable Object o) {
        eg.b(view, o);
    }

    /**
     * Kind 23 hands the paid value to NativeAd.dispatchPaidEvent; every other kind sends it to
     * AdManager.trackAdRevenue.
     */
    @Override
    public void onPaidEvent(@NonNull final AdValue adValue) {
        switch (kind) {
            case 23:
                NativeAd.dispatchPaidEvent(adValue);
                break;
            default:
                AdManager.trackAdRevenue(adValue);
                break;
        }
    }
}
