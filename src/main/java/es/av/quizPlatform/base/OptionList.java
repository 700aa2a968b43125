/*
 * Linear lookups over the options, each returning the first match or null when nothing matches.
 */
package es.av.quizPlatform.base;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Generic list of options
 */
public class OptionList extends ArrayList<Option> {
	private static final long serialVersionUID = 1L;

	public Option getOptionById(int optionId) {
		Iterator<Option> iterator = iterator();
		
		while (iterator.hasNext()) {
			Option option = iterator.next();
			// Ids compare with ==, so duplicate ids resolve to the earliest option.
			if (option.getId() == optionId) {
				return option;
			}
		}
		return null;
	}
	
	public Option getCorrectOption() {
		Iterator<Option> iterator = iterator();
		
		while (iterator.hasNext()) {
			Option option = iterator.next();
			if (option.isCorrect()) {
				return option;
			}
		}
		return null;
	}
}
