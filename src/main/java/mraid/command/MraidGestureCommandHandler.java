/*
 * Runs a single MRAID command chosen once by commandType: a calendar insert, expand, resize,
 * picture download or video launch. Every branch first requires a "params" object. It then casts
 * the context to g_2, calls k() when the command came with a user gesture, and works directly on
 * the controller's fields. Failures after the params check are passed as a message plus the
 * command name to c on one of the controller's c_2 holders, or are only logged, and execute then
 * returns null. Expand and resize act only when the holder in controller.a is in DEFAULT or
 * RESIZED.
 */
package mraid.command;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import sdk.AdError;
import com.torvotia.general.R;
import com.pubmatic.sdk.common.log.POBLog;
import com.pubmatic.sdk.webrendering.mraid.POBVideoPlayerActivity;
import com.pubmatic.sdk.webrendering.mraid.a_2;
import com.pubmatic.sdk.webrendering.mraid.c_2;
import com.pubmatic.sdk.webrendering.mraid.d_2;
import com.pubmatic.sdk.webrendering.mraid.f_2;
import com.pubmatic.sdk.webrendering.mraid.g_2;
import com.pubmatic.sdk.webrendering.mraid.h_2;
import com.pubmatic.sdk.webrendering.mraid.i_2;
import http.HttpRequest;
import http.RequestRetryPolicy;
import imaging.PictureRequest;
import measurement.MeasurementProvider;
import network.NetworkHandler;
import network.RequestErrorListener;
import network.RequestSuccessListener;
import renderer.RendererListener;
import ui.ViewUtils;
import util.AdViewUtils;
import webview.AdWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Runs one of five MRAID commands, picked by commandType. Each command casts the MraidContext to
 * g_2, so only a g_2 context can be passed in.
 */
public class MraidGestureCommandHandler implements MraidCommand {

  /**
   * Fixed at construction, so an instance always runs the same branch. Every value outside 0 to 3
   * runs playVideo.
   */
  public final int commandType;

  public MraidGestureCommandHandler(int commandType) {
    this.commandType = commandType;
  }

  /**
   * Maps 0 to 3 to the names shown. Any other value, negative ones included, maps to "playVideo",
   * matching the default branch of execute.
   */
  public String getName() {
    switch (commandType) {
      case 0:
        return "createCalendarEvent";
      case 1:
        return "expand";
      case 2:
        return "resize";
      case 3:
        return "storePicture";
      default:
        return "playVideo";
    }
  }

  /**
   * Returns an AdError with code 1009 only when "params" is missing, or when playVideo has no
   * "url". Every other failure is reported through the controller or the log, and the method then
   * returns null.
   */
  @Override
  public AdError execute(JSONObject jsonObject,
      MraidContext context,
      boolean userGesture) {
    JSONObject params;
    String url;
    boolean allowOrientationChange;
    String forceOrientation;

    g_2 controller;
    switch (commandType) {
      case 0:
        // optJSONObject gives null both when "params" is absent and when it is not an object, so a
        // string params also returns 1009.
        params = jsonObject.optJSONObject("params");
        if (params == null) {
          return new AdError(
              1009,
              "Invalid MRAID command for " + "createcalendarevent");
        }

        // The event arrives as a JSON string. An empty or malformed string throws when parsed, and
        // the generic catch below reports it as "Something went wrong."
        String event = params.optString("event");
        // A context that is not a g_2 throws ClassCastException here, and a null one fails the
        // next line. Both happen outside the try, so they leave execute as exceptions instead of
        // being reported.
        controller = (g_2) context;
        Objects.requireNonNull(controller);
        // k() runs before the event is parsed, so it happens even when the event turns out to be
        // invalid.
        if (userGesture) {
          controller.k();
        }

        try {
          JSONObject json = new JSONObject(event);
          // org.json gives a whole number within int range as Integer and a larger one as Long.
          // {"title":"Demo","count":3} yields a String extra and an int extra, while a count of
          // 3000000000 would become a long extra.
          Map<String, Object> calendarParams = JsonUtils.toMap(json);
          POBLog.debug("POBMraidController", "calendarParams :%s", calendarParams.toString());
          // ACTION_INSERT with the calendar event item type asks a calendar app to open a new
          // event prefilled from the extras.
          Intent intent =
              new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event");

          for (Map.Entry<String, Object> entry : calendarParams.entrySet()) {
            String dataKey = entry.getKey();
            Object dataValue = entry.getValue();
            // Long and Integer values become numeric extras. Any other value is cast to String, so
            // a Boolean or Double value throws ClassCastException, which ends in the generic
            // catch.
            if (dataValue instanceof Long) {
              intent.putExtra(dataKey, ((Long) dataValue).longValue());
            } else if (dataValue instanceof Integer) {
              intent.putExtra(dataKey, ((Integer) dataValue).intValue());
            } else {
              intent.putExtra(dataKey, (String) dataValue);
            }
          }

          // Needed when startActivity is called from a context that is not an Activity.
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          // The activity is started from the controller's Context q. The onExternalAppOpened
          // notification below fires only once this call returned without throwing.
          controller.q.startActivity(intent);
          MraidControllerListener crListener = controller.e;
          if (crListener != null) {
            RendererListener rendererListener = ((MraidRenderer) crListener).rendererListener;
            if (rendererListener != null) {
              rendererListener.onExternalAppOpened();
            }
          }
        } catch (ActivityNotFoundException e) {
          // Raised by startActivity when no installed app accepts the insert intent. The event is
          // then neither shown nor announced through onExternalAppOpened.
          controller.c
              .c("Device does not have calendar app." + e.getLocalizedMessage(),
                  "createCalendarEvent");
          POBLog.error("POBMraidController", "Device does not have calendar app.%s", new Object[]{
              e.getLocalizedMessage()});
        } catch (IllegalArgumentException e) {
          // Placed ahead of the generic catch so it gets its own message. The generic catch must
          // stay last, or the more specific catches become unreachable and the code does not
          // compile.
          controller.c
              .c("Error parsing calendar event data." + e.getLocalizedMessage(),
                  "createCalendarEvent");
          POBLog.error("POBMraidController", "Error parsing calendar event data.%s",
              new Object[]{e.getLocalizedMessage()});
        } catch (Exception e) {
          controller.c
              .c("Something went wrong." + e.getLocalizedMessage(), "createCalendarEvent");
          POBLog.error("POBMraidController", "Something went wrong.%s", new Object[]{
              e.getLocalizedMessage()});
        }

        break;
      case 1:
        params = jsonObject.optJSONObject("params");
        if (params == null) {
          return new AdError(1009, "Invalid MRAID command for expand() event");
        }

        // Null when "url" is missing. A missing url and an empty one both expand in place.
        url = params.optString("url", null);
        controller = (g_2) context;
        // Only inline placements can expand. Interstitials are refused with an error.
        if (controller.b_4.equals("inline")) {
          if (userGesture) {
            controller.k();
          }

          c_2 oldExpView = controller.a;
          // In any state other than DEFAULT or RESIZED the command does nothing and reports
          // nothing.
          if (oldExpView.d == a_2.DEFAULT || oldExpView.d == a_2.RESIZED) {
            c_2 expView;
            // A non-empty url gives a two-part expand in a new web view. Without one, the current
            // web view is expanded in place.
            if (url != null && !url.isEmpty()) {
              // Set before the web view is created, so m stays true even when creation or the URL
              // check below fails.
              controller.m = true;
              AdWebView webView =
                  AdWebView.create(controller.q);
              if (webView != null && !AdViewUtils.isInvalidUrl(url)) {
                webView.getSettings().setJavaScriptEnabled(true);
                controller.d = new g_2.d_2();
                // The touch listener and the client are attached before loadUrl, so the first page
                // load already goes through them.
                webView.setOnTouchListener(controller.d);
                controller.b(webView);
                expView = new c_2(webView);
                controller.d(expView,
                    true,
                    false);
                expView.e = controller;
                TwoPartExpandClient client = new TwoPartExpandClient(controller, expView, webView);
                client.enabled = true;
                webView.setWebViewClient(client);
                controller.f(webView, expView);
                webView.loadUrl(url);
              } else {
                POBLog.error("POBMraidController",
                    "Unable to render two-part expand, as webview or URL is not available");
                // On failure the original holder stays in use and receives the error. No new
                // holder is made.
                expView = controller.a;
                expView.c("Unable to render two-part expand.",
                    "expand");
              }
            } else {
              // In-place expand ends in the same f call as the two-part path, but with the current
              // holder's own web view a instead of a new one.
              expView = controller.a;
              controller.f(expView.a, expView);
            }
          }
        } else {
          // Reached for any placement type other than "inline", not only for interstitials. The
          // error goes to the current holder.
          POBLog.error("POBMraidController", "Can't expand interstitial ad.");
          controller.a.c("Can't expand interstitial ad.",
              "expand");
        }

        break;
      case 2:
        params = jsonObject.optJSONObject("params");
        if (params == null) {
          return new AdError(1009, "Invalid MRAID command for resize event");
        }

        // Missing sizes default to 0, which fails the 50x50 minimum below. All size and position
        // math here is in dp, and is converted to pixels only when the result is built.
        int resizeWidth = params.optInt("width", 0);
        int resizeHeight = params.optInt("height", 0);
        int offsetX = params.optInt("offsetX", 0);
        int offsetY = params.optInt("offsetY", 0);
        boolean allowOffscreen = params.optBoolean("allowOffscreen", false);
        controller = (g_2) context;
        if (controller.b_4.equals("inline")) {
          if (userGesture) {
            controller.k();
          }

          Context controllerContext =
              controller.q;
          // The same purpose is used both times the close button is registered as a friendly
          // obstruction below.
          MeasurementProvider.ObstructionPurpose purpose =
              MeasurementProvider.ObstructionPurpose.CLOSE_AD;
          // Unlike expand, a wrong state here is reported, using the state's c text, before
          // anything changes.
          if (controller.a.d != a_2.DEFAULT && controller.a.d != a_2.RESIZED) {
            POBLog.debug("POBMraidController",
                "Ad is already open in " + controller.a.d.c + " state!");
            controller.a.c("Ad is already open in " + controller.a.d.c + " state!", "resize");
          } else {
            int[] screenLocation = AdViewUtils.getLocationOnScreen(controller.a.a);
            int screenLeft = screenLocation[0];
            int screenTop = screenLocation[1];
            // Taken only while in DEFAULT, so a second resize does not overwrite the size captured
            // before the first one.
            if (controller.a.d.equals(a_2.DEFAULT)) {
              controller.n = controller.a.a.getWidth();
              controller.o = controller.a.a.getHeight();
            }

            // The close-button drawable size is converted to dp so it can be compared with the dp
            // screen size in the offscreen check.
            Drawable drawable =
                controllerContext.getResources().getDrawable(R.drawable.pob_close_button);
            int closeButtomWidth = AdViewUtils.pixelsToDp(drawable.getIntrinsicWidth());
            int closeButtomHeight = AdViewUtils.pixelsToDp(drawable.getIntrinsicHeight());
            // The display size comes from the system Resources, not from the controller's Context.
            int screenWidth =
                AdViewUtils.pixelsToDp(Resources.getSystem().getDisplayMetrics().widthPixels);
            int screenHeight =
                AdViewUtils.pixelsToDp(Resources.getSystem().getDisplayMetrics().heightPixels);
            // Offsets are relative to the web view's current screen position: a view at left 40
            // with offsetX 20 gives newLeft 60.
            int newLeft = screenLeft + offsetX;
            int newTop = screenTop + offsetY;
            ResizeResult result;
            // Rejected only when both dimensions reach the screen size. One oversized dimension
            // passes this check and is clamped below unless allowOffscreen is set.
            if (resizeWidth >= screenWidth && resizeHeight >= screenHeight) {
              result = new ResizeResult(false, "Size must be smaller than the max size.");
            } else if (resizeWidth >= 50 && resizeHeight >= 50) {
              boolean resizeCloseNotVisible = false;
              // Offscreen placement is not clamped. It fails if the close-button area would leave
              // the screen: the right edge must be between closeButtomWidth and screenWidth, and
              // the top between 0 and screenHeight minus closeButtomHeight.
              if (allowOffscreen) {
                // Worked case with screenWidth 360, screenHeight 640 and a close button 24 wide
                // and 24 high. newLeft 300 with width 100 gives newRight 400, which is over 360,
                // so it fails. newLeft -90 gives newRight 10, which is under 24, so it fails.
                // newTop 620 is over 640 - 24 = 616, so it fails.
                int newRight = newLeft + resizeWidth;
                resizeCloseNotVisible =
                    newRight < closeButtomWidth || newRight > screenWidth ||
                    newTop < 0 || newTop > screenHeight - closeButtomHeight;
              } else {
                // Clamping runs only without allowOffscreen: a 500x300 request on a 360x640 screen
                // becomes 360x300.
                if (resizeWidth > screenWidth) {
                  resizeWidth = screenWidth;
                }

                if (resizeHeight > screenHeight) {
                  resizeHeight = screenHeight;
                }

                // Shifts the ad back inside the screen. With screenWidth 360, newLeft 300 and
                // width 100, the right edge 400 overshoots by 40, so actualX = 260. A negative
                // position becomes 0.
                int actualX = newLeft < 0 ? 0 : (newLeft + resizeWidth > screenWidth ?
                    (int) ((double) newLeft - (double) (newLeft +
                        resizeWidth - screenWidth)) :
                    newLeft);
                // The size was clamped first, so screenHeight - resizeHeight is never negative,
                // and actualY stays between 0 and that value; the same holds for actualX.
                int actualY = newTop < 0 ? 0 : (newTop + resizeHeight > screenHeight ?
                    (int) ((double) newTop - (double) (newTop + resizeHeight - screenHeight)) :
                    newTop);
                // Both lines reduce to newLeft = actualX and newTop = actualY.
                newLeft = (int) ((double) newLeft - (double) (newLeft - actualX));
                newTop = (int) ((double) newTop - (double) (newTop - actualY));
              }

              // Only the allowOffscreen path can set this. The clamped path always succeeds once
              // it is past the size checks.
              if (resizeCloseNotVisible) {
                result = new ResizeResult(false,
                    "Not able to show Close Button! " + "No Space for close Button.");
              } else {
                // Results go back to pixels here. This constructor takes height before width, and
                // the fields are read back by name below.
                result = new ResizeResult(AdViewUtils.dpToPixels(newLeft),
                    AdViewUtils.dpToPixels(newTop),
                    AdViewUtils.dpToPixels(resizeHeight),
                    AdViewUtils.dpToPixels(resizeWidth),
                    true, "Ok");
              }
            } else {
              result = new ResizeResult(false,
                  "Size must be greater than the 50x50 size.");
            }

            if (!result.success) {
              controller.a.c(result.reason, "resize");
              // This break leaves the whole switch, so the close-button registration further down
              // is skipped for a rejected resize.
              break;
            }

            int x = result.x;
            int y = result.y;
            int width = result.width;
            int height = result.height;
            h_2 existingResizeView = controller.i;
            // The first resize moves the web view out of its parent into a new h_2 container.
            // Later resizes only update the container's layout params.
            if (existingResizeView == null) {
              // h is set to the parent before the null check, so it becomes null when the web view
              // has no parent.
              ViewGroup parent = (ViewGroup) controller.a.a.getParent();
              controller.h = parent;
              if (parent != null) {
                // The web view must be removed from its old parent before it is added to the
                // container below. A view cannot have two parents.
                controller.h.removeView(controller.a.a);
                controller.i = new h_2(controller.q);
                h_2 newResizeView =
                    controller.i;
                ImageView view =
                    newResizeView.g;
                // The container is added at full size to the root view of the old parent, so its x
                // and y margins place the ad relative to that root.
                ViewGroup rootView = (ViewGroup) controller.h.getRootView();
                h_2 resizeView =
                    controller.i;
                // Place the web view and a close button inside the resize container
                {
                  AdWebView webView = controller.a.a;
                  f_2 listener = new f_2(controller);
                  resizeView.e = webView;
                  resizeView.d = webView.getContext();
                  resizeView.c = rootView;
                  resizeView.f = listener;
                  resizeView.g =
                      ViewUtils.createImageView(resizeView.getContext(),
                          R.id.pob_close_btn, R.drawable.pob_ic_close_black_24dp);
                  // The close button is aligned to the right edge of the inner layout. It is added
                  // after the web view, so it draws above it.
                  RelativeLayout.LayoutParams closeBtnLayoutParams =
                      new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                          ViewGroup.LayoutParams.WRAP_CONTENT);
                  closeBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                  resizeView.g.setOnClickListener(new i_2(resizeView, webView));
                  resizeView.h = new RelativeLayout(resizeView.d);
                  // The inner layout gets the result's pixel size, with x and y as its left and
                  // top margins inside the full-size container.
                  RelativeLayout.LayoutParams wvContainerLayoutParams =
                      new RelativeLayout.LayoutParams(width, height);
                  wvContainerLayoutParams.setMargins(x, y, Integer.MIN_VALUE,
                      Integer.MIN_VALUE);
                  RelativeLayout.LayoutParams webViewLayoutParams =
                      new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                          ViewGroup.LayoutParams.MATCH_PARENT);
                  resizeView.h.addView(webView, webViewLayoutParams);
                  resizeView.h.addView(resizeView.g, closeBtnLayoutParams);
                  resizeView.addView(resizeView.h, wvContainerLayoutParams);
                  AdWebView containedWebView = resizeView.e;
                  if (containedWebView != null) {
                    containedWebView.setWebViewBackPress(resizeView.l);
                  }

                  resizeView.setOnTouchListener(resizeView);
                  RelativeLayout.LayoutParams layoutParams =
                      new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                          ViewGroup.LayoutParams.MATCH_PARENT);
                  ViewGroup target = resizeView.c;
                  if (target != null) {
                    // Inserted at index 0, then moved to the front by bringChildToFront in the
                    // next block.
                    target.addView(resizeView, 0, layoutParams);
                  }

                  resizeView.i = AdViewUtils.getOrientation(resizeView.d);
                }
                h_2 shownView =
                    controller.i;
                // Bring the resize container to the front and watch its layout
                {
                  ViewGroup target = shownView.c;
                  if (target != null) {
                    target.bringChildToFront(shownView);
                    shownView.c.requestFocus();
                  }

                  shownView.getViewTreeObserver().addOnGlobalLayoutListener(shownView.k);
                }
                MraidControllerListener crListener = controller.e;
                // This first registration runs only when the container has just been created.
                if (crListener != null && view != null) {
                  MeasurementProvider am = ((MraidRenderer) crListener).measurementProvider;
                  if (am != null) {
                    am.addFriendlyObstructions(view, purpose);
                  }
                }
              } else {
                POBLog.error("POBMraidController",
                    "Unable to resize as web view parent view is null");
                // Nothing has moved yet, because the web view is removed only when a parent
                // exists. The break also skips the state change.
                controller.a.c("Unable to resize as web view parent view is null", "resize");
                break;
              }
            } else if (existingResizeView.h != null) {
              RelativeLayout.LayoutParams layoutParams = new
                  RelativeLayout.LayoutParams(width, height);
              layoutParams.setMargins(x, y, Integer.MIN_VALUE,
                  Integer.MIN_VALUE);
              existingResizeView.updateViewLayout(existingResizeView.h, layoutParams);
            }

            // controller.m() runs only on the move out of DEFAULT, not when an already resized ad
            // is resized again.
            if (controller.a.d == a_2.DEFAULT) {
              controller.m();
            }

            // The state changes only after the layout is in place; a resize with no parent view
            // fails above.
            controller.a.d = a_2.RESIZED;
            controller.c(controller.a, false);
            controller.c = controller.a;
          }

          // Runs after the state check whether it passed or failed, unless a break above left the
          // switch. It registers whichever close button controller.i holds at that time.
          MraidControllerListener crListener = controller.e;
          if (crListener != null) {
            h_2 resizeView =
                controller.i;
            if (resizeView != null) {
              ImageView view = resizeView.g;
              if (view != null) {
                MeasurementProvider provider = ((MraidRenderer) crListener).measurementProvider;
                if (provider != null) {
                  provider.addFriendlyObstructions(view, purpose);
                }
              }
            }
          }
        } else {
          POBLog.error("POBMraidController", "Can't resize Interstitial ad.");
          controller.a.c("Can't perform resize on " + "Interstitial ad.", "resize");
        }

        break;
      case 3:
        params = jsonObject.optJSONObject("params");
        if (params == null) {
          return new AdError(1009, "Invalid MRAID command for storepicture event");
        }

        // The "storePicture" key is preferred. The plain "url" key is the fallback.
        url = params.optString("storePicture", params.optString("url"));

        controller = (g_2) context;
        if (userGesture) {
          controller.k();
        }

        // An empty URL is reported to the controller and nothing is downloaded.
        if (url != null && url.isEmpty()) {
          controller.c.c("Missing picture url.", "storePicture");
        } else if (AdViewUtils.hasPermission(controller.q,
            "android.permission.WRITE_EXTERNAL_STORAGE")) {
          // The handler and the listener are created on first use and reused by later storePicture
          // calls.
          if (controller.r == null) {
            controller.r =
                new NetworkHandler(controller.q);
          }

          if (controller.s == null) {
            controller.s = new StorePictureListener(controller);
          }

          Map<String, String> headers = new HashMap<>();
          NetworkHandler networkHandler = controller.r;
          NetworkHandler.ResponseListener<String> pictureListener = controller.s;
          if (url != null) {
            // Success and failure are both wrapped around the same listener, so one
            // StorePictureListener sees the outcome.
            HttpRequest request = new PictureRequest(url,
                new RequestSuccessListener(pictureListener), 0, 0, null, null,
                new RequestErrorListener(pictureListener));
            request.retryPolicy = new RequestRetryPolicy(5000, 0, 1.0F);
            // The tag is the one that cancelRequests below uses to drop this handler's requests.
            networkHandler.addRequest(request, "POBMraidController");
          } else if (pictureListener != null) {
            // Without a URL the download fails at once and the network handler is released
            StorePictureListener storeListener = (StorePictureListener) pictureListener;
            POBLog.error("POBMraidController", "Network error connecting to url.");
            g_2 failedController = storeListener.controller;
            NetworkHandler failedHandler = failedController.r;
            if (failedHandler != null) {
              failedHandler.cancelRequests("POBMraidController");
              failedController.r = null;
            }
            failedController.s = null;
          }
        } else {
          controller.c
              .c(
                  "App does not have WRITE_EXTERNAL_STORAGE permission " + "to store the picture.",
                  "storePicture");
        }
        break;
      default:
        params = jsonObject.optJSONObject("params");
        if (params == null) {
          return new AdError(1009, "Invalid MRAID command for playVideo event");
        }

        // A missing url returns an error to the caller. A present but invalid url is only logged.
        url = params.optString("url", null);
        if (url == null) {
          return new AdError(1009, "Invalid MRAID Url for playVideo event");
        }

        // This uses the same cast and null check as the calendar branch, and both failures leave
        // execute as exceptions.
        controller = (g_2) context;
        Objects.requireNonNull(controller);
        if (userGesture) {
          controller.k();
        }

        if (!AdViewUtils.isInvalidUrl(url)) {
          forceOrientation = null;
          // Interstitials default to the current orientation, with 2 taken as landscape. Inline
          // ads get no default.
          if (controller.b_4.equals("interstitial")) {
            forceOrientation =
                AdViewUtils.getOrientation(controller.q) == Configuration.ORIENTATION_LANDSCAPE ?
                "sensor_landscape" : "portrait";
          }

          // Orientation properties from controller.l override the default. allowOrientationChange
          // is false unless the stored value parses as "true".
          if (controller.l != null) {
            if (controller.l.get("forceOrientation") != null) {
              forceOrientation = controller.l.get("forceOrientation");
            }

            // If l holds allowOrientationChange "TRUE", the bundle gets AllowOrientationChange
            // true, since parseBoolean ignores case. A missing value parses as false.
            allowOrientationChange =
                Boolean.parseBoolean(controller.l.get("allowOrientationChange"));
          } else {
            allowOrientationChange = false;
          }

          Bundle orientationProperties = new Bundle();
          // The bundle stays empty when no forced orientation is known, so allowOrientationChange
          // is then not sent either.
          if (forceOrientation != null) {
            orientationProperties.putString("ForceOrientation", forceOrientation);
            orientationProperties.putBoolean("AllowOrientationChange", allowOrientationChange);
          }

          Context controllerContext =
              controller.q;
          // Each call makes a new d_2 and appends it to the static list that all controllers
          // share.
          d_2 listener = new d_2(controller);
          // The listener goes into a static list on the activity. The intent carries only the
          // listener's hash code, not the listener itself.
          if (POBVideoPlayerActivity.i == null) {
            POBVideoPlayerActivity.i = new ArrayList<>();
          }
          POBVideoPlayerActivity.i.add(listener);

          Intent intent = new Intent(controllerContext, POBVideoPlayerActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.putExtra("URL", url);
          intent.putExtra("listener_hash_code", listener.hashCode());
          intent.putExtra("bundle_extra", orientationProperties);
          controllerContext.startActivity(intent);
        } else {
          POBLog.debug("POBMraidController", "Can't launch video player due to invalid URL");
        }
    }

    return null;
  }

  /**
   * Every command handled here requires a user gesture.
   */
  @Override
  public boolean isUserGestureRequired() {
    return true;
  }
}
