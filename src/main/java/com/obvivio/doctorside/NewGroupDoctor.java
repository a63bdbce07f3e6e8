/*
 * Lets a doctor build a group of doctors. It fetches all specialities from the server and shows
 * them in a list that the search box filters by prefix. Tapping a speciality opens a doctor
 * picker, and the picked ids come back through onActivityResult, where they are joined into
 * finalIds. The create button then sends the name, ids and speciality in a multipart request, and
 * getServerResponse either fills the lists or shows the timed confirmation that finishes the
 * screen with RESULT_OK. The two lists, finalIds and specialityName are state shared by these
 * callbacks, so members must have come back from the picker before creation passes its checks.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.DoctorBean;
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewGroupDoctor extends Activity implements View.OnClickListener, View.OnTouchListener{

	/**
	 * Created when specialities load; it reads the listofSpeciality field on every call, so it
	 * reflects whichever list the field holds at that moment.
	 */
	private SpecialityAdapter adapter;
	/**
	 * Rows currently shown; the search filter and each fresh server reply replace it with a new
	 * list, and the adapter never edits it.
	 */
	private ArrayList<String> listofSpeciality=new ArrayList<String>();
	/**
	 * Full speciality list from the server, kept unfiltered so each search starts again from every
	 * entry.
	 */
	private ArrayList<String> listofOriginalSpeciality=new ArrayList<String>();
	/**
	 * Comma-joined member ids returned by the picker, e.g. 12,15; while it is empty, creation is
	 * refused.
	 */
	private String finalIds="";
	/**
	 * Speciality last tapped in the list; it is sent with createGroup.
	 */
	private String specialityName="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Starts the speciality request at once; the list has no adapter until that reply is
		// handled.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newgroupdoctor);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.rl_create_group).setOnTouchListener(this);
		findViewById(R.id.ll_search).setOnClickListener(this);
		findViewById(R.id.llll).setOnClickListener(this);
		applyFonts();
		getAllSpecialities();
		listSelector();
		searchbox();
	}
	
	private void applyFonts() {
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_title),getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_search_doctor),getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv),getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_rotine),getAssets());
		UtilFunction.TypeFaceRegular((EditText)findViewById(R.id.et_enter_groupname),getAssets());
		UtilFunction.TypeFaceRegular((EditText)findViewById(R.id.et_search),getAssets());
	}
	
	public void listSelector(){

		((ListView)findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
				// Hides the keyboard left up by the search box before leaving for the picker.
				final View view = NewGroupDoctor.this.getCurrentFocus();
				if (view != null) {
					final InputMethodManager inputManager = (InputMethodManager) NewGroupDoctor.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}

				// Restores the search toggle and folds the search panel, undoing what the
				// ll_search click did.
				findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
				if(((LinearLayout)findViewById(R.id.dg)).getVisibility()==View.VISIBLE){
					collapse(((LinearLayout)findViewById(R.id.dg)));
				}
				// position indexes the filtered list, so after typing car the first row is the
				// first match, not the first server entry.
				specialityName=listofSpeciality.get(position);
				// Drops members picked for any earlier speciality, so the group only holds doctors
				// chosen for this one.
				finalIds="";
				UtilFunction.playSound(getApplicationContext());
				Intent mIntent = new Intent(NewGroupDoctor.this,DoctorListWithSelectOption.class);
				mIntent.putExtra("key",listofSpeciality.get(position));
				// Request code 1 is the one onActivityResult reads ids from.
				startActivityForResult(mIntent,1);

			}
		});
	}
	
	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_search:
			// The toggle hides itself while the panel is open; a llll click or a list tap brings
			// it back.
			if(((LinearLayout)findViewById(R.id.dg)).getVisibility()==View.GONE){
				clickedView.setVisibility(View.GONE);
				expand(((LinearLayout)findViewById(R.id.dg)));
			}else{
				collapse(((LinearLayout)findViewById(R.id.dg)));
			}
			break;
		case R.id.llll:
			findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
			if(((LinearLayout)findViewById(R.id.dg)).getVisibility()==View.VISIBLE){
				collapse(((LinearLayout)findViewById(R.id.dg)));
			}
			break;
		default:
			break;
		}
	}
	public static void expand(final View view) {
		// Measures at the parent's exact width with unbounded height to learn the panel's natural
		// height before it is shown.
		view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int targtetHeight = view.getMeasuredHeight();

		// Starting at height 0 while visible keeps the panel from appearing at full size before
		// the first frame.
		view.getLayoutParams().height = 0;
		view.setVisibility(View.VISIBLE);
		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// Grows linearly toward the measured height and ends on WRAP_CONTENT, so the panel
				// can still resize with its content afterwards.
				view.getLayoutParams().height = interpolatedTime == 1
						? LayoutParams.WRAP_CONTENT
						: (int)(targtetHeight * interpolatedTime);
						view.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// Duration is one millisecond per density-independent pixel: a 300 px panel at density 2
		// animates for 150 ms.
		a.setDuration((int)(targtetHeight / view.getContext().getResources().getDisplayMetrics().density));
		view.startAnimation(a);
	}
	public static void collapse(final View view) {
		// Uses the height from the last measure pass; a view measured at 0 gets a zero duration.
		final int initialHeight = view.getMeasuredHeight();

		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// At the end the view is hidden rather than left at a tiny height; expand sets the
				// height back to 0 before reusing it.
				if(interpolatedTime == 1){
					view.setVisibility(View.GONE);
				}else{
					// Shrinks linearly: 200 px at interpolatedTime 0.25 becomes 200 - 50 = 150 px.
					view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
					view.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		a.setDuration((int)(initialHeight / view.getContext().getResources().getDisplayMetrics().density));
		view.startAnimation(a);
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// This touch handler acts as the create button. Down darkens the colours and up restores
		// them, then runs the checks. Cancel only restores them.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(view.getId() == R.id.rl_create_group){
				findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#80000000"));
				findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#e60782f4"));
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			if(view.getId() == R.id.rl_create_group){
				findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
				findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
				// Only the trimmed name is tested for emptiness; createGroup sends the raw text.
				if(((EditText)findViewById(R.id.et_enter_groupname)).getText().toString().trim().length()>0){
					if(!finalIds.equalsIgnoreCase("")){
						createGroup(specialityName);
					}else{
						Toast.makeText(getApplicationContext(),"Please select members",Toast.LENGTH_SHORT).show();
					}
					
				}else{
					Toast.makeText(getApplicationContext(),"Please enter group name",Toast.LENGTH_SHORT).show();
				}
			}
		}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
			if(view.getId() == R.id.rl_create_group){
				findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
				findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
			}
		}

		// Consuming every event keeps this view receiving the UP and CANCEL that follow a DOWN.
		return true;
	}
	private void showConfirmationDialog() {
		try {
			// It cannot be cancelled, so only the delayed task below closes it and sets the
			// result.
			final Dialog dialog = new Dialog(this, R.style.ThemeD1NoTitleDim);
			dialog.setContentView(R.layout.qa_submit_dialog);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			UtilFunction.TypeFaceRegular((TextView) dialog.findViewById(R.id.tv_confirmation), getAssets());
			((TextView) dialog.findViewById(R.id.tv_confirmation)).setText(getString(R.string.new_group_has_been_created));
			dialog.show();
			// After 5 seconds, if the dialog is still showing, it closes and the screen finishes
			// with RESULT_OK for its caller.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						NewGroupDoctor.this.setResult(RESULT_OK);
						finish();
					}
				}
			}, 5000L);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void searchbox() {

		((EditText)findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Rebuilds the shown list from the full one on every keystroke, so deleting
				// characters widens the match again.
				listofSpeciality=new ArrayList<String>();
				if(adapter == null)
					adapter = new SpecialityAdapter();
				for(int i=0;i<listofOriginalSpeciality.size();i++){
					// With originals Cardiology, Dermatology and Cardiac Surgery, typing car keeps
					// the first and third; empty text keeps them all.
					if(NewGroupDoctor.containsIgnoreCase(listofOriginalSpeciality.get(i), s+"")){
						listofSpeciality.add(listofOriginalSpeciality.get(i));
					}
				}
				
				if(adapter != null){
					// A notify is enough because the adapter reads the reassigned field directly.
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	public void getAllSpecialities() {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {

			RequestBean rBean = new RequestBean();
			rBean.setActivity(NewGroupDoctor.this);
			rBean.setLoader(false);
			rBean.setMethodName("getAllSpecialities");

			// Only the saved token is sent; the getAllSpecialities branch of getServerResponse
			// fills the lists from the reply.
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}

	}
public void getServerResponse(JSONObject responseData) {
		
		try {
			
			// A missing or non-SUCCESS status falls to the else branch, and a null reply shows
			// Network Error.
			if (responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
				if (responseData.getString("requestKey").equalsIgnoreCase("doctorListing")) {
					// nothing to do for this response
				} else if (responseData.getString("requestKey").equalsIgnoreCase("getAllSpecialities")) {
					if(!responseData.isNull("response")){
						// Both lists are replaced together, so search and display start from the
						// same entries.
						listofSpeciality=new  ArrayList<String>();
						listofOriginalSpeciality=new  ArrayList<String>();
						JSONArray mDoctorList = responseData.getJSONArray("response");
						if(mDoctorList != null && mDoctorList.length() > 0){
							
							for(int i = 0; i < mDoctorList.length(); i++){
								DoctorBean bean = new DoctorBean();
								JSONObject jsonObj = mDoctorList.getJSONObject(i);
								// Entries without a specialityName are skipped, so list positions
								// count only named entries.
								if(!jsonObj.isNull("specialityName")){
									listofSpeciality.add(jsonObj.getString("specialityName"));
									listofOriginalSpeciality.add(jsonObj.getString("specialityName"));
								}
		
							}
							// Set only when at least one entry came back; an empty array empties
							// the lists but neither replaces nor notifies the list view's adapter.
							adapter = new SpecialityAdapter();
							((ListView)findViewById(R.id.list)).setAdapter(adapter);
							
						}
					}
	
				}else if (responseData.getString("requestKey").equalsIgnoreCase("getClinics1")) {
					// nothing to do for this response
				}else if (responseData.getString("requestKey").equalsIgnoreCase("createGroup")) {
					
					// The confirmation dialog finishes this screen after its delay.
					showConfirmationDialog();
				}
			} else {
				if(responseData != null){
					// A failure reply without message makes getString throw, and the JSONException
					// catch only logs it.
					showFailureDialog(responseData.getString("message"));
				}else
					Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException je) {
			je.printStackTrace();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
public void showFailureDialog(String message) {

	// Cancelable alert whose single OK only dismisses it; the screen stays open for another try.
	AlertDialog.Builder alertDialog=new AlertDialog.Builder(NewGroupDoctor.this);
	alertDialog.setCancelable(true);
	alertDialog.setMessage(message);
	alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog,int which) {
			dialog.dismiss();
		}
	});
	AlertDialog alert=alertDialog.create();
	alert.show();
	
}
	// Matches entries that start with the search text, ignoring case.
	public static boolean containsIgnoreCase(final String str,final String searchStr)     {
	    // Null on either side never matches, and an empty search matches everything. Cardiology
	    // matches CARD, but Paediatric Cardiology does not.
	    if(str == null || searchStr == null) return false;

	    final int length = searchStr.length();
	    if (length == 0)
	        return true;

	    if (str.toLowerCase().startsWith(searchStr.toLowerCase())) {
	        return true;
	    }
	    return false;
	}
	/**
	 * Serves rows from the listofSpeciality field, with the row position doubling as the item id.
	 */
	private class SpecialityAdapter extends BaseAdapter{
		public SpecialityAdapter() {
		}

		@Override
		public int getCount() {
			return listofSpeciality.size();
		}

		@Override
		public Object getItem(int position) {
			return listofSpeciality.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View vi = convertView;
			ViewCache viewCache;
			// New rows are inflated once, given their font and tagged with a ViewCache; recycled
			// rows reuse the cached text view.
			if(convertView == null) {
				LayoutInflater inflater = (LayoutInflater)NewGroupDoctor.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.home_inflatespecialitylist,null);

				viewCache = new ViewCache(vi);
				UtilFunction.TypeFaceRegular((TextView)viewCache.name,getAssets());
				vi.setTag(viewCache);
			}
			else {
				viewCache = (ViewCache) vi.getTag();
			}
			if(viewCache == null)
				return null;
			viewCache.name.setText(listofSpeciality.get(position));
			

			return vi;
		}
	}
	/**
	 * Holds the row's text view so recycled rows skip findViewById.
	 */
	static class ViewCache {
		public final TextView name;
		public ViewCache(View base) {
			name = (TextView)base.findViewById(R.id.tv_family_medicine);

		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a RESULT_OK reply to request code 1 is read; anything else leaves finalIds as it
		// was.
		if(requestCode==1 && resultCode == RESULT_OK){
			if(data!=null){
				if(data.getStringExtra("ids")!=null){
					// Appends each comma-separated id: with finalIds 12,15 and ids 20,22 the
					// result is 12,15,20,22, and repeated ids are kept.
					StringTokenizer st=new StringTokenizer(data.getStringExtra("ids"), ",");
					if(st!=null){
						do{
							boolean flag=true;
							String tok=st .nextToken();
							if(flag){
								if(finalIds.equalsIgnoreCase("")){
									finalIds+=tok;
								}else{
									finalIds+=","+tok;
								}
							}
						}while(st.hasMoreTokens());
					}

				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	public void createGroup(String specialityName) {
		// Sends the token, doctor as both owner and group type, the ids, the speciality and the
		// group name. Only the name is given UTF-8 explicitly, and specialityName here is the
		// parameter that onTouch fills from the field.
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("createGroup");

			
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			reqEntity.addPart("ownerType", new StringBody("doctor"));
			reqEntity.addPart("groupType", new StringBody("doctor"));
			reqEntity.addPart("userIds",new StringBody(finalIds));
			reqEntity.addPart("specialityName",new StringBody(specialityName));
			reqEntity.addPart("name",new StringBody(((EditText)findViewById(R.id.et_enter_groupname)).getText().toString(), Charset.forName("UTF-8")));

			
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}

	}
}
