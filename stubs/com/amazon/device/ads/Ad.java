// Stand-in for the Amazon Mobile Ads SDK: com.amazon.device.ads.Ad.
package com.amazon.device.ads;

/**
 * Any ad (banner or interstitial) named in listener calls.
 */
public interface Ad {
}
