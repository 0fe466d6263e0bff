/*
 * Listener adding nothing of its own to AdListeners.AdEventBase behaviour.
 */
package app.melvovia.ad;

import listeners.AdListeners;

public class DefaultAdEventListener extends AdListeners.AdEventBase {
}
