/*
 * Records which camera features a device offers, read from a Camera.Parameters object.
 * CheckCamCapability fills the public flags and the preview size list, and other classes then read
 * them to decide which settings to apply. Flags start false and this class only ever sets them to
 * true, so a second check with other parameters cannot clear one. Two device lists are matched
 * against the manufacturer and the model, and they gate sport scene and real macro focusing on top
 * of what the parameters report.
 */
package app.evmerix;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

//////////////////////////////////////////////////////////////////////////////////
///////////////////// CameraCapability class starts////////////////////
//////////////////////////////////////////////////////////////////////////////////
// class to check camera capabilities 
// suppots auto focus ---- flash -------- and preview frame size
/////////////////////////////////////////////////////////////////////////////////
class CameraCapability {

    /**
     * True once auto focus or a usable preview format was found; flash, white balance and the
     * other flags do not affect it.
     */
    public boolean CameraValidity = false;
    public boolean IsFlashSupported = false;
    public boolean IsMacroFocusSupported = false;
    public boolean IsAutoFocusSupported = false;
    public boolean IsAutoAreasFocussingSupported = false;
    public boolean IsPreviewFormatSupported = false;
    public boolean IsSportModeSupported = false;
    public boolean IsRealMacroFocusSupported = false;
    public boolean IsFLUORESCENTWhiteBalanceSupported = false;
    /**
     * Stays null until CheckCamCapability runs with non-null parameters; GetBestPreviewSize in
     * CameraParamsManager picks from this list.
     */
    List<Camera.Size> SupportedPreviewSizes;
    /**
     * Holds lower-case manufacturer names and starts empty, so sport mode stays off until names
     * are added.
     */
    List<String> SupportSportsScene = new ArrayList<String>();
    List<String> SupportRealMacro = new ArrayList<String>();

    CameraCapability() {
        // Model names in this list are compared exactly with Build.MODEL, case included.
        SupportRealMacro.add("xxxxx");
        // put in this list the names for devices supports real macro focussing wiht auto mode
    }

    boolean DoesThisDeviceSupportSportScene() {
        return SupportSportsScene.contains(Build.MANUFACTURER.toLowerCase());
    }

    boolean DoesThisDeviceSupportRealMacro() {
        // Devices below Ice Cream Sandwich count as supporting real macro regardless of the list.
        return ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) || SupportRealMacro.contains(android.os.Build.MODEL));
    }

    // check if camera support flash or auto foucus
    // if not Dont Allow using this camera
    public void CheckCamCapability(Camera.Parameters parameters) {
        if (parameters != null) {
            SupportedPreviewSizes = parameters.getSupportedPreviewSizes();
            List<String> FlashModes = parameters.getSupportedFlashModes();
            // Only the continuous torch mode counts as flash support; a device offering only on or
            // auto flash stays false.
            if (FlashModes != null) {
                for (int i = 0; i < FlashModes.size(); i++) {
                    if (FlashModes.get(i).equals(Camera.Parameters.FLASH_MODE_TORCH))
                        IsFlashSupported = true;
                }
            }
            List<String> WBModes = parameters.getSupportedWhiteBalance();
            if (WBModes != null) {
                if (WBModes.contains(Camera.Parameters.WHITE_BALANCE_FLUORESCENT))
                    IsFLUORESCENTWhiteBalanceSupported = true;
            }

            List<Integer> VideoFormatsList = parameters.getSupportedPreviewFormats();
            // A null format list is treated as support; otherwise NV21 or YUY2 must be listed, the
            // two formats CameraParamsManager can select.
            if (VideoFormatsList == null)
                IsPreviewFormatSupported = true;
            else if (VideoFormatsList.contains(ImageFormat.NV21))
                IsPreviewFormatSupported = true;
            else if (VideoFormatsList.contains(ImageFormat.YUY2))
                IsPreviewFormatSupported = true;

            List<String> FocusModes = parameters.getSupportedFocusModes();
            // Likewise, a null focus mode list counts as auto focus support.
            if (FocusModes == null)
                IsAutoFocusSupported = true;
            else if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
                IsAutoFocusSupported = true;


            // Any nonzero maximum of focus areas enables area focusing; the reflective lookup
            // returns 0 when the method is missing or fails.
            if (this.Int_getMaxNumFocusAreas(parameters) != 0)
                IsAutoAreasFocussingSupported = true;
            List<String> SupportedModes = parameters.getSupportedSceneModes();
            if (SupportedModes != null) {
                // Sport mode needs both the scene reported by the camera and the manufacturer on
                // the list.
                if (SupportedModes.contains(Camera.Parameters.SCENE_MODE_SPORTS) && DoesThisDeviceSupportSportScene())
                    IsSportModeSupported = true;
            }

            if (this.IsAutoFocusSupported || this.IsPreviewFormatSupported)
                CameraValidity = true;

        }
    }

    /**
     * Calls getMaxNumFocusAreas through reflection, so it still runs where that method does not
     * exist; every exception is swallowed and the result stays 0.
     */
    private int Int_getMaxNumFocusAreas(Camera.Parameters params) {
        int RESULT = 0;
        java.lang.reflect.Method P_TEST = null;
        try {
            Class class_nm = Class.forName(Camera.Parameters.class.getName());
            // Determine if method exists before attempt to invoke it
            P_TEST = class_nm.getMethod("getMaxNumFocusAreas");
            if (P_TEST != null) {
                try {
                    RESULT = (Integer) P_TEST.invoke(params);

                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            }

        } catch (ClassNotFoundException e) {
        } catch (SecurityException e) {
        } catch (Exception e) {
        }

        return RESULT;
    }


}

/////////////////////////////////////////////////////////////////////////////////////////////////////////
///////////////////////////////////////// CameraCapability class ends///////////////////////////////////
/////////////////////////////////////////////////////////////////////////////////////////////////////////
