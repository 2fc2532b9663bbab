/*
 * Maps animation progress into steps of equal height.
 */
package com.teltano.loochadroid.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

public class StepLinearInterpolator implements  Interpolator{
	private int stepCount =  1;

	public StepLinearInterpolator(Context context, AttributeSet attrs) {

	}

	@Override
	public float getInterpolation(float input) {
		// With stepCount 1, ceil(input) / 1 gives 0 at input 0 and 1 for any input in (0, 1]; for
		// example, 0.3 maps to 1, so the animation jumps straight to its end.
		float  result = (float) (Math.ceil(stepCount*input)/stepCount);
		return result;
	}
}
