/*
 * Robolectric tests that start AroundDeviceActivity from a real Intent and drive it only through
 * its views, dialogs, activity results and key events. They check the visible text, which step
 * panel is showing, and the toasts. Each test picks the cameras around through the
 * camerasdk.devices property, which CameraSdk reads on every search and bind. Camera answers are
 * posted to the main looper while tasks may sleep on other threads, so each action is followed by
 * settle.
 */
package ycws.client.main.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screen as Android starts it, driven through its own buttons and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class AroundDeviceActivityTest {

	private AroundDeviceActivity activity;

	/** Opens the screen for device D1 (not around) with the given cameras around. */
	private void open(String camerasAround) {
		// Set before the activity is built, because the SDK reads it on each call. An empty value
		// yields no cameras, so every bind answers not reachable.
		System.setProperty("camerasdk.devices", camerasAround);
		Intent intent = new Intent().putExtra("KEY_USER", "user").putExtra("KEY_PWD", "pwd")
				.putExtra("NAME", "Hall").putExtra("DEV_ID", "D1");
		activity = Robolectric.buildActivity(AroundDeviceActivity.class, intent).setup().get();
		// Half a second lets the startup connection's answer reach the main looper, for example
		// the D1 offline toast in the first test.
		settle(500);
	}

	/** Lets background threads and the main looper run on for about ms. */
	private static void settle(long ms) {
		// Alternates 50 ms of looper time with 20 ms of real sleep, so threads sleeping in real
		// time, such as ScanTask's one-second loop, make progress between looper runs.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private ListView list() {
		return (ListView) view(R.id.listview);
	}

	private View row(int position) {
		// Passes no recycled view, so every call builds a fresh row bound to the current
		// DeviceInfo and its listeners.
		return list().getAdapter().getView(position, null, list());
	}

	private String rowText() {
		return ((TextView) row(0).findViewById(R.id.device_id)).getText().toString();
	}

	private void click(int id) {
		view(id).performClick();
		settle(100);
	}

	/** Types text into the open dialog's field and presses OK. */
	private void answerDialog(String text) {
		// Relies on the dialog's custom view being the EditText itself; the positive button then
		// fires the dialog's OK listener.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(100);
	}

	/** Presses the QR button and answers the scanner's activity. */
	private void scan(int resultCode, String result) {
		click(R.id.btn_ewm);
		// Checks that the QR button started the scanner by its SCAN action, then feeds the reply
		// back as that request's result.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", started.intent.getAction());
		shadowOf(activity).receiveResult(started.intent, resultCode,
				new Intent().putExtra("SCAN_RESULT", result));
		settle(100);
	}

	private void assertStep(int step) {
		assertEquals(step == 1, view(R.id.step_1).getVisibility() == View.VISIBLE);
		assertEquals(step == 2, view(R.id.step_2).getVisibility() == View.VISIBLE);
		assertEquals(step == 3, view(R.id.step_3).getVisibility() == View.VISIBLE);
	}

	@Test
	public void openingShowsTheDeviceAndStepOneAndConnectsIt() {
		open("");
		assertEquals("Hall", text(R.id.tv_name));
		assertEquals("(D1)", text(R.id.tv_did));
		assertStep(1);
		assertEquals("Step 1", text(R.id.tv_step_left));
		assertEquals("Start scanning", text(R.id.btn_start));
		// the background connection's answer: D1 is not around
		assertEquals("D1 is offline", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scanningAroundListsEachCameraOnce() {
		open("m1,Cam A,c1,10.0.0.1;m2,Cam B,c2,10.0.0.2");
		click(R.id.btn_start);
		assertEquals("Stop", text(R.id.btn_start));
		assertEquals(View.VISIBLE, view(R.id.iv_scanning).getVisibility());
		assertNotNull(view(R.id.iv_scanning).getAnimation());
		// Longer than two seconds, so ScanTask completes at least one pass and its posted summary
		// update runs.
		settle(2500);
		assertEquals(View.VISIBLE, view(R.id.layout_scanned).getVisibility());
		assertEquals("2 found, 0 added", text(R.id.tv_scanned_devices));

		click(R.id.btn_start);
		assertStep(2);
		assertEquals(View.GONE, view(R.id.iv_scanning).getVisibility());
		assertEquals(2, list().getAdapter().getCount());
	}

	@Test
	public void scanningWithNoCameraAroundListsNothing() {
		open("");
		click(R.id.btn_start);
		click(R.id.btn_start);
		assertStep(2);
		assertEquals(0, list().getAdapter().getCount());
	}

	@Test
	public void qrCodeAddsADeviceOnceAndChecksItsFormat() {
		open("");
		click(R.id.btn_ewm);
		// back does nothing while the scan is pending
		click(R.id.cancel);
		assertFalse(activity.isFinishing());
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ID:D9,Door,AP02\n"));
		settle(100);
		assertStep(2);
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("Door (D9)", rowText());

		scan(Activity.RESULT_OK, "ID:D9,Door,AP02");
		assertEquals("This device is already added", ShadowToast.getTextOfLatestToast());
		scan(Activity.RESULT_OK, "ID:D8,Porch");
		assertEquals("Wrong ID format", ShadowToast.getTextOfLatestToast());
		scan(Activity.RESULT_CANCELED, null);
		assertEquals("Type the ID in", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list().getAdapter().getCount());

		// with no scanner installed the scan is not left pending: back works again
		shadowOf(activity.getApplication()).checkActivities(true);
		// With checkActivities on, starting an unregistered activity fails, so no scanner is
		// found. Back must then take step 2 to step 1.
		click(R.id.btn_ewm);
		click(R.id.cancel);
		assertStep(1);
	}

	@Test
	public void typedDeviceIsListedAndAnEmptyFieldIsIgnored() {
		open("");
		click(R.id.btn_input);
		assertEquals("Camera ID and name, as: id,name",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		answerDialog("  ");
		assertStep(1);
		assertEquals(0, list().getAdapter().getCount());

		click(R.id.btn_input);
		answerDialog("D7,Gate");
		assertStep(2);
		assertEquals("Gate (D7)", rowText());

		// a plain ID, with no name
		click(R.id.btn_input);
		answerDialog("D6");
		assertEquals(2, list().getAdapter().getCount());
	}

	@Test
	public void renamingARowKeepsSixteenCharactersAndIgnoresAnEmptyName() {
		open("");
		click(R.id.btn_input);
		answerDialog("D7,Gate");
		row(0).findViewById(R.id.device_id).performClick();
		assertEquals("Gate", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView())
				.getText().toString());
		answerDialog("Front garden camera");
		// The 19-character name is cut to its first 16 characters, "Front garden cam", and the row
		// shows the name followed by the id in brackets.
		assertEquals("Front garden cam (D7)", rowText());

		row(0).findViewById(R.id.device_id).performClick();
		answerDialog("");
		// An empty answer leaves the name as it was, because RenameDialogListener skips names that
		// trim to empty.
		assertEquals("Front garden cam (D7)", rowText());
	}

	@Test
	public void backGoesOneStepBackStopsAScanAndClosesFromStepOne() {
		open("");
		click(R.id.btn_input);
		answerDialog("D7,Gate");
		click(R.id.cancel);
		assertStep(1);
		assertFalse(activity.isFinishing());

		click(R.id.btn_start);
		// A back key during a scan on step 1 must both hide the scan image and close the screen.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, view(R.id.iv_scanning).getVisibility());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void okBindsTheTickedDevicesAndShowsStepThree() {
		open("m1,Cam A,c1,10.0.0.1");
		click(R.id.btn_input);
		answerDialog("D5,Porch");
		assertEquals(2, list().getAdapter().getCount());

		// Clicked without settle, so the progress dialog can be checked before the binding answers
		// arrive.
		view(R.id.btn_ok).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		assertTrue(progress.isShowing());
		// The searched camera answers online because bindDevice matches its mac or id. The typed
		// D5 matches no camera and answers not reachable.
		settle(1000);
		assertStep(3);
		assertFalse(progress.isShowing());
		assertEquals("2 found, 1 added", text(R.id.tv_scanned_devices));
		assertEquals("D5 is offline", ShadowToast.getTextOfLatestToast());

		// with the offline one unticked nothing is new: no second binding
		click(R.id.cancel);
		// Unticks row 1, the typed D5, so no row is left both ticked and not yet added.
		row(1).findViewById(R.id.cb_select).performClick();
		click(R.id.btn_ok);
		assertSame(progress, ShadowDialog.getLatestDialog());
	}

	@Test
	public void okWithEveryDeviceUntickedDoesNothing() {
		open("");
		click(R.id.btn_input);
		answerDialog("D5,Porch");
		// Unticking the only row leaves nothing selected, so OK must neither show progress nor
		// leave step 2.
		row(0).findViewById(R.id.cb_select).performClick();
		click(R.id.btn_ok);
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertStep(2);
	}
}
