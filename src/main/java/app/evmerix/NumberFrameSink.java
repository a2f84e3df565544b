package app.evmerix;

/**
 * Takes camera frames along with the number-search box and the surface size.
 */
public interface NumberFrameSink {
	public int AddNewFrame(byte[] framepixels,int Width,int Height,float NumSLeft,float NumSTop,float NumSRight,float NumSbottom,int SurfaceWidth,int SurfaceHeight);
	public void EnableDoublePass(boolean Enabled);
}
