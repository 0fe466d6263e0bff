/*
 * Exposes ActionDispatcher.KIND_25 under a name, as the handler for deferred app links.
 */
package statslinks;

import ad.dispatch.ActionDispatcher;

import com.facebook.applinks.b_2;

/** Stores the query of a deferred app link as the "deeplink" value. */
public final class StatsLinkHandlers {
	public static final b_2.a_2 DEFERRED_LINK_HANDLER = ActionDispatcher.KIND_25;
}
