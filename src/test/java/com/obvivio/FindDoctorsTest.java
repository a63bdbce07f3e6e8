package com.obvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvivio.testing.AppTestRunner;
import com.obvivio.testing.People;
import com.obvivio.testing.Screens;

import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** P1 and P2: the doctors near the patient on the map, and the doctor search, paged as the screens ask. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FindDoctorsTest {

	/** A point of its own for each test, far from the places and doctors other tests use. */
	private final double lat = 40 + new Random().nextInt(2000) / 100.0, lng = 100 + new Random().nextInt(4000) / 100.0;
	private final String tag = "Zq" + Integer.toString(new Random().nextInt(46655), 36);

	@Test
	public void theMapShowsTheDoctorsNearbyNearestFirst() throws Exception {
		String far = People.doctor("Farah", tag, "Dentist", "300");
		People.clinic(far, "9 Far Lane", lat + 0.08, lng);
		String near = People.doctor("Nisha", tag, "General Physician", "500");
		People.clinic(near, "1 Near Road", lat + 0.01, lng);

		final Activity home = People.patientHome(lat, lng);
		Fragment map = Screens.fragment(home, Screens.id("frame_container"));
		final ListView list = (ListView) map.getView().findViewById(Screens.id("list_map_listing"));
		People.await(new People.Check() {
			public boolean ok() {
				return list.getAdapter() != null && list.getAdapter().getCount() >= 2;
			}
		});
		assertEquals("Dr. Nisha " + tag, People.names(list).get(0));
		assertEquals("Dr. Farah " + tag, People.names(list).get(1));

		GoogleMap google = ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(Screens.id("map"))).getMap();
		assertEquals(lat + 0.01, google.getMarkers().get(0).getPosition().latitude, 1e-6);
		google.clickInfoWindow(google.getMarkers().get(0));
		final Activity detail = Screens.next(home);
		People.await(new People.Check() {
			public boolean ok() {
				return Screens.text(detail, "tv_name").equals("Dr. Nisha " + tag);
			}
		});
		assertEquals("500 INR", Screens.text(detail, "tv_timing_value"));
	}

	@Test
	public void aSpecialitySearchListsItsDoctorsNearestFirst() throws Exception {
		People.clinic(People.doctor("Omar", tag, "Orthopaedic", "700"), "4 Bone Street", lat + 0.05, lng);
		People.clinic(People.doctor("Olga", tag, "Orthopaedic, Dentist", "600"), "2 Joint Road", lat + 0.02, lng);

		Activity home = People.patientHome(lat, lng);
		Screens.click(home, "tv_new_search");
		final Activity search = Screens.next(home);
		final RecyclerView rows = (RecyclerView) Screens.view(search, "recycler_view");
		type(search, "ortho");
		People.await(new People.Check() {
			public boolean ok() {
				return rows.getChildCount() > 0;
			}
		});
		assertEquals("Orthopaedic", ((TextView) rows.getChildAt(0).findViewById(Screens.id("tv_locality"))).getText().toString());
		rows.getChildAt(0).findViewById(Screens.id("rl")).performClick();
		Activity doctors = Screens.next(search);
		final ListView list = list(doctors);
		People.await(new People.Check() {
			public boolean ok() {
				return People.names(list).size() >= 2;
			}
		});
		assertEquals("Orthopaedic", Screens.text(doctors, "tv_title"));
		assertEquals("Dr. Olga " + tag, People.names(list).get(0));
		assertEquals("Dr. Omar " + tag, People.names(list).get(1));
	}

	@Test
	public void aSearchWithNoMatchSaysNoDoctorWasFound() throws Exception {
		People.signIn("patient", People.signUp("patient", "Pat", "Ient", lat, lng));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeSearch.class).putExtra("lat", "" + lat).putExtra("lng", "" + lng);
		final Activity search = Screens.start(ChangeSearch.class, intent);
		type(search, "xq" + tag);
		People.await(new People.Check() {
			public boolean ok() {
				return Screens.view(search, "ll_no_doctor_found").getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(0, ((RecyclerView) Screens.view(search, "recycler_view")).getAdapter().getItemCount());
	}

	@Test
	public void theDoctorListComesInPagesOfFifty() throws Exception {
		for (int i = 1; i <= 51; i++) {
			People.clinic(People.doctor("Page" + i, tag, "Psychiatrist", "400"), i + " Mind Street", lat + i * 0.001, lng);
		}
		People.signIn("patient", People.signUp("patient", "Pat", "Ient", lat, lng));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorScreen.class).putExtra("lat", lat).putExtra("lng", lng)
				.putExtra("search", "").putExtra("key", "Psychiatrist");
		Activity doctors = Screens.start(DoctorScreen.class, intent);
		final ListView list = list(doctors);
		People.await(new People.Check() {
			public boolean ok() {
				return People.names(list).size() > 0;
			}
		});
		assertEquals(50, People.names(list).size());
		assertEquals("Dr. Page50 " + tag, People.names(list).get(49));

		((PullToRefreshListView) Screens.view(doctors, "example_swipe_lv_list")).setRefreshing();
		People.await(new People.Check() {
			public boolean ok() {
				return People.names(list).size() > 50;
			}
		});
		assertEquals("Dr. Page51 " + tag, People.names(list).get(50));
		assertTrue(People.names(list).size() <= 100);
	}

	/** Types into the search field and waits the screen's debounce (its clock is the wall clock, 500 ms). */
	private static void type(Activity search, String text) throws InterruptedException {
		Thread.sleep(600);
		Screens.type(search, "search_et", text);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
	}

	private static ListView list(Activity doctors) {
		return ((PullToRefreshListView) Screens.view(doctors, "example_swipe_lv_list")).getRefreshableView();
	}
}
