/*
 * Runs a looper thread whose AnalyzerHandler, built from the given NumberAnalyzer, receives frame
 * messages. mThreadHandler is volatile and stays null until run() creates it, so NumberAnalyzer
 * checks it before posting.
 */
package app.evmerix;

import android.os.Looper;

//////////////////////////////////////////////////////////////////////////////////
/////////////////// FrameAnalyzerThread Class Start /////////////
// Thread that hosts AnalyzerHandler
//////////////////////////////////////////////////////////////////////////////////

class FrameAnalyzerThread extends Thread {
    private NumberAnalyzer MainAnalyzer = null;
    public volatile AnalyzerHandler mThreadHandler;

    FrameAnalyzerThread(NumberAnalyzer MainObj) {
        super();
        MainAnalyzer = MainObj;
    }

	@Override
	public void run() {
		Looper.prepare();
		mThreadHandler = new AnalyzerHandler(MainAnalyzer);
		Looper.loop();
	}
}
