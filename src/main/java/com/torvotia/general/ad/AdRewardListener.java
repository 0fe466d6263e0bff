/*
 * Single callback that receives a boolean when a reward outcome is reported.
 */
package com.torvotia.general.ad;

public interface AdRewardListener {
    void onReward(boolean tips);
}
