/*
 * Lists the patient's uploaded documents in a grid and lets the user open or delete them through a
 * web service. viewDocuments and deleteDocument each post a multipart request through
 * NetworkHandler, and getServerResponse branches on the reply's requestKey, whose values match the
 * method names set on those requests. A listing reply fills the shared list and binds a
 * GridAdapter over that same list. A confirmed long-press stores the row index in pos before the
 * delete request, and the success dialog's OK later removes that row. Tapping a row opens
 * NewsEvents with the document url.
 */
package com.obvivio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.imageloader.ImageLoader;
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewUploadedDocments extends Activity {
	/**
	 * Backs the grid. The adapter holds this same list, so removals here show once
	 * notifyDataSetChanged runs. Rows are only appended, in server order.
	 */
	private ArrayList<ContainerData> list = new ArrayList<ContainerData>();
	private GridAdapter adapter;
	/**
	 * Row index of the last confirmed delete, read by showSuccessDialog to know which row to drop.
	 */
	private int pos;

	/**
	 * Chooses Hindi when the stored LANG preference equals "hi" in any case, and English
	 * otherwise. It sets both the default locale and the base context's resource configuration, so
	 * later getString calls, such as those building dialogs and toasts, resolve in that language.
	 */
	protected void onResume() {
		super.onResume();

		if (SharedPreferenceWriter.getInstance(getApplicationContext())
				.getString("LANG").equalsIgnoreCase("hi")) {

			Locale locale = new Locale("hi");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		} else {
			Locale locale = new Locale("en");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		}

	}

	/**
	 * Requests the document list at once, then wires the back button, long-press delete and
	 * tap-to-open handlers on the grid.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_uploaded_document);
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title),
				getAssets());
		viewDocuments();

		findViewById(R.id.iv_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						UtilFunction
								.playSound(ViewUploadedDocments.this
										.getApplicationContext());
						finish();
					}
				});

		((GridView) findViewById(R.id.grid))
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					// Returning true consumes the long press, so the tap handler does not also
					// open the document.
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								ViewUploadedDocments.this);
						dialog.setMessage(getString(R.string.do_you_want_to_remove_this_document));
						dialog.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialogInterface,
											int which) {
										// Recorded before the request so the success dialog can
										// remove this row once the server confirms.
										pos = position;
										dialogInterface.dismiss();
										deleteDocument(list.get(position).documentId);
									}
								});
						dialog.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialogInterface,
											int which) {
										dialogInterface.dismiss();
									}
								});
						dialog.show();
						return true;
					}
				});

		((GridView) findViewById(R.id.grid))
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// Passes the stored url, already space-encoded, to NewsEvents along with a
					// title string.
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						UtilFunction
								.playSound(ViewUploadedDocments.this
										.getApplicationContext());
						Intent intent = new Intent(ViewUploadedDocments.this,
								NewsEvents.class);
						intent.putExtra("title",
								getResources().getString(R.string.view_documents));
						intent.putExtra("url", list.get(position).imageUrl);
						startActivity(intent);
						overridePendingTransition(R.anim.right_to_left,
								R.anim.left_to_right);
					}
				});

	}

	// create web service request to list the uploaded documents
	public void viewDocuments() {
		// Sends the token saved under Token_PATIENT and the type extra from the launching intent.
		// If building a part throws, the exception is logged and no request goes out.
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {

			RequestBean rBean = new RequestBean();
			rBean.setActivity(ViewUploadedDocments.this);
			rBean.setPatientUrl(true);
			rBean.setLoader(true);
			rBean.setMethodName("viewDocuments");
			reqEntity.addPart(
					"token",
					new StringBody(SharedPreferenceWriter.getInstance(
							getApplicationContext()).getString("Token_PATIENT")));
			reqEntity.addPart("type",
					new StringBody(getIntent().getStringExtra("type")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());

		}

	}

	// create web service request to delete a document
	public void deleteDocument(String id) {
		// Only the token and document id are sent; the row to drop from the grid is kept
		// separately in pos.
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {

			RequestBean rBean = new RequestBean();
			rBean.setActivity(ViewUploadedDocments.this);
			rBean.setPatientUrl(true);
			rBean.setLoader(true);
			rBean.setMethodName("deleteDocument");
			reqEntity.addPart(
					"token",
					new StringBody(SharedPreferenceWriter.getInstance(
							getApplicationContext()).getString("Token_PATIENT")));
			reqEntity.addPart("documentId", new StringBody(id));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());

		}

	}

	// get server response for success and failure.
	public void getServerResponse(JSONObject responseData) {
		try {

			// SUCCESS matches in any case; a null object, a missing status or any other status
			// falls to the failure branch.
			if (responseData != null
					&& !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase(
							"SUCCESS")) {

				// build the document list from the server data
				if (responseData.getString("requestKey").equalsIgnoreCase(
						"viewDocuments")) {

					// A missing or empty response array leaves the list and grid as they were.
					if (!responseData.isNull("response")) {
						JSONArray array = responseData.getJSONArray("response");

						if (array != null && array.length() > 0) {

							for (int i = 0; i < array.length(); i++) {
								ContainerData data = new ContainerData();

								// Each array element wraps its fields in a PatientDocument object.
								// A missing wrapper throws, which stops the loop before the
								// adapter is set.
								JSONObject obj = array.getJSONObject(i)
										.getJSONObject("PatientDocument");

								if (!obj.isNull("name")) {
									data.name = obj.getString("name");
								}

								if (!obj.isNull("documentUrl")) {
									// Spaces become %20, e.g. "my file.pdf" becomes
									// "my%20file.pdf".
									data.imageUrl = obj.getString(
											"documentUrl")
											.replaceAll(" ", "%20");
								}

								if (!obj.isNull("id")) {
									data.documentId = obj.getString("id");
								}

								if (!obj.isNull("created")) {
									String hour = "";
									String minute = "";
									String date = "";
									String month;
									// created is parsed with the server pattern, then rebuilt
									// below as dd-MM-yyyy, three spaces, and HH:mm, with each part
									// padded to two digits.
									long time = UtilFunction.convertTime(
											obj.getString("created"),
											"yyyy-MM-dd HH:mm:ss");
									Calendar cal = Calendar.getInstance();
									cal.setTimeInMillis(time);

									// Hour 14 stays "14", 0 becomes "00" and 7 becomes "07";
									// minutes are padded the same way.
									if (cal.get(Calendar.HOUR_OF_DAY) > 9) {
										hour = cal.get(Calendar.HOUR_OF_DAY)
												+ "";
									} else if (cal.get(Calendar.HOUR_OF_DAY) == 0) {
										hour = "00";
									} else {
										hour = "0"
												+ cal.get(Calendar.HOUR_OF_DAY);
									}

									if (cal.get(Calendar.MINUTE) > 9) {
										minute = cal.get(Calendar.MINUTE) + "";
									} else if (cal.get(Calendar.MINUTE) == 0) {
										minute = "00";
									} else {
										minute = "0" + cal.get(Calendar.MINUTE);
									}
									if (cal.get(Calendar.DAY_OF_MONTH) > 9) {
										date = cal.get(Calendar.DAY_OF_MONTH)
												+ "";

									} else {
										date = "0"
												+ cal.get(Calendar.DAY_OF_MONTH);
									}
									// Calendar.MONTH counts from 0, so the test is against 8: an
									// index of 8 prints "09" and 9 prints "10".
									if (cal.get(Calendar.MONTH) > 8) {
										month = (cal.get(Calendar.MONTH) + 1)
												+ "";

									} else {
										month = "0"
												+ (cal.get(Calendar.MONTH) + 1);
									}
									String year = cal.get(Calendar.YEAR) + "";

									data.created = date + "-" + month + "-"
											+ year + "   " + hour + ":"
											+ minute;

								}

								list.add(data);
							}

							// The adapter is built only after the whole array parses, and a new
							// one is set on each listing reply.
							adapter = new GridAdapter(getApplicationContext(),
									list);
							((GridView) findViewById(R.id.grid))
									.setAdapter(adapter);

						}
					}
				} else if (responseData.getString("requestKey")
						.equalsIgnoreCase("deleteDocument")) {

					// The list is not touched here; the row goes only when the user presses OK in
					// the success dialog.
					showSuccessDialog(responseData.getString("message"));
				}

			} else {
				// A reply that is not SUCCESS shows its message field, while no reply at all shows
				// the network error toast.
				if (responseData != null) {
					if (this != null)
						showFailureDialog(responseData.getString("message"));
				} else {
					if (getApplicationContext() != null)
						Toast.makeText(getApplicationContext(),
								getString(R.string.network_error),
								Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			// JSON errors, such as a missing requestKey or message, are printed and leave the
			// screen unchanged.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// show message dialog on failure
	public void showFailureDialog(String message) {

		// Cancelable, since dismissing it has no side effect.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();

	}

	// show message dialog on success and drop the deleted document from the list
	public void showSuccessDialog(String message) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Not cancelable, because only the OK button removes the deleted row; backing out would
		// leave that row in the grid.
		alertDialog.setCancelable(false);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
							if (list.size() > 0) {
								// pos comes from the last confirmed long-press. Any exception from
								// the removal is printed and the dialog still closes.
								list.remove(pos);
								adapter.notifyDataSetChanged();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		alertDialog.create().show();

	}

	/**
	 * Draws rows straight from the activity's list, whose reference it keeps rather than copying
	 * it.
	 */
	private class GridAdapter extends BaseAdapter {
		private ArrayList<ContainerData> data;

		private LayoutInflater inflater;

		public GridAdapter(Context con, ArrayList<ContainerData> data) {
			this.data = data;
			inflater = LayoutInflater.from(con);
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		/**
		 * Ids are positions, so they shift when a row above is removed.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewCache viewCache;

			// New rows are inflated with their three child views cached in the tag; recycled rows
			// reuse that cache instead of looking the views up again.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(
						R.layout.view_uploaded_document_list_item, null);
				viewCache = new ViewCache(convertView);
				UtilFunction.TypeFaceRegular(viewCache.name, getAssets());

				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();

			}

			if (viewCache == null) {
				return null;
			}
			// Shows only the text before the first '_'. A null name shows nothing, and one that is
			// empty or all underscores is shown whole.
			StringTokenizer nameTokens = new StringTokenizer(data.get(position).name == null ? "" : data.get(position).name, "_");
			viewCache.name.setText(nameTokens.hasMoreTokens() ? nameTokens.nextToken() : data.get(position).name);
			viewCache.pic.setVisibility(View.VISIBLE);
			viewCache.tv_document_date.setVisibility(View.VISIBLE);
			// A row with no created value shows an empty date.
			viewCache.tv_document_date.setText(data.get(position).created);
			// images are loaded from the url, other types get a file icon, and no url gets none
			if (data.get(position).imageUrl == null) {
				viewCache.pic.setImageDrawable(null);
			}
			else if (data.get(position).imageUrl.toLowerCase().endsWith("jpeg")|| data.get(position).imageUrl.toLowerCase().endsWith("jpg") 
					|| data.get(position).imageUrl.toLowerCase().endsWith("png")) {
				ImageLoader.getInstance(ViewUploadedDocments.this,R.drawable.image).DisplayImage(
						data.get(position).imageUrl,
						viewCache.pic);
			}else 	if (data.get(position).imageUrl.toLowerCase().endsWith("txt")	|| data.get(position).imageUrl.toLowerCase().endsWith("odt")) {
				viewCache.pic.setImageResource(R.drawable.txt);
			}
			else 	if (data.get(position).imageUrl.toLowerCase().endsWith("pdf")) {
				viewCache.pic.setImageResource(R.drawable.pdf);
			}
			else if( data.get(position).imageUrl.toLowerCase().endsWith("doc")|| data.get(position).imageUrl.toLowerCase().endsWith("docx")) {
				viewCache.pic.setImageResource(R.drawable.doc);
			}
			else {
				viewCache.pic.setImageDrawable(null);
			}

			return convertView;
		}

	}

	/**
	 * Fields stay null when the server omits them; getView shows a row without a name or url blank.
	 */
	private class ContainerData {
		public String  created;
		/**
		 * Stored with spaces encoded as %20. Its ending picks the row icon, and it is the url
		 * handed to NewsEvents.
		 */
		private String imageUrl;
		public String name,documentId;
	}

	static class ViewCache {
		public final TextView name,tv_document_date;
		public final ImageView pic;

		/**
		 * Looks up the row's name, date and image views once per inflated layout.
		 */
		public ViewCache(View base) {
			this.name = (TextView) base.findViewById(R.id.tv_document_name);
			this.tv_document_date = (TextView) base.findViewById(R.id.tv_document_date);
			this.pic = (ImageView) base.findViewById(R.id.iv_document_image);

		}

	}

}
