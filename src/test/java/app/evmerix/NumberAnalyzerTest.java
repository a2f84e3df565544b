/*
 * Runs NumberAnalyzer, with its native code loaded, over 320x240 frames from ScanFrames. Through
 * Listener it records each number and each white-balance request the analyzer reports. Frames go
 * in through AddNewFrame and are analysed on the analyzer's own thread, so the tests wait with
 * ScanFrames.analyzed before counting what arrived.
 */
package app.evmerix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NumberAnalyzerTest {
	static {
		// Loaded once for the class, before any analyzer is built.
		System.loadLibrary("a");
	}

	private static final int W = 320, H = 240;

	/** What the analyzer tells its listener. */
	static class Listener implements NumberResultListener {
		final List<byte[]> numbers = new ArrayList<>();
		int whiteBalances;

		@Override
		public void DetectedNumberResult(byte[] number) {
			// Only the first 11 bytes are copied, room for ten digits and the -1 that follows
			// them. The copy keeps the record apart from later changes to the passed array.
			numbers.add(Arrays.copyOf(number, 11));
		}

		@Override
		public void DoWiteBalace() {
			whiteBalances++;
		}
	}

	private static int add(NumberAnalyzer analyzer, byte[] frame) {
		// Every frame uses the same band fractions and trailing arguments, so the tests differ
		// only in frame content.
		return analyzer.AddNewFrame(frame, W, H, 0.3f, 0.7f, 0.2485f, 0.7485f, 0, 0);
	}

	private static NumberAnalyzer analyzer(Listener listener) throws Exception {
		// the OCR data file as the app ships it
		NumberAnalyzer analyzer = new NumberAnalyzer(RuntimeEnvironment.getApplication(), "src/main/assets/", listener);
		ScanFrames.analyzed(analyzer); // its thread is up
		return analyzer;
	}

	@Test
	public void analyzerWithoutOcrDataTakesNoFrames() {
		Listener listener = new Listener();
		// A null data path leaves the analyzer uninitialised: AddNewFrame refuses with -1 and the
		// listener hears nothing.
		NumberAnalyzer analyzer = new NumberAnalyzer(RuntimeEnvironment.getApplication(), null, listener);
		assertEquals(false, analyzer.IsInitializedProperly());
		assertEquals(-1, add(analyzer, ScanFrames.flat(W, H)));
		assertEquals(0, listener.whiteBalances + listener.numbers.size());
	}

	@Test
	public void foundNumberIsReportedOnEachFrameUntilReset() throws Exception {
		Listener listener = new Listener();
		NumberAnalyzer analyzer = analyzer(listener);
		// 1 means the frame was taken. After the card, two flat frames bring the count of reports
		// to two, and the second report still carries the digits read from the card.
		assertEquals(1, add(analyzer, ScanFrames.card(W, H, "0123456789")));
		ScanFrames.analyzed(analyzer);
		add(analyzer, ScanFrames.flat(W, H));
		add(analyzer, ScanFrames.flat(W, H));
		assertEquals(2, listener.numbers.size());
		assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, -1}, listener.numbers.get(1));

		// After the reset, a flat frame yields no report and no number counts as found.
		analyzer.ResetOldFrames();
		add(analyzer, ScanFrames.flat(W, H));
		ScanFrames.analyzed(analyzer);
		assertEquals(2, listener.numbers.size());
		assertEquals(false, analyzer.IsNumberFound());
	}

	@Test
	public void whiteBalanceRequestReachesTheListenerOnce() throws Exception {
		Listener listener = new Listener();
		NumberAnalyzer analyzer = analyzer(listener);
		add(analyzer, ScanFrames.flat(W, H));
		ScanFrames.analyzed(analyzer);
		assertEquals(0, listener.whiteBalances);
		// a frame with contrast but nothing to read asks for nothing
		byte[] unreadable = ScanFrames.flat(W, H);
		// Blacks out one full luma row at mid-height: 320*240/2 = 38400 is the start of row 120,
		// and 320 bytes cover it.
		Arrays.fill(unreadable, W * H / 2, W * H / 2 + W, (byte) 0);
		add(analyzer, unreadable);
		assertEquals(1, listener.whiteBalances);
		ScanFrames.analyzed(analyzer);
		add(analyzer, unreadable);
		// A second copy of the same frame raises no further request.
		ScanFrames.analyzed(analyzer);
		assertEquals(1, listener.whiteBalances);
		assertEquals(0, listener.numbers.size());
	}
}
