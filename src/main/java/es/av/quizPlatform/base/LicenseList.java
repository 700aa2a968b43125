/*
 * Finds the first license whose file name equals the given name, ignoring case, or returns null
 * when none matches.
 */
package es.av.quizPlatform.base;

import java.util.ArrayList;
import java.util.Iterator;

public class LicenseList extends ArrayList<License> {
	private static final long serialVersionUID = 1L;
	
	public License findByFileName(String fileName) {
		Iterator<License> iterator = iterator();
		
		while (iterator.hasNext()) {
			License license = iterator.next();
			if (license.getFileName().equalsIgnoreCase(fileName)) {
				return license;
			}
		}
		return null;
	}
}
