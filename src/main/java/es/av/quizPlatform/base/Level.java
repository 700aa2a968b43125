/*
 * Tracks one level's settings and a success counter that addSuccess raises, reset clears, and
 * isCompleted compares against the required count.
 */
package es.av.quizPlatform.base;

public class Level {
	private int id;
	private int extraTime;
	private int successRequired;
	private int additionalLives;
	private int points;
	private int numberOfSuccess;
	
	public Level(int id, int extraTime, int successRequired, int additionalLives, int points) {
		this.id = id;
		this.extraTime = extraTime;
		this.successRequired = successRequired;
		this.additionalLives = additionalLives;
		this.points = points;
		this.numberOfSuccess = 0;
	}
	
	public void reset() {
		this.numberOfSuccess = 0;
	}
	
	public int getId() {
		return id;
	}

	public int getExtraTime() {
		return extraTime;
	}

	public int getSuccessRequired() {
		return successRequired;
	}

	public int getAdditionalLifes() {
		return additionalLives;
	}

	public int getPoints() {
		return points;
	}
	
	public void setPoints(int points) {
		this.points = points;
	}
	
	public void addSuccess() {
		this.numberOfSuccess++;
	}

	public int getNumberOfSuccess() {
		return numberOfSuccess;
	}

	public void setNumberOfSuccess(int numberOfSuccess) {
		this.numberOfSuccess = numberOfSuccess;
	}
	
	public boolean isCompleted() {
		// Completed once successes reach the requirement: with successRequired 3, the third
		// addSuccess makes this true; a requirement of 0 is met at once.
		return numberOfSuccess >= successRequired;
	}
}
