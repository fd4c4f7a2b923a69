package com.evvolia.mahjongking2;

/**
 * The last known steps of the incremental achievements, as loaded at sign-in and raised by each
 * step count sent.
 */
public class AchiveProgressServerData {
	/**
	 * Each count starts at zero, as if no steps had been recorded yet.
	 */
	public int achievement_2_50thclear_p = 0;
	public int achievement_4_100winmulti_p = 0;
	public int achievement_6_300starcollect_p = 0;
	public int achievement_7_600starcollect_p = 0;
	public int achievement_8_1200starcollect_p = 0;
}
