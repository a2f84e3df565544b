/*
 * Declares static native entry points. InitNativeFramesAnalyzer takes the OCR data folder path and
 * returns a long handle, which every other method takes as its first argument. Results are written
 * into arrays the caller supplies, or returned as ints, and flags are passed as ints.
 */
package pelravel.btocr;

public class NumbersReader
{
	//There are simple wrappers over jni :)
	static public native long InitNativeFramesAnalyzer(String OCRDataPath);
	static public native void EnableDoublePass(long nativeCallerObject,int Enabled);	
	static public native int NewFrame(long nativeCallerObject,byte[] pixels,int width,int height,float NumSLeft,float NumSRight,float NumSTop,float NumSbottom,int hotline,int Isinverted);
	static public native void ResetNativeFramesAnalyzer(long nativeCallerObject);
	static public native void GetDetectedNumber(long nativeCallerObject,byte[] result);
	static public native void GetResultantNumsBound(long nativeCallerObject,int[] result);
	static public native void FreeNativeFramesAnalyzer(long nativeCallerObject);
	static public native void GetResultantBitmapData(long nativeCallerObject,byte[] Data4Bitmap,int argb8888);
	static public native int GetResultantBitmapWidth(long nativeCallerObject);
	static public native int GetResultantBitmapHeight(long nativeCallerObject);
}
