/*
 * Runs a nine-page image tour in a ViewPager. The tour advances itself every seven seconds, can be
 * stepped with forward and back arrows, and closes when it reaches the ninth page or when skip is
 * pressed. The field page mirrors the selected index through the page-change listener. Timer tasks
 * on a background thread read it and post each advance to the UI thread. Pressing either arrow
 * moves one page, then cancels the running timer and schedules a fresh one, so the next automatic
 * step comes seven seconds after the press. onDestroy cancels whichever timer is current.
 */
package com.obvivio;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.LayoutParams;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class TakeATourPatientSide extends Activity 
{
	private ViewPager mViewPager ;
	/**
	 * Shared between the UI thread, which writes it in onPageSelected, and the timer thread, which
	 * compares it with 8.
	 */
	private int page = 0;
	private Timer timer;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.take_a_tour_new);
	        mViewPager = (ViewPager) findViewById( R.id.viewpager );
	        mViewPager.setAdapter(new TouchImageAdapter());
	        registerViewPager();
	        
	        // The first page needs the back arrow hidden; the listener sets it only on later
	        // selections.
	        findViewById( R.id.iv_back ).setVisibility(View.GONE);
	        
	        findViewById(  R.id.tv_skip ).setOnClickListener( new OnClickListener() {
				
				public void onClick(View v) {
					finish();
				}
			});
	        findViewById(R.id.iv_forward).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Moving to index 8 this way selects the final page, whose listener branch
					// finishes the activity.
					mViewPager.setCurrentItem( page + 1, false );
					timer.cancel();
					// The old timer cannot be rescheduled after cancel, so a new one is built
					// below.
					timer.purge();
					timer = new Timer();
					timer.schedule( new TimerTask() {
						
						@Override
						public void run() {
							// Index 8 is the last of the nine images, so the timer stops posting
							// advances once the final page is selected; the check runs on the
							// timer thread, and the page change itself is posted to the UI thread.
							if( page != 8 && TakeATourPatientSide.this != null )
							{
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mViewPager.setCurrentItem( page + 1, false );
									}
								});
							}
						}
					}, 7000,7000 );
				}
			});
	        
	        findViewById( R.id.iv_back ).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Stepping back still restarts a forward-moving timer, so after going from
					// page 5 back to 4 the tour returns to 5 seven seconds later.
					mViewPager.setCurrentItem( page - 1, false );
					timer.cancel();
					timer.purge();
					timer = new Timer();
					timer.schedule( new TimerTask() {
						
						@Override
						public void run() {
							if( page != 8 && TakeATourPatientSide.this != null )
							{
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mViewPager.setCurrentItem( page + 1, false );
									}
								});
							}
						}
					}, 7000,7000 );
				}
			});
	        
	        // Swiping is disabled; pages change only via the timer and the buttons
	        mViewPager.setOnTouchListener( new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
	        
	        timer = new Timer();
	        timer.schedule( new TimerTask() {
				
				@Override
				public void run() {
					if( page != 8 && TakeATourPatientSide.this != null )
					{
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mViewPager.setCurrentItem( page + 1, false );
							}
						});
					}
				}
			}, 7000, 7000 );
	 }
	 
	 public void registerViewPager()
	    {
	    	mViewPager.setOnPageChangeListener( new OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int pageNumber) {
					page = pageNumber;
					// Page 0 hides the back arrow and page 1 shows it; pages 2 to 5 change
					// nothing.
					if( pageNumber == 0 )
					{
						findViewById( R.id.iv_back ).setVisibility(View.GONE);
					}
					else if( pageNumber == 1 )
					{
						findViewById( R.id.iv_back ).setVisibility(View.VISIBLE);
					}
					else if( pageNumber == 2 )
					{
						
					}
					else if( pageNumber == 3 )
					{
						
					}
					else if( pageNumber == 4 )
					{
						
					}
					else if( pageNumber == 5 )
					{
						
					}
					else if( pageNumber == 6 )
					{
						// The forward arrow and its background are visible through page 6 and
						// hidden on page 7, so from page 7 the way forward to page 8 is the timer.
						findViewById(R.id.iv_forward).setVisibility(View.VISIBLE);
						findViewById(R.id.iv_background).setVisibility(View.VISIBLE);
					}
					else if( pageNumber == 7 )
					{
						findViewById(R.id.iv_forward).setVisibility(View.GONE);
						findViewById(R.id.iv_background).setVisibility(View.GONE);
					}
					else if( pageNumber == 8 )
					{
						
						// Selecting the ninth page ends the tour by closing this activity.
						finish();
					}
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
	    }
	    @Override
	    public void onBackPressed() {
	    	
	    	super.onBackPressed();
	    }
	    
	    @Override
	    protected void onDestroy() {
	    	// Cancelling stops any queued advance from posting to a destroyed activity.
	    	if( timer != null )
	    	{
	    		timer.cancel();
	    	}
	    	super.onDestroy();
	    }
	    
	    static class TouchImageAdapter extends PagerAdapter
	    {
	        /**
	         * Nine entries, indices 0 to 8; the last repeats the first drawable and is the page
	         * whose selection closes the tour.
	         */
	        private static int[] images = {
	        	R.drawable.emergency,
	        	R.drawable.homevisit, 
	        	R.drawable.symptomschecker,
	        	R.drawable.ehealthrecord, 
	        	R.drawable.qa, 
	        	R.drawable.health,
	        	R.drawable.pharmacy,
	        	R.drawable.mappins,
	        	R.drawable.emergency
	        	};

	        @Override
	        public int getCount()
	        {
	            return images.length;
	        }

	        @Override
	        public View instantiateItem(ViewGroup container, int position)
	        {
	        	// Each page is a new ImageView with its drawable as a background filling the
	        	// pager; it serves as its own key, so destroyItem removes it and isViewFromObject
	        	// matches it by identity.
	        	ImageView img = new ImageView(container.getContext());
	            img.setBackgroundResource( images[position]);
	            LayoutParams params = new LayoutParams();
	            params.gravity = Gravity.CENTER;
	            params.height = LayoutParams.FILL_PARENT;
	            params.width = LayoutParams.FILL_PARENT;
	            container.addView(img, params);
	            return img;
	        }

	        @Override
	        public void destroyItem(ViewGroup container, int position, Object object)
	        {
	            container.removeView((View) object);
	        }

	        @Override
	        public boolean isViewFromObject(View view, Object object)
	        {
	            return view == object;
	        }

	    }

}
