/*
 * Fades a view from fully transparent to opaque over a given time, choosing how to do it by API
 * level once, at construction.
 */
package org.renralor.android.csepeltechno.tools;

import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import java.lang.reflect.Method;

/**
 * A környezettől függően választja az Android API animációs
 * vagy a View Animation API fade effektjét, vagyis betölthető vele
 * a tartalom átlátszatlansági fokozatosan
 */
public class FadeAnimation
{
	private int androidVersion;
	private LinearInterpolator linearInterpolator;

	private Class objectAnimatorClass;
	private Method ofFloat;
	private Method setDuration;
	private Method startAnimation;

	public FadeAnimation()
	{
		androidVersion = Build.VERSION.SDK_INT;

		if (androidVersion < 11)
		{
			linearInterpolator = new LinearInterpolator();
		}
		else
		{
			// ObjectAnimator is reached through reflection. If the lookup fails the Method fields
			// stay null, and startAnimation then only prints the exception it catches.
			try
			{
				objectAnimatorClass = Class.forName("android.animation.ObjectAnimator");

				ofFloat = objectAnimatorClass.getMethod("ofFloat", Object.class, String.class,
					float[].class);

				setDuration = objectAnimatorClass.getMethod("setDuration", long.class);

				startAnimation = objectAnimatorClass.getMethod("start");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void startAnimation(View v, int duration)
	{
		if (androidVersion < 11)
		{
			// Below level 11, an AlphaAnimation with a linear interpolator is used.
			Animation a = new AlphaAnimation(0.0f, 1.0f);
			a.setInterpolator(linearInterpolator);
			a.setDuration(duration);
			v.startAnimation(a);
		}
		else
		{
			try
			{
				// ofFloat is static, so the receiver is null; this animates the view's alpha
				// property from 0 to 1.
				Object objectAnimator = ofFloat.invoke(null, v, "alpha", new float[] { 0.0f, 1.0f });
				setDuration.invoke(objectAnimator, duration);
				startAnimation.invoke(objectAnimator);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
