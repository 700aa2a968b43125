/*
 * Counts questions by how many fails each took, in four buckets 0 to 3; update ignores any other
 * count.
 */
package es.av.quizPlatform.base;

public class Statistic {
	private int[] fails = new int[4];

	public Statistic() {
		super();
		for (int i = 0; i < 4; i++) {
			fails[i] = 0;
		}
	}
	
	public void update(int failsInQuestion) {
		try {
			fails[failsInQuestion]++;
		} catch (Exception e) {}
	}

	public int getTotal() {
		int count = 0;
		for (int i = 0; i < 4; i++) {
			count += fails[i];
		}
		return count;
	}

	public int getTotalByTrial(int trial) {
		// An out-of-range trial throws ArrayIndexOutOfBoundsException.
		return fails[trial];
	}
}
