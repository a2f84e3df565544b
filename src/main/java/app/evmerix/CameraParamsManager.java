/*
 * Chooses camera settings and writes them into a Camera.Parameters object passed in by the caller,
 * guided by the flags of a CameraCapability. The changes reach the camera only when that object is
 * applied, for example through CameraController.SetCameraParameters. SetStartUpParameters sets
 * format, auto focus, focus area, scene and exposure in one pass, and the other setters change
 * single settings later while the fields mirror what was last chosen. GetBestPreviewSize picks a
 * preview size from the capability list by aspect ratio. Focus areas are set through reflection,
 * so the class still runs where Camera.Area or setFocusAreas are missing.
 */
package app.evmerix;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

////////////////////////////////////////////////////////////////////
/////////////////// CameraParamsManager Class start///////////////
/// class to manage all basic camera parameters
/// parameters supported (Flash , Auto foucus , Preview Frmae size)
////////////////////////////////////////////////////////////////////
//	also support macro mode for devices that supports this mode
// in macro mode our focusing must be disabled

class CameraParamsManager {

    public boolean IsPreviewAvailable;

    public String m_FocusMode;
    public String m_FlashMode;
    /**
     * NV21 or YUY2, whichever SetStartUpParameters chose.
     */
    public int m_VideoFormat;
    public Camera.Size m_prevsize;
    /**
     * Reused on each call; holds the last focus area in camera coordinates, -1000 to 1000 on each
     * axis.
     */
    public Rect m_Int_FocusArea;
    private CameraCapability m_Caps;

    public CameraParamsManager(CameraCapability Caps) {
        m_Caps = Caps;
        m_FlashMode = Camera.Parameters.FLASH_MODE_OFF;
        m_Int_FocusArea = new Rect(0, 0, 0, 0);
    }

    /**
     * parameters must be non-null and report its preview formats; FocusArea is given as 0 to 1
     * view fractions and may be null, which leaves the focus area unset.
     */
    public void SetStartUpParameters(Camera.Parameters parameters, RectF FocusArea) {
        List<Integer> lst = parameters.getSupportedPreviewFormats();
        if (lst.contains(ImageFormat.NV21)) {
            parameters.setPreviewFormat(ImageFormat.NV21);
            m_VideoFormat = ImageFormat.NV21;
        } else {
            parameters.setPreviewFormat(ImageFormat.YUY2);
            m_VideoFormat = ImageFormat.YUY2;
        }
        // set auto focus as default
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        m_FocusMode = Camera.Parameters.FOCUS_MODE_AUTO;

        // Skipped when real macro focus is supported, as with the focus calls in CameraController.
        if (m_Caps.IsAutoAreasFocussingSupported && (m_Caps.IsRealMacroFocusSupported == false))
            SetFoucusArea(parameters, FocusArea);

        // for sport mode
        if (m_Caps.IsSportModeSupported && m_Caps.IsRealMacroFocusSupported)
            parameters.setSceneMode(Camera.Parameters.SCENE_MODE_SPORTS);
        else
            parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);

        // True exactly when the scene above was set to auto, so exposure is lowered in every case
        // except sport scene. Example: a minimum of -6 gives 3, capped to 2; a minimum of -3 gives
        // 1 through integer division; a minimum of 0 leaves exposure unchanged.
        if ((m_Caps.IsSportModeSupported == false) || (m_Caps.IsRealMacroFocusSupported == false)) {
            // lower the exposure by up to 2 steps (half of the negative range)
            int Stef = -parameters.getMinExposureCompensation() / 2;
            int MaxDecrease = Math.min(2, Stef);
            parameters.setExposureCompensation(parameters.getExposureCompensation() - MaxDecrease);
        }
        return;
    }

    public String GetFocusMode() {
        return m_FocusMode;
    }

    public boolean GetCurrentFlashMode() {
        return m_FlashMode.equals(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void SetFocusMode(Camera.Parameters parameters, String FocusMode) {
        // Macro is used only when it is both requested and supported; any other mode string falls
        // back to auto.
        if (m_Caps.IsMacroFocusSupported && FocusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
            m_FocusMode = Camera.Parameters.FOCUS_MODE_MACRO;
        } else {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            m_FocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
        }
    }

    /**
     * With null parameters nothing changes and the current torch state is returned. Otherwise the
     * torch is set only if requested and allowed by m_Caps, and the return value says whether
     * torch is now on.
     */
    public boolean EnableDisableFlash(Camera.Parameters parameters, boolean TorchMode, CameraCapability caps) {
        boolean res;
        if (parameters == null)
            res = m_FlashMode.equals(Camera.Parameters.FLASH_MODE_TORCH);
        else {
            if (TorchMode && m_Caps.IsFlashSupported)
                m_FlashMode = Camera.Parameters.FLASH_MODE_TORCH;
            else
                m_FlashMode = Camera.Parameters.FLASH_MODE_OFF;
            parameters.setFlashMode(m_FlashMode);
            res = m_FlashMode.equals(Camera.Parameters.FLASH_MODE_TORCH);
        }
        return res;
    }

    public void SetPreviewSize(Camera.Parameters parameters, Camera.Size PreviewSize) {
        if (parameters != null) {
            try {
                parameters.setPreviewSize(PreviewSize.width, PreviewSize.height);
                // Stored only after setPreviewSize succeeds; a null size throws and is ignored,
                // leaving the previous value in place.
                m_prevsize = PreviewSize;
            } catch (Exception e) {
            }
        }
    }

    public Camera.Size GetPreviewSize(Camera.Parameters parameters) {
        Camera.Size PreviewSize = null;
        if (parameters != null) {
            try {
                PreviewSize = parameters.getPreviewSize();
            } catch (Exception e) {
            }
        }
        return PreviewSize;
    }


    /**
     * Returns null when either measure is 0 or when the size list is missing.
     */
    public Camera.Size GetBestPreviewSize(int MeasuredWidth, int MeasuredHeight) {
        Camera.Size result = null;
        List<Camera.Size> CaptureSizes = null;
        if ((MeasuredWidth != 0) && (MeasuredHeight != 0))
            try {
                CaptureSizes = m_Caps.SupportedPreviewSizes;
                float ViewAspectRatio = (float) MeasuredWidth / (float) MeasuredHeight;
                float Val = 10000;
                int Idx = -1;
                float Ratio;
                int size = CaptureSizes.size();
                for (int i = 0; i < size; i++) {
                    Camera.Size T = CaptureSizes.get(i);
                    // The ratio is height over width of the camera size, compared with width over
                    // height of the view, so a portrait view matches a landscape camera size: a
                    // 720x1280 view gives 0.5625, and a 1280x720 size also gives 0.5625, a
                    // distance of 0.
                    Ratio = 1.0f / ((float) T.width / (float) T.height);
                    // The strict comparison keeps the first of several equally close sizes.
                    if (Math.abs(Ratio - ViewAspectRatio) < Val) {
                        Val = Math.abs(Ratio - ViewAspectRatio);
                        Idx = i;
                    }
                }
                // The fallback runs for an empty list, or when no distance fell below 10000; for
                // an empty list both helpers return -1 and the result is null.
                if (Idx != -1) {
                    result = CaptureSizes.get(Idx);
                } else {

                    Idx = this.GetMaximumPreviweSizeIdx2(CaptureSizes);
                    if (Idx != -1) {
                        Camera.Size Temp = CaptureSizes.get(Idx);
                        // The last listed size is returned if its longer side is at least 600
                        // pixels; otherwise the largest area wins.
                        if (Math.max(Temp.height, Temp.width) >= 600)
                            return CaptureSizes.get(Idx);
                    }
                    Idx = this.GetMaximumPreviweSizeIdx(CaptureSizes);
                    if (Idx != -1) {
                        result = CaptureSizes.get(Idx);
                    } else {
                        result = null;
                    }
                }
            } catch (Throwable e) {
                result = null;
            }
        return result;
    }

    public void SetFoucusArea(Camera.Parameters parameters, RectF FocusArea) {
        if (m_Caps.IsAutoAreasFocussingSupported && (parameters != null) && (FocusArea != null)) {
            // Maps each 0 to 1 fraction to camera coordinates with (v - 0.5) * 2000, so 0 becomes
            // -1000 and 1 becomes 1000.
            m_Int_FocusArea.set((int) ((FocusArea.left - 0.5f) * 2000), (int) ((FocusArea.top - 0.5f) * 2000), (int) ((FocusArea.right - 0.5f) * 2000), (int) ((FocusArea.bottom - 0.5f) * 2000));
            // Each side moves inward by a fifth of the width or height, keeping the middle 60%.
            // Example: left 0.25 and right 0.75 map to -500 and 500, width 1000, margin 200,
            // giving -300 and 300.
            int HMargine = (int) ((m_Int_FocusArea.right - m_Int_FocusArea.left) * 0.2f);
            int VMargine = (int) ((m_Int_FocusArea.bottom - m_Int_FocusArea.top) * 0.2f);
            m_Int_FocusArea.left += HMargine;
            m_Int_FocusArea.right -= HMargine;
            m_Int_FocusArea.top += VMargine;
            m_Int_FocusArea.bottom -= VMargine;
            // A single area with weight 1 replaces any earlier focus areas.
            this.Int_setFocusAreas(parameters, m_Int_FocusArea, 1);
        }
    }

    public void SetFoucusArea(Camera.Parameters parameters) {
        if (m_Caps.IsAutoAreasFocussingSupported && (parameters != null)) {
            if (m_Int_FocusArea.left != 0) {
            }
        }
    }


    /**
     * Returns the index of the last entry, or -1 for an empty list.
     */
    private int GetMaximumPreviweSizeIdx2(List<Camera.Size> CaptureSizes) {
        Camera.Size T;
        int ResultIdx;
        float Rati;
        int val;
        ResultIdx = -1;
        int size = CaptureSizes.size();
        for (int i = 0; i < size; i++) {
            T = CaptureSizes.get(i);
            Rati = (float) T.height / (float) T.width;
            val = T.height * T.width;
            ResultIdx = i;
        }
        return ResultIdx;
    }


    /**
     * Returns the index of the first size with the largest width times height, or -1 when the list
     * is empty.
     */
    private int GetMaximumPreviweSizeIdx(List<Camera.Size> CaptureSizes) {
        Camera.Size T;
        int Idx;
        int Val;
        Idx = -1;
        Val = 0;
        int size = CaptureSizes.size();
        for (int i = 0; i < size; i++) {
            T = CaptureSizes.get(i);
            if ((T.height * T.width) > Val) {
                Val = T.height * T.width;
                Idx = i;
            }
        }
        return Idx;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // code used to find supported functions.
    ////////////////////////////////////////////////////////////////
    private Class<?> Int_GetCameraArea() {
        // Finds the nested Camera.Area class by matching its class name, and returns null when it
        // is not found or the lookup fails.
        Class<?> Select = null;
        try {
            Class class_nm = Class.forName(Camera.class.getName());
            Class classes[] = class_nm.getClasses();

            if (classes != null) {
                for (int i = 0; i < classes.length; i++) {
                    if (classes[i].toString().equals("class android.hardware.Camera$Area")) {
                        Select = classes[i];
                        break;
                    }
                }
            }
        } catch (ClassNotFoundException e) {
        } catch (SecurityException e) {
        } catch (Exception e) {
        }
        return Select;
    }

    /**
     * Calls setFocusAreas with a one-element list holding a Camera.Area built from rc and Weight,
     * all by reflection; if setFocusAreas is missing, nothing happens.
     */
    private void Int_setFocusAreas(Camera.Parameters params, Rect rc, int Weight) {
        String sClassName = Camera.Parameters.class.getName();
        java.lang.reflect.Method P_TEST = null;

        try {
            Class[] cArg = new Class[]{List.class};
            Class class_nm = Class.forName(sClassName);
            P_TEST = class_nm.getMethod("setFocusAreas", cArg[0]);
        } catch (ClassNotFoundException e) {
        } catch (SecurityException e) {
        } catch (Exception e) {
        }

        if (P_TEST != null) {
            try {
                Class InnerCamclass = Int_GetCameraArea();
                Constructor InnerCamConst[] = InnerCamclass.getConstructors();
                Class cArg[] = new Class[2];
                cArg[0] = Class.forName(Rect.class.getName());
                // The second constructor parameter type is copied from the first public
                // constructor, so getConstructor can find the (Rect, int) constructor.
                cArg[1] = InnerCamConst[0].getParameterTypes()[1];
                Constructor InnerCamclass2 = InnerCamclass.getConstructor(cArg);
                Object[] rr = new Object[1];
                Object inobj = InnerCamclass2.newInstance(rc, Weight);
                List<Object> interestingAreas = new ArrayList<>();
                interestingAreas.add(inobj);
                rr[0] = interestingAreas;
                P_TEST.invoke(params, rr);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            } catch (InstantiationException e) {
            } catch (ClassNotFoundException e) {
            }
        }
    }
}

//////////////////////////////////////////////////////////////////////
//////////////////// CameraParamsManager Class end////////////////
//////////////////////////////////////////////////////////////////////
