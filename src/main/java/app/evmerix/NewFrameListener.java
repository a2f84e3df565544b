package app.evmerix;

/**
 * Listener for new frames
 */
public interface NewFrameListener {

	/**
	 * Takes no arguments, so it only signals that a new frame arrived.
	 */
	public void GetNewFram();

}
