/*
 * Builds in/out AnimationSet pairs for banner transitions, timed from a 500 ms base. Fade changes
 * only alpha. In hyperspace the outgoing view scales to nothing about its centre while turning and
 * fading, and the incoming view fades in afterwards. Push-left and push-up slide by one parent
 * width or height while fading, and all of them go through createPush.
 */
package com.bratetra.other;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Transitions for OfferBanner, built in code: fade, hyperspace, push left and push up.
 */
public class AnimationFactory {

	private static final int DURATION = 500;

	public static AnimationSet createFadeIn(Context context) {
		// true makes the children share the set's interpolator; setDuration on the set is applied
		// to every child.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.setDuration(DURATION);
		return set;
	}

	public static AnimationSet createFadeOut(Context context) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new AlphaAnimation(1f, 0f));
		set.setDuration(DURATION);
		return set;
	}

	/**
	 * Fades in once the outgoing view has shrunk away.
	 */
	public static AnimationSet createHyperspaceIn(Context context) {
		// No duration is set on this set, so the alpha keeps its own 250 ms. It starts at 500 ms
		// and ends at 750 ms, right after the 500 ms hyperspace out.
		AnimationSet set = new AnimationSet(true);
		AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
		alpha.setDuration(DURATION / 2);
		alpha.setStartOffset(DURATION);
		set.addAnimation(alpha);
		return set;
	}

	/**
	 * Shrinks to the centre while turning and fading.
	 */
	public static AnimationSet createHyperspaceOut(Context context) {
		AnimationSet set = new AnimationSet(true);
		// Pivot 0.5, 0.5 of the view's own size is its centre, so it shrinks and turns in place.
		set.addAnimation(new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new RotateAnimation(0f, -45f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(1f, 0f));
		set.setDuration(DURATION);
		return set;
	}

	public static AnimationSet createPushLeftIn(Context context) {
		// The incoming view moves from one parent width to the right (1) to 0 while fading in;
		// push-left out moves from 0 to -1, so both slide left together.
		return createPush(1f, 0f, 0f, 0f, 0f, 1f);
	}

	public static AnimationSet createPushLeftOut(Context context) {
		return createPush(0f, -1f, 0f, 0f, 1f, 0f);
	}

	public static AnimationSet createPushUpIn(Context context) {
		return createPush(0f, 0f, 1f, 0f, 0f, 1f);
	}

	public static AnimationSet createPushUpOut(Context context) {
		return createPush(0f, 0f, 0f, -1f, 1f, 0f);
	}

	private static AnimationSet createPush(float fromX, float toX, float fromY, float toY, float fromAlpha,
			float toAlpha) {
		AnimationSet set = new AnimationSet(true);
		// RELATIVE_TO_PARENT values are fractions of the parent's size; for a 480 px wide parent,
		// 1f is 480 px.
		set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY));
		set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
		set.setDuration(DURATION);
		return set;
	}
}
