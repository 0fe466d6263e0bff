/*
 * Response callback for a picture download. On success the downloaded path is inserted into the
 * shared images store under the title "picture". On failure it logs and reports through the
 * controller's c with the action "storePicture". Both paths end in release, so the controller's r
 * and s are cleared whatever the outcome.
 */
package mraid.command;

import android.provider.MediaStore;

import com.pubmatic.sdk.common.log.POBLog;
import com.pubmatic.sdk.webrendering.mraid.g_2;

import network.NetworkHandler;

/**
 * Stores a downloaded picture in the gallery, or tells the creative it failed; either way the
 * controller's network handler is released.
 */
public class StorePictureListener implements NetworkHandler.ResponseListener<String> {

    public final g_2 controller;

    public StorePictureListener(g_2 controller) {
        this.controller = controller;
    }

    @Override
    public void onSuccess(String path) {
        try {
            // insertImage reads the file at path, and any exception it throws is reported through
            // c rather than propagated, so release still runs.
            MediaStore.Images.Media.insertImage(controller.q.getContentResolver(), path, "picture", null);
        } catch (Exception e) {
            controller.c.c("Picture could not be stored: " + e.getMessage(), "storePicture");
        }
        release();
    }

    @Override
    public void onFailure(String error) {
        POBLog.error("POBMraidController", "Network error connecting to url.");
        controller.c.c("Network error connecting to url.", "storePicture");
        release();
    }

    private void release() {
        // The null check keeps release harmless when r was already cleared by an earlier call.
        if (controller.r != null) {
            controller.r.cancelRequests("POBMraidController");
            controller.r = null;
        }
        // s is cleared even when r was already null.
        controller.s = null;
    }
}
