package app.evmerix;

import android.os.Handler;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Camera frames (NV21) with a number printed in the glyphs of the app's OCR data file. */
final class ScanFrames {
	private static List<List<String>> glyphs;

	private static List<List<String>> glyphs() throws Exception {
		if (glyphs == null) {
			glyphs = new ArrayList<>();
			BufferedReader in = new BufferedReader(new InputStreamReader(RuntimeEnvironment.getApplication().getAssets().open("ASCIIMAPPING")));
			for (String line; (line = in.readLine()) != null;)
				if (line.matches("[0-9]"))
					glyphs.add(new ArrayList<String>());
				else
					glyphs.get(glyphs.size() - 1).add(line);
			in.close();
		}
		return glyphs;
	}

	/** A flat grey frame, with nothing to read. */
	static byte[] flat(int width, int height) {
		byte[] frame = new byte[width * height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 128);
		return frame;
	}

	/** Dark digits on a light card, centred in the frame and scaled to fill 80% of the search band. */
	static byte[] card(int width, int height, String number) throws Exception {
		byte[] frame = flat(width, height);
		java.util.Arrays.fill(frame, 0, width * height, (byte) 210);
		int cols = glyphs().get(0).get(0).length(), rows = glyphs().get(0).size();
		int scale = Math.max(1, (int) (width * 0.5f * 0.8f) / (number.length() * (cols + 1)));
		int x = (width - number.length() * (cols + 1) * scale) / 2, y = (height - rows * scale) / 2;
		for (char c : number.toCharArray()) {
			List<String> glyph = glyphs().get(c - '0');
			for (int r = 0; r < rows * scale; r++)
				for (int k = 0; k < cols * scale; k++)
					if (glyph.get(r / scale).charAt(k / scale) == '#')
						frame[(y + r) * width + x + k] = 30;
			x += (cols + 1) * scale;
		}
		return frame;
	}

	/** Waits until the analyzer's thread has handled every frame handed to it so far. */
	static void analyzed(NumberAnalyzer analyzer) throws Exception {
		Field field = NumberAnalyzer.class.getDeclaredField("mAnalyzeFrameThread");
		field.setAccessible(true);
		FrameAnalyzerThread thread = (FrameAnalyzerThread) field.get(analyzer);
		long end = System.currentTimeMillis() + 5000;
		while (thread.mThreadHandler == null && System.currentTimeMillis() < end)
			Thread.sleep(5);
		Handler handler = thread.mThreadHandler;
		CountDownLatch done = new CountDownLatch(1);
		handler.post(done::countDown);
		if (!done.await(5, TimeUnit.SECONDS))
			throw new AssertionError("the analyzer thread did not answer");
	}
}
