package com.obvivio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivio.testing.AppTestRunner;
import com.obvivio.testing.People;
import com.obvivio.testing.Screens;
import com.obvivio.testing.Steps;
import com.paytm.pgsdk.PaytmPGService;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** P15: the patient's payments and the annual emergency plan, paid only through a successful payment. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PaymentsPatientTest {

	private String patient;

	@Before
	public void patient() throws Exception {
		patient = People.signUp("patient", "Kiran", "Das", 28.6, 77.2);
		People.signIn("patient", patient);
	}

	@After
	public void unpaid() {
		PaytmPGService.testOutcome = null;
	}

	@Test
	public void seeMyPaymentsAndBuyTheEmergencyPlan() throws Exception {
		String doctor = People.doctor("Meera", "Nair", "Dentist", "400");
		String order = People.call("patient", "generate_order", "token", patient, "txn_amount", "320", "type", "paytm")
				.getJSONObject("order").getString("order_rand");
		People.call("patient", "make_payment_barcode", "token", patient, "doctor_id", Steps.id(doctor), "order_id", order,
				"txn_status", "TXN_SUCCESS", "txn_id", "T1", "purpose", "Consultation");

		Activity first = Screens.start(FirstActivity.class, new Intent(RuntimeEnvironment.getApplication(), FirstActivity.class));
		Steps.click(first, "ivvv");
		Activity home = Screens.next(first);
		Steps.click(home, "menu_btn");
		Steps.tap(home.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.payments));
		Activity payments = Screens.next(home);
		Steps.shown(payments, "tv_amount");
		ListView list = (ListView) Screens.view(payments, "lv_searchlist");
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Paid To : Dr. Meera Nair", ((TextView) row.findViewById(R.id.tv_received_from)).getText().toString());
		assertEquals("Amount : 320 INR", ((TextView) row.findViewById(R.id.tv_amount)).getText().toString());

		Steps.click(payments, "rl_annual_subscription");
		Activity annual = Screens.next(payments);
		Activity plan = Screens.next(annual);
		assertEquals("499 INR", Screens.text(plan, "fee"));
		PaytmPGService.testOutcome = Steps.paid();
		pay(plan);
		Steps.finished(plan);
		Steps.back(annual, plan);
		Calendar end = Calendar.getInstance();
		end.add(Calendar.YEAR, 1);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(end.getTime()), Steps.shown(annual, "tv_end_date"));
	}

	@Test
	public void aCancelledPaymentLeavesThePlanUnpaid() throws Exception {
		Activity plan = Screens.start(PizzaSubscription.class,
				new Intent(RuntimeEnvironment.getApplication(), PizzaSubscription.class).putExtra("fee", "499"));
		pay(plan);
		assertEquals("Transaction cancelled.", Screens.toast());
		assertEquals("0", People.call("patient", "get_emergency_subscription", "token", patient).getJSONObject("response")
				.getString("emergency_subscription"));
	}

	/** Submits the plan and goes through the gateway stand-in. */
	private static void pay(Activity plan) throws Exception {
		Steps.click(plan, "btn_submit");
		Activity gateway = Screens.next(plan);
		assertEquals("499", gateway.getIntent().getStringExtra("amount"));
		Steps.touch(gateway, "rl_paytm");
		Steps.finished(gateway);
		Steps.back(plan, gateway);
	}
}
