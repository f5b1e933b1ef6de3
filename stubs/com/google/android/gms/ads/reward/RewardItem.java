// Stand-in for the Google Mobile Ads SDK's reward (com.google.android.gms.ads.reward.RewardItem).
package com.google.android.gms.ads.reward;

/**
 * This stub carries no reward type or amount. The Mobile Ads SDK's RewardItem reports both.
 */
public class RewardItem {
    RewardItem() {
    }
}
