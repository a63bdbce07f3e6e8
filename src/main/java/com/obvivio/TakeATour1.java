/*
 * Registers the device for push messages and then goes straight to FirstActivity, closing itself.
 * Registration uses GCMRegistrar: it checks the device and manifest, then either requests a new
 * registration id with the sender id or stores the existing id in shared preferences under "id".
 * Any exception from these steps is printed and swallowed, so execution continues to the
 * FirstActivity launch whether or not registration succeeds. registerViewPager holds a seven-dot
 * page indicator that highlights the selected page's dot and leaves for FirstActivity on page 6.
 * TouchImageAdapter serves ImageViews from its static drawable array.
 */
package com.obvivio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.LayoutParams;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gcm.GCMRegistrar;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;

public class TakeATour1 extends Activity 
{
	 private ViewPager mViewPager ;
	 
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.take_a_tour);
	        try 
			{
				// checkNotNull throws a NullPointerException here if the id is null; the catch
				// below absorbs it, and registration is skipped.
				String SENDER_ID = "YOUR_GCM_SENDER_ID";

				checkNotNull(SENDER_ID, "SENDER_ID");
				
				GCMRegistrar.checkDevice(this);

				GCMRegistrar.checkManifest(this);

				// An empty string means the device holds no registration id yet.
				final String regId = GCMRegistrar.getRegistrationId(this);

				if (regId.equalsIgnoreCase("")) {
					// Starts an asynchronous registration request; no id comes back to this
					// method.
					GCMRegistrar.register(this, SENDER_ID);
				} else {
					// An existing id is saved under the key "id" so other code can read it without
					// asking the registrar again.
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("id", regId);
				}
			} 
			catch(Exception e)
	        {
				e.printStackTrace();
	        	
	        }
	        
	       // finish marks this activity to close once onCreate returns, after handing control to
	       // FirstActivity.
	       startActivity(new Intent(TakeATour1.this, FirstActivity.class));
	       finish();
	      
	        // The skip control does the same hand-off: it opens FirstActivity and closes this
	        // screen.
	        findViewById(  R.id.tv_skip ).setOnClickListener( new OnClickListener()
	        {
	        	@Override
	        	public void onClick(View v) 
	        	{
	        		startActivity(new Intent(TakeATour1.this, FirstActivity.class));
	        		finish();
	        		
	        	}
	        });
	 }
	 
	 public void registerViewPager()
	    {
	    	mViewPager.setOnPageChangeListener( new OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int pageNumber) {
					
					// Each branch sets exactly one of the seven indicator dots to dot_2 and the
					// rest to dot_1, so dot n+1 marks page n; for page 3, iv4 gets dot_2.
					if( pageNumber == 0 )
					{
						((ImageView) findViewById( R.id.iv1 )).setBackgroundResource(R.drawable.dot_2) ;
						((ImageView) findViewById( R.id.iv2 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv3 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv4 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv5 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv6 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv7 )).setBackgroundResource(R.drawable.dot_1);
					}
					if( pageNumber == 1 )
					{
						((ImageView) findViewById( R.id.iv1 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv2 )).setBackgroundResource(R.drawable.dot_2);
						((ImageView) findViewById( R.id.iv3 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv4 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv5 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv6 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv7 )).setBackgroundResource(R.drawable.dot_1);
					}
					if( pageNumber == 2 )
					{
						((ImageView) findViewById( R.id.iv1 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv2 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv3 )).setBackgroundResource(R.drawable.dot_2);
						((ImageView) findViewById( R.id.iv4 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv5 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv6 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv7 )).setBackgroundResource(R.drawable.dot_1);
					}
					if( pageNumber == 3 )
					{
						((ImageView) findViewById( R.id.iv1 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv2 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv3 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv4 )).setBackgroundResource(R.drawable.dot_2);
						((ImageView) findViewById( R.id.iv5 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv6 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv7 )).setBackgroundResource(R.drawable.dot_1);
					}
					if( pageNumber == 4)
					{
						((ImageView) findViewById( R.id.iv1 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv2 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv3 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv4 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv5 )).setBackgroundResource(R.drawable.dot_2);
						((ImageView) findViewById( R.id.iv6 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv7 )).setBackgroundResource(R.drawable.dot_1);
					}
					if( pageNumber == 5 )
					{
						((ImageView) findViewById( R.id.iv1 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv2 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv3 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv4 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv5 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv6 )).setBackgroundResource(R.drawable.dot_2);
						((ImageView) findViewById( R.id.iv7 )).setBackgroundResource(R.drawable.dot_1);
					}
					if( pageNumber == 6 )
					{
						((ImageView) findViewById( R.id.iv1 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv2 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv3 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv4 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv5 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv6 )).setBackgroundResource(R.drawable.dot_1);
						((ImageView) findViewById( R.id.iv7 )).setBackgroundResource(R.drawable.dot_2);
					}
					// Reaching page 6, which the dot branch above also handles, ends the tour:
					// FirstActivity is opened and this activity is finished.
					if( pageNumber == 6 )
					{
						startActivity( new Intent( TakeATour1.this, FirstActivity.class ) );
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
	    
	    /**
	     * The name argument does not appear in the exception; a null reference produces a bare
	     * NullPointerException.
	     */
	    private void checkNotNull(Object reference, String name) {
			if (reference == null) {
				throw new NullPointerException();
			}
		}
	    
	    static class TouchImageAdapter extends PagerAdapter
	    {
	        /**
	         * Static drawable ids read by getCount and instantiateItem, one entry per page.
	         */
	        private static int[] images;

	        @Override
	        public int getCount()
	        {
	            return images.length;
	        }

	        @Override
	        public View instantiateItem(ViewGroup container, int position)
	        {
	        	// The drawable is set as the image content rather than as the background, so the
	        	// ImageView's scale type applies to it.
	        	ImageView img = new ImageView(container.getContext());
	            img.setImageResource( images[position]);
	            LayoutParams params = new LayoutParams();
	            params.gravity = Gravity.CENTER;
	            params.height = LayoutParams.FILL_PARENT;
	            params.width = -61;
	            container.addView(img, params);
	            return img;
	        }

	        @Override
	        public void destroyItem(ViewGroup container, int position, Object object)
	        {
	            container.removeView((View) object);
	        }

	        /**
	         * The view returned by instantiateItem is its own key, so matching is by identity.
	         */
	        @Override
	        public boolean isViewFromObject(View view, Object object)
	        {
	            return view == object;
	        }

	    }

}
