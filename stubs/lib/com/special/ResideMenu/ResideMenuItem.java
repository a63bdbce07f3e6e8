/* Stand-in for the ResideMenu library's ResideMenuItem: an icon and a title in a row. */
package com.special.ResideMenu;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResideMenuItem extends LinearLayout {

	public ResideMenuItem(Context context, int icon, String title) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(true);
		ImageView image = new ImageView(context);
		image.setImageResource(icon);
		addView(image);
		TextView text = new TextView(context);
		text.setText(title);
		addView(text);
	}
}
