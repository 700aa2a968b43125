package es.av.quizPlatform.base;

import java.io.Serializable;

/**
 * Licence of an image, one line of licenses.csv: file name, type, attribution and html information.
 */
public class License implements Serializable {
	/**
	 * Serializable because a licence is passed to LicenseActivity as an intent extra
	 * (BUNDLE_LICENSE).
	 */
	private static final long serialVersionUID = 1L;

	private String fileName;
	private String type;
	private String attribution;
	private String htmlInfo;

	/**
	 * The fields are set only here; there are no setters, so a licence never changes once built.
	 */
	public License(String fileName, String type, String attribution, String htmlInfo) {
		this.fileName = fileName;
		this.type = type;
		this.attribution = attribution;
		this.htmlInfo = htmlInfo;
	}

	public String getFileName() {
		return fileName;
	}

	public String getType() {
		return type;
	}

	public String getAttribution() {
		return attribution;
	}

	public String getHtmlInfo() {
		return htmlInfo;
	}
}
