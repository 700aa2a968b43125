// Stand-in for the Amazon Mobile Ads SDK: com.amazon.device.ads.AdError.
package com.amazon.device.ads;

/**
 * Why an ad did not load.
 */
public class AdError {

	private final String code;
	private final String message;

	public AdError(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
