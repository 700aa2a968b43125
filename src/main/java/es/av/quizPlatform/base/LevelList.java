/*
 * An ArrayList of Level objects with no extra methods.
 */
package es.av.quizPlatform.base;

import java.util.ArrayList;

public class LevelList extends ArrayList<Level> {
	private static final long serialVersionUID = 1L;
	
}
