package app.evmerix;

/**
 * Takes camera frames along with the number-search box, the scan line and the inverted-text flag.
 */
public interface NumberFrameSink {
	public int AddNewFrame(byte[] framepixels,int Width,int Height,float NumSTop,float NumSbottom,float NumSLeft,float NumSRight,int hotline,int Isinverted);
	public void EnableDoublePass(boolean Enabled);
}
