// Stand-in for the Amazon Mobile Ads SDK: com.amazon.device.ads.AdProperties.
package com.amazon.device.ads;

/**
 * Properties of a loaded ad. Nothing ever loads here, so it carries nothing.
 */
public class AdProperties {
}
