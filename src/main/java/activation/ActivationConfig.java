/*
 * Adds no fields or behaviour; its constructor only hands the builder to AnalyticsConfig, which
 * copies the values.
 */
package activation;

import app.analytics.AnalyticsConfig;

/** The activation block's config, the same type as the statistics block's. */
public class ActivationConfig extends AnalyticsConfig {
	public ActivationConfig(Builder builder) {
		super(builder);
	}
}
