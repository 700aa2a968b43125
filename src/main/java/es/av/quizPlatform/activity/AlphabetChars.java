/*
 * Holds the letters A to Z, each as an AlphabetChar with a uid of "AC" plus its position, and
 * finds them by character, position or uid with a linear scan.
 */
package es.av.quizPlatform.activity;

import java.util.ArrayList;
import java.util.Iterator;

class AlphabetChars {
	
	private ArrayList<AlphabetChar> alphabetCharList=null;
	
	public AlphabetChars() {
		String alphabet="ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		int totalLength = alphabet.length();
		
		alphabetCharList = new ArrayList<AlphabetChar>();
		
		for (int i=0; i < totalLength; i++) {
			// The position gives the uid, so C becomes "AC2" and Z becomes "AC25".
			AlphabetChar achar = new AlphabetChar(alphabet.charAt(i), "AC" + i);
			alphabetCharList.add(achar);
		}
	}
	public int getLength() {
		return alphabetCharList.size();
	}
	
	public AlphabetChar getAlphabetCharByChar(char character) {
		AlphabetChar ac = null;
		
		Iterator<AlphabetChar> iterator = alphabetCharList.iterator();
		while (iterator.hasNext()){
			ac = iterator.next();
			
			// The match is case-sensitive, so lowercase letters return null.
			if (character == ac.getCharacter()) {				
				return ac;
			}			
		}
		
		return null;
	}
	
	public AlphabetChar getAlphabetCharAt(int pos) {		
		// Accepts positions 0 to 25 only; any other position throws IndexOutOfBoundsException.
		return alphabetCharList.get(pos);
	}
	
	public AlphabetChar getByUid(String uid) {
		AlphabetChar ac = null;
		
		Iterator<AlphabetChar> iterator = alphabetCharList.iterator();
		while (iterator.hasNext()){
			ac = iterator.next();
			
			// The match is case-insensitive, so "ac5" finds F; a null uid throws
			// NullPointerException.
			if (uid.equalsIgnoreCase(ac.getUid())) {				
				return ac;
			}			
		}
		
		return null;
	}
	
	public String toString() {
		StringBuffer res=new StringBuffer();
		
		
		for (AlphabetChar ac : alphabetCharList) {
			res.append(ac.getCharacter()+" ["+ac.getUid()+"]["+ac.isHidden()+"]\n");
		}
		
		return res.toString();
	}
	
}
