package com.evvolor.pronetcut.beans;

/**
 * One step of the security check list: its name, whether it is running now and its result.
 */
public class CheckItem {

	private String name;

	private boolean isTesting;

	/**
	 * 1 passed, 0 failed, 9 running; -1 until the step starts, which shows neither mark.
	 */
	private int isFinish = -1;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isTesting() {
		return isTesting;
	}

	public void setIsTesting(boolean isTesting) {
		this.isTesting = isTesting;
	}

	public int isFinish() {
		return isFinish;
	}

	public void setIsFinish(int isFinish) {
		this.isFinish = isFinish;
	}
}
