package com.obvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.AbsListView;

import backend.Store;

import com.obvivio.fileexplorer.FileSelect;
import com.obvivio.testing.AppTestRunner;
import com.obvivio.testing.Flow;
import com.obvivio.testing.Login;
import com.obvivio.testing.Screens;
import com.obvivio.testing.Steps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MedicalDocumentsTest {

	private Activity records;

	@Before
	public void patientOnTheRecordsScreen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Store.User patient = Login.account("patient", "Asha", "Rao");
		Activity home = Login.home(patient);
		Screens.click(home, "rl_medical");
		records = Flow.next(home, MenuClickActivity.class);
	}

	/** Picks the file on the phone's storage in the file explorer the upload opens; gives the explorer. */
	private Activity pickFile(String name) throws InterruptedException {
		Screens.click(records, "rl_upload_documents");
		Screens.click(records, "ll_documents");
		Activity files = Flow.next(records, FileSelect.class);
		Flow.pick(files, "file_grid", name);
		Steps.back(records, files);
		return files;
	}

	private Activity documents(String type) {
		Steps.touch(records, "rl_view_documents");
		Activity types = Flow.next(records, DocumentSelectionScreen.class);
		Steps.touch(types, type);
		Steps.back(records, types);
		return Flow.next(records, ViewUploadedDocments.class);
	}

	@Test
	public void anUploadedPrescriptionIsListedUnderPrescriptions() throws Exception {
		FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "blood-test.pdf"));
		out.write("%PDF-1.4 test".getBytes("UTF-8"));
		out.close();
		pickFile("blood-test.pdf");
		Activity types = Flow.next(records, DocumentSelectionScreen.class);
		Steps.touch(types, "rl_prescription");
		Steps.back(records, types);
		assertEquals("Your document has been uploaded", Steps.alert());
		Steps.button(AlertDialog.BUTTON_POSITIVE);

		Activity list = documents("rl_prescription");
		assertEquals("blood-test.pdf", Flow.text(Flow.row(list, "grid", "blood-test.pdf"), "tv_document_name"));
		Activity reports = documents("rl_medical");
		assertEquals("No documents found", Steps.alert());
		assertEquals(0, ((AbsListView) Screens.view(reports, "grid")).getCount());
	}

	@Test
	public void aFileOf16MegabytesIsRefused() throws Exception {
		RandomAccessFile big = new RandomAccessFile(new File(Environment.getExternalStorageDirectory(), "scan.jpeg"), "rw");
		big.setLength(16L * 1024 * 1024);
		big.close();
		Activity files = pickFile("scan.jpeg");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.file_size_exceeds), Screens.toast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(files).getResultCode());
		// no document type is asked for, so nothing is uploaded
		for (Intent i; (i = shadowOf(records).getNextStartedActivity()) != null;) {
			assertNotEquals(DocumentSelectionScreen.class.getName(), i.getComponent() == null ? "" : i.getComponent().getClassName());
		}
	}

	@Test
	public void aDeletedDocumentLeavesTheList() throws Exception {
		FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "xray.png"));
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		pickFile("xray.png");
		Activity types = Flow.next(records, DocumentSelectionScreen.class);
		Steps.touch(types, "rl_misc");
		Steps.back(records, types);
		Steps.button(AlertDialog.BUTTON_POSITIVE);

		Activity list = documents("rl_misc");
		Flow.hold(list, "grid", "xray.png");
		Steps.button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Your document has been deleted", Steps.alert());
		Steps.button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, ((AbsListView) Screens.view(list, "grid")).getCount());
		list.finish();
		documents("rl_misc");
		assertEquals("No documents found", Steps.alert());
	}
}
