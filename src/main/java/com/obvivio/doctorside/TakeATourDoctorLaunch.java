/*
 * Runs a nine-page image tour in a ViewPager that turns itself: a Timer fires every five seconds
 * after a five-second delay and, on the UI thread, jumps to the page after the one held in page.
 * Only the page-change listener writes page, so the timer ticks, the forward and back buttons and
 * the button visibility all follow the selected page. Reaching index 8 or tapping skip cancels the
 * timer, returns RESULT_OK and closes the activity, and onDestroy cancels the timer as well.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvivio.R;

import java.util.Timer;
import java.util.TimerTask;

public class TakeATourDoctorLaunch extends Activity {
	 
	 private ViewPager mViewPager;
	 private int page = 0;
	 /**
	  * Holds the one active auto-advance schedule; the button handlers cancel it and assign a new
	  * Timer rather than adding a second schedule beside it.
	  */
	 private Timer t;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.take_a_tour_new_doctor);

		 mViewPager = (ViewPager)findViewById(R.id.viewpager);
		 mViewPager.setAdapter(new TouchImageAdapter());
		 registerViewPager();
		// The tour opens on page 0, where there is nothing to go back to; onPageSelected shows the
		// button again from page 1.
		findViewById(R.id.iv_back).setVisibility(View.GONE);
		
		findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				t.cancel();
				t.purge();
				setResult(RESULT_OK);
				finish();
			}
		});
		findViewById(R.id.iv_forward).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Jumps without animation, then rebuilds the timer so the next automatic step
				// comes a full five seconds after the click. Example: a click at page 3 shows page
				// 4, and the timer moves to page 5 five seconds later.
				mViewPager.setCurrentItem(page+1,false);
				t.cancel();
				t.purge();
				t=new Timer();
			t.schedule(new TimerTask() {
		            @Override
		            public void run() {
		                
		            if(page != 8 ) {
		            	if(TakeATourDoctorLaunch.this != null) {
		            		runOnUiThread(new Runnable() {
		                         public void run() {
		                            
		                  			mViewPager.setCurrentItem(page+1,false);
		                         }
		                    });
		            	}
		            }
		              
		            }
		        }, 5000, 5000);    
			}
		});
		
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same restart as forward, one page back; the new timer still steps forward. The
				// index never goes below 0 here because the back button is hidden on page 0.
				mViewPager.setCurrentItem(page-1,false);
				t.cancel();
				t.purge();
				t=new Timer();
			t.schedule(new TimerTask() {
		            @Override
		            public void run() {
		                
		            if(page != 8 ) {
		            	if(TakeATourDoctorLaunch.this != null) {
		            		runOnUiThread(new Runnable() {
		                         public void run() {
		                            
		                  			mViewPager.setCurrentItem(page+1,false);
		                         }
		                    });
		            	}
		            }
		              
		            }
		        }, 5000, 5000);   
			}
		});
		
		// Swiping is disabled; pages advance only by timer or buttons.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		t=new Timer();
		// First step after 5000 ms, then every 5000 ms, so without clicks the eight steps from
		// page 0 to page 8 take about forty seconds.
		t.schedule(new TimerTask() {
            @Override
            public void run() {
                
            if(page != 8 ) {
            	if(TakeATourDoctorLaunch.this != null) {
            		runOnUiThread(new Runnable() {
                         public void run() {
                            
                  			mViewPager.setCurrentItem(page+1,false);
                         }
                    });
            	}
            }
              
            }
        }, 5000, 5000);     
		
	}
	
	public void registerViewPager() {
		// Back is hidden only at 0 and shown again at 1; forward is shown at 6 and hidden at 7, so
		// the move from 7 to 8 comes from the timer. Going back from 7 to 6 shows forward again,
		// and pages 2 to 5 keep whatever the earlier pages set.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pageNumber) {
				page = pageNumber;
				if (pageNumber == 0) {
					findViewById(R.id.iv_back).setVisibility(View.GONE);
				} else if (pageNumber == 1) {
					findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
				} else if (pageNumber == 2 || pageNumber == 3 || pageNumber == 4 ||
						pageNumber == 5) {
					// Pages 2 to 5 leave the buttons unchanged.
				} else if (pageNumber == 6) {
					findViewById(R.id.iv_forward).setVisibility(View.VISIBLE);
				} else if (pageNumber == 7) {
					findViewById(R.id.iv_forward).setVisibility(View.GONE);
				} 
				else if (pageNumber == 8) {
					// The last page repeats the first one and ends the tour.
					t.cancel();
					t.purge();
					setResult(RESULT_OK);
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
		t.cancel();
		t.purge();
		super.onDestroy();
	}
	
	/**
	 * Makes one full-size ImageView per drawable in images; instantiateItem returns the view
	 * itself as the page key, so isViewFromObject compares by identity and destroyItem removes
	 * that same view. getCount is the array length, 9, giving indexes 0 to 8.
	 */
	static class TouchImageAdapter extends PagerAdapter {
         
         private static int[] images = {R.drawable.homevisit_doctor, R.drawable.referacase_doctor, R.drawable.cash_less_take_a_tour,R.drawable.appointment_doctor,R.drawable.qa_doctor,R.drawable.chat_doctor,
        	 R.drawable.patientlist_doctor,R.drawable.newsandevents_doctor,R.drawable.homevisit_doctor};
        
                
         @Override
         public int getCount() {
                 return images.length;
         }
 
         @Override
         public View instantiateItem(ViewGroup container, int position) {
            
                 ImageView img = new ImageView(container.getContext());                
                 img.setBackgroundResource(images[position]);
                 
                 ViewPager.LayoutParams params = new ViewPager.LayoutParams();
                 params.gravity = Gravity.CENTER;
         		params.height = ViewPager.LayoutParams.FILL_PARENT;
         		params.width = ViewPager.LayoutParams.FILL_PARENT;
         		
                 ((ViewPager) container).addView(img, params); 
                 return img;
               
         }
 
         @Override
         public void destroyItem(ViewGroup container, int position, Object object) {
                 ((ViewPager) container).removeView((View) object);
         }
 
         @Override
         public boolean isViewFromObject(View view, Object object) {
         
                 return view == object;
         }
 }

}
