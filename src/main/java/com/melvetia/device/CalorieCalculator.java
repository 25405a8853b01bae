package com.melvetia.device;

/**
 * Walking calories: about 1.036 kcal per kilogram of body weight and kilometre walked.
 */
final class CalorieCalculator {
	private CalorieCalculator() {
	}

	/**
	 * @param weight body weight in kg
	 * @param distance distance walked in cm (steps times step length)
	 */
	static float calculate(float weight, float distance) {
		return weight * distance / 100000f * 1.036f;
	}
}
