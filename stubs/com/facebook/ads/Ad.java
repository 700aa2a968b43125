// Stand-in for the Facebook Audience Network SDK: com.facebook.ads.Ad.
package com.facebook.ads;

/**
 * Any ad (banner or interstitial) named in listener calls.
 */
public interface Ad {
}
