// Stand-in for AppLovin MAX's reward given to onUserRewarded.
package com.applovin.mediation;

/**
 * Empty here; MAX's reward has getLabel and getAmount.
 */
public class MaxReward {
}
