/*
 * TabHost that switches tabs on a fast horizontal fling and slides the old and new tab content out
 * and in. Touch events are fed to a GestureDetector as they are intercepted, and its listener
 * changes the current tab.
 */
package de.syrezo.android.webapp.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import de.syrezo.android.eifelwetter.R;

public class SwipeTabHost extends TabHost {

	private Animation leftInAnimation;
	private Animation leftOutAnimation;
	private Animation rightInAnimation;
	private Animation rightOutAnimation;

	private GestureDetector gestureDetector;
	
	public SwipeTabHost(final Context context) {
		this(context, null);
	}

	public SwipeTabHost(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
		rightInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
		rightOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);
		leftInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);
		// The threshold is the density-scaled system minimum fling velocity times 17, e.g. 50 px/s
		// becomes 850 px/s, so only quick flicks switch tabs.
		int minScaledFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 17;
		this.gestureDetector = new GestureDetector(new SwipeDetector(minScaledFlingVelocity));		
	}

	private class SwipeDetector extends
			GestureDetector.SimpleOnGestureListener {
		
		private int minScaledFlingVelocity;
		
		public SwipeDetector(int minScaledFlingVelocity) {
			this.minScaledFlingVelocity = minScaledFlingVelocity;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			final int tabCount = getTabWidget().getTabCount();
			final int currentTab = getCurrentTab();
			// Needs fast horizontal and slow vertical motion, so vertical scrolling does not
			// change tabs; a negative velocityX, a leftward fling, moves to the next tab.
			if ((Math.abs(velocityX) > this.minScaledFlingVelocity) && (Math.abs(velocityY) < this.minScaledFlingVelocity)) {
				boolean right = velocityX < 0;
				int newTab = right ? currentTab + 1 : currentTab - 1;
				// Clamped to the tab range, so a fling past the first or last tab leaves newTab
				// equal to currentTab and nothing happens.
				newTab = constrain(newTab, 0, tabCount - 1);
				if (newTab != currentTab) {
					// Captured before setCurrentTab, since afterwards getCurrentView returns the
					// new tab's content.
					final View currentView = getCurrentView();
					setCurrentTab(newTab);
					final View newView = getCurrentView();
					newView.startAnimation(right ? rightInAnimation
							: leftInAnimation);
					currentView.startAnimation( right ? rightOutAnimation : leftOutAnimation);
				}
			}

			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The event is taken from the children only when the detector reports that it handled it;
		// otherwise TabHost's own interception decides.
		return this.gestureDetector.onTouchEvent(ev) ? true : super
				.onInterceptTouchEvent(ev);
	}

	private int constrain(int amount, int low, int high) {
		return amount < low ? low : (amount > high ? high : amount);
	}

}
