/*
 * Serializable container for a skateCount, a loveCount and a list of BestLevel entries, with no
 * logic of its own.
 */
package com.selvarix.happyskate.model;

import java.io.Serializable;
import java.util.List;

public class BestLevelResq  implements Serializable{
	private int skateCount;
	private int loveCount;
	private List<BestLevel> bestLevels; 
	public int getSkateCount() {
		return skateCount;
	}
	public void setSkateCount(int skateCount) {
		this.skateCount = skateCount;
	}
	public int getLoveCount() {
		return loveCount;
	}
	public void setLoveCount(int loveCount) {
		this.loveCount = loveCount;
	}
	/**
	 * Returns the held list itself, not a copy. It stays null until setBestLevels is called,
	 * because no default list is assigned.
	 */
	public List<BestLevel> getBestLevels() {
		return bestLevels;
	}
	public void setBestLevels(List<BestLevel> bestLevels) {
		this.bestLevels = bestLevels;
	}
	
	
}
