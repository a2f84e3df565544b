/*
 * Drives the card scanner end to end on Robolectric. The main screen's scan button starts
 * CardScanActivity for a result, the test raises its preview surface by hand, and it then feeds
 * NV21 frames from ScanFrames into the preview's frame callback. After each frame it waits for the
 * analyzer's thread and then drains the main looper, so anything the analysis hands back has run
 * before the checks. The cases cover a read number returned and dialed, a number of another length
 * ignored, refocusing on a featureless frame, leaving by back or after the no-camera error, and
 * missing OCR data.
 */
package app.evmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;

import second.first.R;
import second.first.SampleActivity;

@RunWith(RobolectricTestRunner.class)
public class CardScanActivityTest {

	/** The device's surface, which Robolectric's holder does not give. */
	static class DeviceSurfaceHolder extends ShadowSurfaceView.FakeSurfaceHolder {
		@Override
		public Surface getSurface() {
			// A Surface built over a SurfaceTexture gives surfaceChanged a real object to hand on.
			return new Surface(new SurfaceTexture(0));
		}
	}

	private static void cameraPresent() {
		Context app = RuntimeEnvironment.getApplication();
		// Without this feature flag the scanner shows its error dialog instead of a preview, and
		// the no-camera test relies on that.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
	}

	/** Starts the scanner as the main screen's scan button does, with its preview surface up. */
	private static CardScanActivity scanner(SampleActivity main) throws Exception {
		// the user has let the app use the camera and call
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
		// The scan button is expected to start the scanner for a result with request code 1. Its
		// intent is reused, so the scanner starts with whatever extras the main screen gave it.
		main.findViewById(R.id.button).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1, scan.requestCode);
		CardScanActivity a = Robolectric.buildActivity(CardScanActivity.class, scan.intent).setup().get();
		// The surface is reported by hand at 640x480. Frames built afterwards follow
		// m_PreviewSize, whatever size the scanner settles on.
		a.mPreview.surfaceChanged(new DeviceSurfaceHolder(), PixelFormat.RGBA_8888, 640, 480);
		ScanFrames.analyzed(a.CCR); // the analyzer's thread is up before the first frame
		return a;
	}

	/** The camera hands one preview frame to the scanner. */
	private static void frame(CardScanActivity a, byte[] frame) throws Exception {
		// The test passes no Camera object; only the frame bytes reach the preview.
		a.mPreview.onPreviewFrame(frame, null);
		// The order matters: waiting for the analyzer first means anything it sends to the main
		// thread is already queued when the looper is drained next.
		ScanFrames.analyzed(a.CCR);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static byte[] card(CardScanActivity a, String number) throws Exception {
		// Frames are built at the scanner's own preview size, so their byte layout matches the
		// frames it gets from the camera.
		return ScanFrames.card(a.mPreview.m_PreviewSize.width, a.mPreview.m_PreviewSize.height, number);
	}

	@Test
	public void scannedCardIsReturnedAndRecharged() throws Exception {
		cameraPresent();
		SampleActivity main = Robolectric.buildActivity(SampleActivity.class).setup().get();
		CardScanActivity a = scanner(main);
		ViewGroup preview = a.findViewById(R.id.camera_preview);
		assertEquals(a.mPreview, preview.getChildAt(0));
		// Setup is expected to have copied the OCR data file ASCIIMAPPING into the app's private
		// InternalData folder.
		assertTrue(new File(a.getDir("InternalData", Context.MODE_PRIVATE), "ASCIIMAPPING").isFile());

		byte[] card = card(a, "12345678901234");
		// The same card is shown in two frames before the scanner is expected to have finished.
		frame(a, card);
		frame(a, card);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		// The number comes back under the extra key detectednumresult.
		assertEquals("12345678901234", result.getStringExtra("detectednumresult"));

		// Handing the result back to the main screen puts the number in its field and dials it.
		// The # that ends the code appears percent-encoded as %23 in the tel: URI.
		shadowOf(main).receiveResult(new Intent(main, CardScanActivity.class), Activity.RESULT_OK, result);
		assertEquals("12345678901234", ((EditText) main.findViewById(R.id.textView)).getText().toString());
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:*805*12345678901234%23", call.getData().toString());
	}

	@Test
	public void numberOfAnotherLengthIsDroppedAndSearchingGoesOn() throws Exception {
		cameraPresent();
		CardScanActivity a = scanner(Robolectric.buildActivity(SampleActivity.class).setup().get());
		// Thirteen digits is one short of the card's fourteen. Two such frames leave the scanner
		// open, and a fourteen-digit card shown later in the same session is still returned.
		byte[] short13 = card(a, "1234567890123");
		frame(a, short13);
		frame(a, short13);
		assertEquals(false, a.isFinishing());
		byte[] card = card(a, "98765432109876");
		frame(a, card);
		frame(a, card);
		assertTrue(a.isFinishing());
		assertEquals("98765432109876", shadowOf(a).getResultIntent().getStringExtra("detectednumresult"));
	}

	@Test
	public void flatFrameMakesTheScannerRefocus() throws Exception {
		cameraPresent();
		CardScanActivity a = scanner(Robolectric.buildActivity(SampleActivity.class).setup().get());
		byte[] flat = ScanFrames.flat(a.mPreview.m_PreviewSize.width, a.mPreview.m_PreviewSize.height);
		frame(a, flat);
		// One flat frame does not yet ask for a new focus run; the second one sets resetfoucus.
		assertEquals(false, a.mPreview.resetfoucus);
		frame(a, flat);
		assertTrue(a.mPreview.resetfoucus);
		// the camera ends its focus run: the scanner starts a fresh one at once
		a.mPreview.onAutoFocus(true, null);
		// The main looper is drained so that whatever the focus callback queued runs before the
		// flag is read again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(false, a.mPreview.resetfoucus);
		assertEquals(false, a.isFinishing());
	}

	@Test
	public void backClosesTheScannerWithNoResult() throws Exception {
		cameraPresent();
		CardScanActivity a = scanner(Robolectric.buildActivity(SampleActivity.class).setup().get());
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertNull(shadowOf(a).getResultIntent());
	}

	@Test
	public void noCameraShowsErrorWhoseOkClosesTheScanner() throws Exception {
		// cameraPresent() is not called here, so the missing camera feature leads setup into the
		// error dialog.
		CardScanActivity a = Robolectric.buildActivity(CardScanActivity.class).setup().get();
		AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(error);
		assertEquals("Error", shadowOf(error).getMessage().toString());
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Dialog button clicks are dispatched through the main looper, so it is drained before
		// finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void missingOcrDataBuildsNoViews() throws Exception {
		cameraPresent();
		// Only create() runs at first. The OCR data is already copied by then, and deleting it
		// before start and resume shows that the views are built only when the file is there.
		ActivityController<CardScanActivity> controller = Robolectric.buildActivity(CardScanActivity.class).create();
		CardScanActivity a = controller.get();
		assertTrue(new File(a.getDir("InternalData", Context.MODE_PRIVATE), "ASCIIMAPPING").delete());
		controller.start().resume().visible();
		assertNull(a.mPreview);
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.camera_preview)).getChildCount());
		assertNull(ShadowAlertDialog.getLatestDialog());

		// the storage takes no copy: where its folder should be, a file stands
		File folder = a.getDir("InternalData", Context.MODE_PRIVATE);
		assertTrue(folder.delete() && folder.createNewFile());
		CardScanActivity b = Robolectric.buildActivity(CardScanActivity.class).setup().get();
		// With a plain file where the folder should be, a fresh scanner gets neither an analyzer
		// in CCR nor a preview.
		assertNull(b.CCR);
		assertNull(b.mPreview);
	}
}
