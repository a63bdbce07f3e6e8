/*
 * Shows an eight-image guided tour in a ViewPager. The tour advances itself every seven seconds,
 * moves on forward and back button presses, and closes when skip is pressed. The page-change
 * listener keeps the field page equal to the selected index, and both the timer tasks and the
 * button handlers read it to work out the next index. Timer tasks run on a background thread and
 * hand each page change to the UI thread. Each button press cancels the running timer and starts a
 * new one, so the seven-second countdown restarts from the click; onDestroy cancels the last
 * timer.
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

public class TakeATour extends Activity {
	
	private ViewPager mViewPager ;
	/**
	 * Index of the currently selected page, written by onPageSelected on the UI thread and read by
	 * timer tasks on the timer thread.
	 */
	private int page = 0;
	/**
	 * Replaced on every forward or back press, because a cancelled Timer cannot accept new tasks.
	 */
	private Timer timer;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.take_a_tour_new);
	        mViewPager = (ViewPager) findViewById( R.id.viewpager );
	        mViewPager.setAdapter(new TouchImageAdapter());
	        registerViewPager();
	        
	        // The listener only reacts to later selections, so the back arrow's state for the
	        // first page is set here directly.
	        findViewById( R.id.iv_back ).setVisibility(View.GONE);
	        
	        findViewById(  R.id.tv_skip ).setOnClickListener( new OnClickListener() {
				
				public void onClick(View v) {
					finish();
				}
			});
	        findViewById(R.id.iv_forward).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Jumps without animation; onPageSelected then updates page and the arrow
					// visibility.
					mViewPager.setCurrentItem( page + 1, false );
					timer.cancel();
					// purge drops the cancelled task from the old timer's queue before the
					// reference is replaced.
					timer.purge();
					timer = new Timer();
					// The first run comes 7000 ms after the click and then every 7000 ms; once
					// page is 7, the last index of the eight images, no further advance is posted.
					timer.schedule( new TimerTask() {
						
						@Override
						public void run() {
							if( page != 7 && TakeATour.this != null )
							{
								// ViewPager must be changed on the UI thread, so the timer thread
								// posts the change instead of making it.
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
					mViewPager.setCurrentItem( page - 1, false );
					timer.cancel();
					timer.purge();
					timer = new Timer();
					// The restarted timer still advances forward, so after stepping back from page
					// 4 to 3 the tour moves to 4 again seven seconds later.
					timer.schedule( new TimerTask() {
						
						@Override
						public void run() {
							if( page != 7 && TakeATour.this != null )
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
					if( page != 7 && TakeATour.this != null )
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
					// Page 0 hides the back arrow and page 1 shows it again; pages move one step
					// at a time, so leaving page 0 always passes through page 1.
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
						// Page 6 restores the forward arrow and its background, which page 7
						// hides, so stepping back from the last page brings them back.
						findViewById(R.id.iv_forward).setVisibility(View.VISIBLE);
						findViewById(R.id.iv_background).setVisibility(View.VISIBLE);
					}
					else if( pageNumber == 7 )
					{
						findViewById(R.id.iv_forward).setVisibility(View.GONE);
						findViewById(R.id.iv_background).setVisibility(View.GONE);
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
	    	// Stops pending auto-advance tasks so none post to this activity after it is
	    	// destroyed.
	    	timer.cancel();
	    	timer.purge();
	    	super.onDestroy();
	    }
	    
	    static class TouchImageAdapter extends PagerAdapter
	    {
	        /**
	         * Eight drawables, giving indices 0 to 7; the value 7 checked by the timers is the
	         * last of them.
	         */
	        private static int[] images = { R.drawable.emergency, R.drawable.homevisit, R.drawable.symptomschecker,R.drawable.ehealthrecord, R.drawable.qa, R.drawable.health,R.drawable.pharmacy,R.drawable.mappins };

	        @Override
	        public int getCount()
	        {
	            return images.length;
	        }

	        @Override
	        public View instantiateItem(ViewGroup container, int position)
	        {
	        	// Each page is a fresh ImageView with the drawable as its background, stretched to
	        	// fill the pager; the view itself is the key returned to the pager, which is why
	        	// isViewFromObject compares by identity and destroyItem removes that same view.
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
