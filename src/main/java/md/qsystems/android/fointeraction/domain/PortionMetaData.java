/*
 * Splits a position span into fixed-size portions numbered from 1, where the last portion holds
 * any remainder, and gives each portion's start and end.
 */
package md.qsystems.android.fointeraction.domain;

public class PortionMetaData {
	private static final String TAG = PortionMetaData.class.getName();
	
	private int startPos;
	private int lastPortionSize;
	private int countPortions;
	private int totalCount;
	private int portionSize;
	
	private void initialize(int startPos, int endPos, int portionSize) {
		this.portionSize = portionSize;
		this.startPos = startPos;
		
		// If endPos is below startPos, totalCount, countPortions and lastPortionSize stay 0; a
		// portionSize of 0 with a valid span throws ArithmeticException.
		if(endPos >= startPos) {
			totalCount = (endPos - startPos);
			// Example: startPos 10, endPos 35, size 10 gives totalCount 25, 2 full portions and
			// rest 5, so countPortions becomes 3 and lastPortionSize 5. An exact fit such as 20
			// keeps 2 portions of 10.
			countPortions = totalCount/portionSize;
			int rest = totalCount%portionSize;
			
			lastPortionSize = portionSize;
			if(rest > 0) {
				countPortions++;
				lastPortionSize = rest;
			}
		} 
		
		
	}
	
	public PortionMetaData(int startPos, int endPos, int portionSize) {
		initialize(startPos, endPos, portionSize);
	}
	

	/**
	 * @return the countPortions
	 */
	public int getCountPortions() {
		return countPortions;
	}

	/**
	 * @return the lastPortionSize
	 */
	public int getLastPortionSize() {
		return lastPortionSize;
	}
	
	public int[] getRange(int portionNumber) {
		int[] range = new int[2];
		// portionNumber counts from 1. In the example above, portion 3 starts at 10 + 10*2 = 30.
		int startIndex = startPos + portionSize*(portionNumber -1);
		
		range[0] = startIndex;
		// Only the last portion uses lastPortionSize, so portion 3 ends at 35 and portion 1 gives
		// 10 to 20; the end is exclusive.
		range[1] = (portionNumber == countPortions)?(startIndex + lastPortionSize):(startIndex + portionSize);
		
		return range;
	}
	
}
