/*
 * Holds a macro's name, text and location; instances order by name alone, so equal names compare
 * as 0, and comparing with a non-Macro throws ClassCastException.
 */
package com.elneto.indexing;

class Macro implements Comparable {

	public String mName = null;
	public String mText = null;
	public String mLoc = null;
		
	Macro(String name, String text, String loc) {
		this.mName = name;
		this.mText = text;
		this.mLoc = loc;
	}
	
	@Override
	public String toString() {
		return mName+" "+mText+" "+mLoc;
	}
	
	@Override
	public int compareTo(Object other) {
		
		int rVal = 0;
		
		Macro inMacro = (Macro)other;
		
		rVal = mName.compareTo(inMacro.mName);
		
		return rVal;
	}

}
