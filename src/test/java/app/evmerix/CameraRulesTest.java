/*
 * Checks, on Robolectric's shadow camera, how CameraCapability reads a camera's parameters and how
 * CameraParamsManager then sets the torch, picks a preview size and places the focus area. Each
 * test gets its Parameters from parameters(), which opens the camera and keeps it in the camera
 * field so release() can free it after the test. Supported modes are changed through
 * ShadowParameters before capability() builds a fresh CameraCapability. When the parameters
 * change, the tests build a new manager from a new capability.
 */
package app.evmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/** The rules CameraCapability and CameraParamsManager apply to the camera's parameters. */
@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest {
	/**
	 * Set only by parameters(). It stays null in a test that never opens the camera, which is why
	 * release() checks it.
	 */
	private Camera camera;

	private Camera.Parameters parameters() {
		camera = Camera.open();
		return camera.getParameters();
	}

	@After
	public void release() {
		if (camera != null)
			camera.release();
	}

	private static CameraCapability capability(Camera.Parameters p) {
		CameraCapability caps = new CameraCapability();
		// This call fills the capability fields, so it runs before the object is read or given to
		// a manager. The first test also expects it to take null parameters and report the camera
		// as invalid.
		caps.CheckCamCapability(p);
		return caps;
	}

	@Test
	public void cameraIsValidWithAutoFocusOrAKnownPreviewFormat() {
		Camera.Parameters p = parameters();
		Shadow.<ShadowCamera.ShadowParameters>extract(p).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_FIXED);
		CameraCapability caps = capability(p);
		// Fixed focus is the only mode, so auto focus is reported absent, while the camera is
		// still expected to count as valid.
		assertEquals(false, caps.IsAutoFocusSupported);
		assertEquals(true, caps.CameraValidity);
		assertEquals(false, capability(null).CameraValidity);
	}

	@Test
	public void torchIsUsedOnlyWhereTheCameraHasOne() {
		Camera.Parameters p = parameters();
		CameraParamsManager noTorch = new CameraParamsManager(capability(p));
		// The shadow's default flash modes offer no torch, so the call returns false and the flash
		// mode reads off.
		assertEquals(false, noTorch.EnableDisableFlash(p, true, null));
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, p.getFlashMode());

		Shadow.<ShadowCamera.ShadowParameters>extract(p).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
		// Torch is now a supported mode, and a new capability and manager are built so that it is
		// seen.
		CameraParamsManager torch = new CameraParamsManager(capability(p));
		assertEquals(true, torch.EnableDisableFlash(p, true, null));
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, p.getFlashMode());
		assertEquals(true, torch.GetCurrentFlashMode());
		// The return value follows whether the torch is on after the call: true when it is
		// switched on, false when it is switched off.
		assertEquals(false, torch.EnableDisableFlash(p, false, null));
	}

	@Test
	public void previewSizeIsTheOneWhoseShapeFitsTheView() {
		Camera.Parameters p = parameters();
		ShadowCamera.ShadowParameters shadow = Shadow.extract(p);
		shadow.addSupportedPreviewSize(1280, 960);
		shadow.addSupportedPreviewSize(1920, 1080);
		CameraParamsManager manager = new CameraParamsManager(capability(p));
		// The 720x1280 view has a long-to-short ratio of 1280/720 ≈ 1.78. That matches 1920/1080 ≈
		// 1.78 and not 1280/960 ≈ 1.33, and a zero dimension gives null.
		Camera.Size best = manager.GetBestPreviewSize(720, 1280);
		assertEquals(1920, best.width);
		assertEquals(1080, best.height);
		assertNull(manager.GetBestPreviewSize(0, 1280));
	}

	@Test
	public void focusAreaMapsTheViewFractionsOntoTheCameraRange() {
		Camera.Parameters p = parameters();
		CameraParamsManager manager = new CameraParamsManager(capability(p));
		// Each fraction f lands at f*2000-1000 on the camera's -1000..1000 axes: 0.25 and 0.75
		// give -500 and 500, and 0.375 and 0.625 give -250 and 250.
		manager.SetFoucusArea(p, new RectF(0.25f, 0.375f, 0.75f, 0.625f));
		// -500..500 and -250..250, less 20% of the size on each side
		assertEquals(new Rect(-300, -150, 300, 150), manager.m_Int_FocusArea);

		// With no focus areas allowed, a manager built from these parameters leaves its rect all
		// zero.
		Shadow.<ShadowCamera.ShadowParameters>extract(p).setMaxNumFocusAreas(0);
		CameraParamsManager noAreas = new CameraParamsManager(capability(p));
		noAreas.SetFoucusArea(p, new RectF(0.25f, 0.375f, 0.75f, 0.625f));
		assertEquals(new Rect(0, 0, 0, 0), noAreas.m_Int_FocusArea);
	}
}
