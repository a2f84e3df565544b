/*
 * Owns one Camera object and wraps its lifecycle: open it, attach a preview surface and callback,
 * start and stop the preview, focus, read and write parameters, and release it. IsPreviewAvailable
 * is set by StartPreview and cleared by StopPreview, and it gates every focus call, so focus
 * requests outside a running preview are ignored. Camera failures are caught and reported as null,
 * 0 or no action rather than thrown.
 */
package app.evmerix;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;

class CameraController {

    private Camera m_camera = null;
    public boolean m_IsAvailable = false;
    public boolean IsPreviewAvailable = false;

    public CameraController(Context context) {
        m_camera = null;
        // m_IsAvailable only says the device declares a camera; no camera is opened here.
        m_IsAvailable = context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA);
    }

    public boolean IsCameraAllocated() {
        return (m_camera != null);
    }

    public Camera getBackFacingCameraInstance() {
        if (m_IsAvailable) {
            try {
                // Camera.open() with no argument opens the first back-facing camera and returns
                // null if there is none; if it cannot connect it throws, which leaves m_camera
                // null.
                m_camera = Camera.open();
            } catch (Exception e) {
                m_camera = null;
            }
        }
        return m_camera;
    }

    void addCallbackBuffer(byte[] data) {
        if (m_camera != null) {
            m_camera.addCallbackBuffer(data);
        }
    }

    /**
     * Returns 1 once the display and callback are attached, and 0 otherwise, including when there
     * is no camera or no holder.
     */
    public int InitializeCameraSurface(SurfaceHolder mHolder, Camera.PreviewCallback PrevCallback, byte[] Prevdata1, byte[] Prevdata2) {
        int res = 0;
        if (m_camera != null) {
            if (mHolder != null) {
                try {
                    m_camera.setPreviewDisplay(mHolder);
                    // With at least one buffer, the buffered callback is used and each given
                    // buffer is queued; frames are delivered only while a queued buffer is free,
                    // so the receiver must hand buffers back through addCallbackBuffer.
                    if ((Prevdata1 != null) || (Prevdata2 != null)) {
                        m_camera.setPreviewCallbackWithBuffer(PrevCallback);
                        if (Prevdata1 != null)
                            m_camera.addCallbackBuffer(Prevdata1);
                        if (Prevdata2 != null)
                            m_camera.addCallbackBuffer(Prevdata2);
                    } else
                        m_camera.setPreviewCallback(PrevCallback);
                    res = 1;
                } catch (Exception e) {
                    try {
                        // On failure, the display and callback are detached so no half-configured
                        // preview remains.
                        m_camera.setPreviewDisplay(null);
                        m_camera.setPreviewCallback(null);
                    } catch (Exception e1) {
                    }
                }
            }
        }

        return res;
    }

    public void releaseCamera() {
        if (IsPreviewAvailable)
            StopPreview();
        // Locks on this controller so clearing the callbacks, releasing the camera and nulling the
        // reference happen as one block.
        synchronized (this) {
            try {
                if (m_camera != null) {
                    m_camera.setPreviewCallbackWithBuffer(null);
                    m_camera.setPreviewCallback(null);
                    m_camera.setPreviewDisplay(null);
                    m_camera.release();
                    m_camera = null;
                }
            } catch (Exception e) {
            }
        }
    }

    public int StartPreview() {
        int Res = 1;
        if (m_camera != null) {
            try {
                m_camera.startPreview();
            } catch (Exception e) {
                return 0;
            }
        }
        // The flag is set even when no camera is allocated; only a startPreview exception returns
        // 0 and leaves it unset.
        IsPreviewAvailable = true;
        return Res;
    }

    public void StopPreview() {
        // Cleared first so focus calls are refused from here on; if cancelAutoFocus throws,
        // stopPreview is retried on its own.
        IsPreviewAvailable = false;
        if (m_camera != null) {
            try {
                m_camera.cancelAutoFocus();
                m_camera.stopPreview();
            } catch (Exception e) {
                try {
                    m_camera.stopPreview();
                } catch (Exception EE) {
                }
            }
        }
    }

    /**
     * Reset auto focus
     */
    public void ResetAutoFocus(Camera.AutoFocusCallback AutoFocusCallback, CameraCapability cameracapability) {
        if (IsPreviewAvailable) {
            CancelAutoFocus(cameracapability);
            DoAutoFocus(AutoFocusCallback, cameracapability);
        }
    }

    /**
     * do auto foucus.
     */
    public void DoAutoFocus(Camera.AutoFocusCallback AutoFocusCallback, CameraCapability cameracapability) {
        // Focusing is skipped when real macro focus is supported; cameracapability is only read
        // after the preview and camera checks pass.
        if (IsPreviewAvailable && (m_camera != null) && (cameracapability.IsRealMacroFocusSupported == false)) {
            try {
                m_camera.autoFocus(AutoFocusCallback);
            } catch (Exception e) {
            }
        }
    }

    /**
     * cancel auto foucus
     */
    public void CancelAutoFocus(CameraCapability cameracapability) {
        if (IsPreviewAvailable && (m_camera != null) && (cameracapability.IsRealMacroFocusSupported == false)) {
            try {
                m_camera.cancelAutoFocus();
            } catch (Exception E) {
            }
        }
    }

    Camera.Parameters GetCameraParameters() {
        Camera.Parameters parms = null;
        if (m_camera != null) {
            try {
                parms = m_camera.getParameters();
            } catch (Exception e) {
            }

        }
        return parms;
    }

    void SetCameraParameters(Camera.Parameters params) {
        if (m_camera != null) {
            try {
                m_camera.setParameters(params);
            } catch (Exception e) {
            }

        }
    }


}
