// Stand-in for the Facebook Audience Network SDK: com.facebook.ads.AdError.
package com.facebook.ads;

/**
 * Why an ad did not load.
 */
public class AdError {

	/** The network could not be reached. */
	public static final int NETWORK_ERROR_CODE = 1000;
	public static final int NO_FILL_ERROR_CODE = 1001;
	public static final int LOAD_TOO_FREQUENTLY_ERROR_CODE = 1002;

	private final int errorCode;
	private final String errorMessage;

	public AdError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
