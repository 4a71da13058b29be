package com.draratro.motionshot.record;

public enum RecordPhase {
	Recording, Analyzing;

	/**
	 * Returns a copy of the constants, so changing it never affects the enum.
	 */
	public static RecordPhase[] copyValues() {
		return values().clone();
	}
}
