/*
 * Empty interface for ad event callbacks, annotated for main-thread delivery.
 */
package app.melvovia.ad;

import androidx.annotation.MainThread;

@MainThread
public interface AdEventListener {

}
