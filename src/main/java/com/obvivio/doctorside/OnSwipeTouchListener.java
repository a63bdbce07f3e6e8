/*
 * Turns horizontal flings into snap scrolls of a HorizontalScrollView between 0, 200 and 600 dp
 * offsets. The inner GestureListener compares horizontal and vertical travel for each fling and
 * sends it to onSwipeRight, onSwipeLeft or the empty onTouch(float, float). Single taps also reach
 * that onTouch unless a right fling was recorded in the same gesture. The swipe methods use hs and
 * ctx, so they need the three-argument constructor.
 */
package com.obvivio.doctorside;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class OnSwipeTouchListener implements View.OnTouchListener {

	HorizontalScrollView hs;

	Context ctx;

	private final GestureDetector gestureDetector = new GestureDetector(new GestureListener());

	public OnSwipeTouchListener(){
		
	}

	public OnSwipeTouchListener(HorizontalScrollView hs,int values,Context ctx) {

		this.hs = hs;
		this.ctx = ctx;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View,
	 * android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {

		return gestureDetector.onTouchEvent(motionEvent);
	}

	public void onSwipeRight(float x1, float x2) {

		// A right swipe steps back toward the start: at or beyond 200 dp the view settles at 200
		// dp, and below 200 dp it goes to 0.
		if (hs.getScrollX() >= convertToPixel(200, ctx)) {
			hs.scrollTo(convertToPixel(200, ctx), 0);

		} else if (hs.getScrollX() < convertToPixel(200, ctx)) {
			hs.scrollTo(convertToPixel(0, ctx), 0);
		}
	}

	/**
	 * Converts dp to pixels and rounds to the nearest pixel; at density 2.0, 200 dp gives 200 * 2
	 * + 0.5 = 400.5, which truncates to 400.
	 */
	public int convertToPixel(int inputDP, Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) ((inputDP * scale) + 0.5f);
	}

	public void onSwipeLeft(float x1, float x2) {

		// A left swipe steps forward: from 200 dp or more it jumps to 600 dp, and from below 200
		// dp it goes to 200 dp.
		if (hs.getScrollX() >= convertToPixel(200, ctx)) {
			hs.scrollTo(convertToPixel(600, ctx), 0);

		} else if (hs.getScrollX() < convertToPixel(200, ctx)) {
			hs.scrollTo(convertToPixel(200, ctx), 0);
		}
	}

	/**
	 * Called for taps and for movements that are not a horizontal swipe.
	 */
	public void onTouch(float x1, float x2) {
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * All thresholds are 1, so almost any horizontal fling counts as a swipe.
		 */
		private static final int SWIPE_THRESHOLD = 1;
		private static final int SWIPE_VELOCITY_THRESHOLD = 1;
		private static final int SWIPE_DISTANCE = 1;
		private boolean isFlingCall = false;

		/*
		 * (non-Javadoc)
		 *
		 * @see
		 * android.view.GestureDetector.SimpleOnGestureListener#onDown(android
		 * .view.MotionEvent)
		 */
		@Override
		public boolean onDown(MotionEvent e) {

			// Clears the flag at the start of each gesture; returning true lets the detector go on
			// to report fling and tap events for it.
			isFlingCall = false;
			return true;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see
		 * android.view.GestureDetector.SimpleOnGestureListener#onSingleTapUp
		 * (android.view.MotionEvent)
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// When no right fling was recorded, the tap is passed to onTouch and reported as not
			// consumed.
			if (!isFlingCall) {
				onTouch(0, 0);
				return false;
			}
			return true;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.view.GestureDetector.SimpleOnGestureListener#onFling(android.view.MotionEvent,
		 * android.view.MotionEvent, float, float)
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			boolean result = true;
			if (e1 == null || e2 == null) {
				return false;
			}
			try {
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();
				// A fling counts as a swipe only when horizontal travel exceeds vertical travel
				// and also exceeds 1 pixel, and when horizontal speed exceeds 1 pixel per second.
				if (Math.abs(diffX) > Math.abs(diffY)
						&& Math.abs(diffX) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
					// A positive horizontal change is a right swipe, and only that branch sets
					// isFlingCall. Every other qualifying fling, which has moved more than 1 pixel
					// left, is a left swipe.
					if (diffX > SWIPE_DISTANCE) {
						isFlingCall = true;
						onSwipeRight(e1.getX(), e2.getX());
					} else {
						onSwipeLeft(e1.getX(), e2.getX());
					}
				} else {
					// Flings that are mainly vertical, or too short or too slow, go to the tap
					// handler instead.
					onTouch(e1.getX(), e2.getX());
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			// Returns true for every fling with both events present, including ones that were not
			// classed as swipes.
			return result;
		}
	}
}
