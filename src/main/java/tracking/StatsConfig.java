/*
 * Adds no behaviour: construction passes the builder straight to AnalyticsConfig.
 */
package tracking;

import app.analytics.AnalyticsConfig;

/** The statistics block's name for the events pipeline's config (its Builder is AnalyticsConfig's). */
public class StatsConfig extends AnalyticsConfig {
	public StatsConfig(Builder builder) {
		super(builder);
	}
}
