package com.obvivio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvivio.testing.AppTestRunner;
import com.obvivio.testing.People;
import com.obvivio.testing.Screens;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/** P6: from a symptom on the body map to the doctors of its speciality. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SymptomCheckTest {

	private final double lat = 40 + new Random().nextInt(2000) / 100.0, lng = 100 + new Random().nextInt(4000) / 100.0;

	@Test
	public void anEarAcheLeadsToTheEntSpecialistsNearby() throws Exception {
		String tag = "Zs" + Integer.toString(new Random().nextInt(46655), 36);
		People.clinic(People.doctor("Esha", tag, "ENT Specialist", "600"), "8 Ear Street", lat + 0.01, lng);
		Activity home = People.patientHome(lat, lng);
		Screens.click(home, "rl_body");
		Activity body = Screens.next(home);
		touch(Screens.view(body, "iv_head_male_front"));
		Activity symptoms = Screens.next(body);
		ListView common = (ListView) Screens.view(symptoms, "list_common");
		assertEquals("Ear pain", row(common, 2, "tvv"));

		common.performItemClick(common.getAdapter().getView(2, null, common), 2, 0);
		Activity specialities = Screens.next(symptoms);
		ListView names = (ListView) Screens.view(specialities, "lv_speciality");
		assertEquals("Ent Specialist", row(names, 0, "friendsNameForList"));

		names.performItemClick(names.getAdapter().getView(0, null, names), 0, 0);
		Activity doctors = Screens.next(specialities);
		final ListView list = ((PullToRefreshListView) Screens.view(doctors, "example_swipe_lv_list")).getRefreshableView();
		People.await(new People.Check() {
			public boolean ok() {
				return People.names(list).size() > 0;
			}
		});
		assertEquals("Dr. Esha " + tag, People.names(list).get(0));
	}

	private static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		Screens.settle();
	}

	private static String row(ListView list, int position, String view) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(Screens.id(view))).getText().toString();
	}
}
