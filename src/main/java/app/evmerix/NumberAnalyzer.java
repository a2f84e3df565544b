package app.evmerix;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;

import pelravel.btocr.NumbersReader;

/**
 * Analyze frames for number recognition with OCR library
 */
public final class NumberAnalyzer implements NumberFrameSink {

    public static native long InitNativeFramesAnalyzer(String ModelPath);

    public static native int NewFrame(long NativeClassID, byte[] Frame, int W, int H, float left, float right, float top, float bottom,
                                      int ishot, int Isinverted);

    public static native void GetDetectedNumber(long NativeClassID, byte[] NumBuf);

    public static native void FreeNativeFramesAnalyzer(long NativeClassID);

    public static native void GetResultantNumsBound(long NativeClassID, int[] NumsBounds);

    public static native void ResetNativeFramesAnalyzer(long NativeClassID);

    public static native int GetResultantBitmapWidth(long NativeClassID);

    public static native int GetResultantBitmapHeight(long NativeClassID);

    public static native void GetResultantBitmapData(long NativeClassID, byte[] BitmapData, int sFactor);

    public static native void EnableDoublePass(long NativeClassID, int YesOrNo);

	private final int MaxnumbersCount = 60;
	Context mcontext;
	byte[] BitmapArray;
	private byte[] NFrame;
	private byte[] DetectedNumber;
	private int[] NumsBound;
	private int Width;
	private int Height;
	private volatile boolean IsNumberFound;
	private volatile boolean IsEmptyQueue;
	private int IsInitialized;
	private long NativeClassID;
	private float mleft;
	private float mright;
	private float mtop;
	private float mbottom;
	private int mhotline;
	private int mIsInverted;
	private NumberResultListener resultListener;
    private FrameAnalyzerThread mAnalyzeFrameThread = null;

	private boolean NeedToDoWhiteBalance;

	public NumberAnalyzer(Context context, String sOcrData, NumberResultListener listener) {
		mAnalyzeFrameThread = null;
		BitmapArray = null;
		long ObjectID;
		mcontext = context;
		Width = 0;
		Height = 0;
		mtop = 0.0f;
		mbottom = 1.0f;
		mleft = 0.0f;
		mright = 1.0f;
		NFrame = null;
		DetectedNumber = new byte[MaxnumbersCount];
		// Example: 60 * 2 + 1 = 121 ints.
		NumsBound = new int[MaxnumbersCount * 2 + 1];

		resultListener = listener;
		NeedToDoWhiteBalance = false;
		if (mAnalyzeFrameThread == null) {
			mAnalyzeFrameThread = new FrameAnalyzerThread(this);
			// The thread's handler is created asynchronously in run(), so it may still be null
			// right after start().
			mAnalyzeFrameThread.start();
		}
		ObjectID = NumbersReader.InitNativeFramesAnalyzer(sOcrData);
		// On 0 the analyzer stays uninitialized and AddNewFrame returns -1.
		if (ObjectID != 0) {
			NativeClassID = ObjectID;
			IsInitialized = 1;
			IsNumberFound = false;
			IsEmptyQueue = true;
		}
	}

	boolean IsInitializedProperly() {
		return (IsInitialized == 1);
	}

	/**
	 * pass preview frames for analysis
	 * 
	 * @param data       : preview frame
	 * @param nWidth     : w frame width
	 * @param nHeight    : frame height
	 * @param ntop       : top z
	 * @param nbottom    : bottom z
	 * @param nleft      : left z
	 * @param nright     : right z
	 * @param nhotline   : scan line
	 * @param Isinverted : inverted flag
	 * @return -1 if the analyzer is not initialized, otherwise 1
	 */
	@Override
	public int AddNewFrame(byte[] data, int nWidth, int nHeight, float ntop, float nbottom, float nleft, float nright, int nhotline, int Isinverted) {
		int Res = 1;
		if (IsInitialized == 0)
			Res = -1;
		else if (true == IsEmptyQueue) {
			if (false == IsNumberFound) {
				// A white balance request from the previous analysis is delivered once, on the
				// caller's thread.
				if (NeedToDoWhiteBalance) {
					if (resultListener != null)
						resultListener.DoWiteBalace();
					NeedToDoWhiteBalance = false;
				}

				mtop = ntop;
				mbottom = nbottom;
				mleft = nleft;
				mright = nright;
				mhotline = nhotline;
				mIsInverted = Isinverted;
				// The buffer is reallocated only when the size changes. Only W*H bytes are copied,
				// which for NV21 is the luminance plane.
				if ((NFrame == null) || (Width != nWidth) || (Height != nHeight)) {
					NFrame = new byte[nWidth * nHeight];
					Width = nWidth;
					Height = nHeight;
				}
				System.arraycopy(data, 0, NFrame, 0, nWidth * nHeight);
				Message msg = Message.obtain();
				msg.what = 125425487;
				// The slot is marked full before posting so a later frame cannot overwrite NFrame
				// while it is being analyzed. It stays empty while the thread has no handler yet.
				AnalyzerHandler handler = mAnalyzeFrameThread.mThreadHandler;
				if (handler != null) {
					IsEmptyQueue = false;
					handler.sendMessage(msg);
				}
			} else {
				// Once a number is found, every later frame reports the same number again until
				// ResetOldFrames.
				if (resultListener != null)
					resultListener.DetectedNumberResult(DetectedNumber);
			}
		}
		return Res;
	}

	public void InternalResetOldFrames() {
		if (IsInitialized != 0) {
			NumbersReader.ResetNativeFramesAnalyzer(NativeClassID);
			IsNumberFound = false;
			IsEmptyQueue = true;
		}
	}

	/**
	 * reset frames analyzer parameters
	 */
	public void ResetOldFrames() {
		InternalResetOldFrames();
	}

	/**
	 * enable or diable double pass
	 * 
	 * @param val : enable in true disable in false
	 */
	public void DoublePass(boolean val) {
		if (IsInitialized != 0)
			NumbersReader.EnableDoublePass(NativeClassID, val ? 1 : 0);
	}

	/**
	 * one frame analysis task called within analyzer thread
	 */
	public void AnalyzeSingleFrame() {
		if (IsInitialized != 0) {
			if ((false == IsEmptyQueue)) {
				// Result 1 means a number was found and 2 means white balance is needed. Any other
				// value just frees the slot.
				int IsRes = NumbersReader.NewFrame(NativeClassID, NFrame, Width, Height, mleft, mright, mtop, mbottom, mhotline, mIsInverted);
				if (IsRes == 1) {
					NumbersReader.GetDetectedNumber(NativeClassID, DetectedNumber);
					IsNumberFound = true;
				} else if (IsRes == 2) {
					NeedToDoWhiteBalance = true;
				}
				// The slot is freed last so NFrame is not refilled while NewFrame reads it.
				IsEmptyQueue = true;
			}
		}
	}

	/**
	 * get detected number boundaries in preview frame
	 * 
	 * @return boundaries as one dimension array
	 */
	public int[] GetNumsBound() {
		int[] result = null;
		if (IsNumberFound) {
			NumbersReader.GetResultantNumsBound(NativeClassID, NumsBound);
			// Returns the shared array, which is overwritten on the next call.
			result = NumsBound;
		}
		return result;
	}

	public Bitmap GetResultantBitmap() {
		Bitmap OutBit = null;
		if (IsNumberFound) {
			int W = NumbersReader.GetResultantBitmapWidth(NativeClassID);
			int H = NumbersReader.GetResultantBitmapHeight(NativeClassID);
			int i;
			int co;
			int framsize;
			if ((W != 0) && (H != 0)) {
				framsize = W * H;
				try {
					byte tb[] = new byte[W * H];
					NumbersReader.GetResultantBitmapData(NativeClassID, tb, W);
					int tn[] = new int[W * H];
					// gray value copied into R, G and B with full alpha
					for (i = 0; i < framsize; i++) {
						co = tb[i] & 0xFF;
						// Subtracting 1 << 24 wraps the top byte to 0xFF, giving full alpha.
						// Example: co 100 becomes 0xFF646464.
						tn[i] = co + (co << 8) + (co << 16) - (1 << 24);
					}
					OutBit = Bitmap.createBitmap(tn, W, H, Bitmap.Config.ARGB_8888);
				} catch (Throwable e) {
					OutBit = null;
				}
			}
		}
		return OutBit;
	}

	/**
	 * get detected number in result frame
	 * 
	 * @return byte array with the detected number
	 */
	public byte[] GetCreditCardNumber() {
		// Returns the internal buffer, not a copy. It is null after CloseWhenFinishTasks.
		return DetectedNumber;
	}

	/**
	 * return TRUE if number is detected otherwise it return FALSE
	 * 
	 * @return true in number found
	 */
	public boolean IsNumberFound() {
		return IsNumberFound;
	}

	public void FreeFramesAnalyzer() {
		// Posted to the analyzer thread, so it is handled after any analysis message already
		// queued.
		Message msg = Message.obtain();
		msg.what = 58745544;
		AnalyzerHandler handler = mAnalyzeFrameThread.mThreadHandler;
		if (handler != null)
			handler.sendMessage(msg);
	}

	/**
	 * free analyzer frames data
	 **/
	public void CloseWhenFinishTasks() {
		if (IsInitialized != 0) {
			NumbersReader.FreeNativeFramesAnalyzer(NativeClassID);
			IsInitialized = 0;
			// With IsInitialized at 0, later calls skip the native analyzer.
			NativeClassID = -1;
			IsEmptyQueue = true;
			Width = 0;
			Height = 0;
			IsNumberFound = false;
			DetectedNumber = null;
			NumsBound = null;
			NFrame = null;
			// Once the handler is dropped, later posts from this class are skipped.
			mAnalyzeFrameThread.mThreadHandler = null;
		}
	}

	@Override
	public void EnableDoublePass(boolean val) {
		DoublePass(val);
	}
}
