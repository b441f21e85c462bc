/*
 * Records what the game prints and drives Robolectric's main looper for the tests. startGame
 * installs one Host as System.out, clears its buffer and builds the activity. println(String) then
 * copies each line into that buffer. count scans the buffer, and await polls it while idling the
 * looper.
 */
package com.pelberia.letpiggo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import adserver.AdServer;

/**
 * The host's part for tests and the start: the ad server, the game activity, the main looper, and
 * the lines that reached the game (the native stand-in prints them to System.out).
 */
public final class Host extends PrintStream {
	/**
	 * Null until the first startGame; count and await dereference it, so calling them earlier
	 * throws NullPointerException.
	 */
	private static Host out;
	private final StringBuffer lines = new StringBuffer();

	private Host(PrintStream real) {
		super(real, true);
	}

	/**
	 * Only println(String) is recorded; print and the other println overloads write to the real
	 * stream without reaching the buffer.
	 */
	@Override
	public void println(String line) {
		lines.append(line).append('\n');
		super.println(line);
	}

	/** Starts the ad server on a free port with the ads in folder, and points ad.preload at it. */
	public static AdServer adServer(File ads) throws IOException {
		AdServer server = AdServer.start(0, ads);
		System.setProperty("ad.preload.server", server.url());
		return server;
	}

	/** Builds letpiggo through create, start and resume, recording System.out anew. */
	public static ActivityController<letpiggo> startGame() {
		if (out == null) {
			out = new Host(System.out);
			System.setOut(out);
		}
		// Clearing here keeps only this start's lines, so a second startGame in one test drops the
		// first game's output.
		out.lines.setLength(0);
		return Robolectric.buildActivity(letpiggo.class).setup();
	}

	/** How many lines starting with line were printed since the game started. */
	public static int count(String line) {
		// The leading newline lets the first line match like the rest: for lines "a 1\nb\na 2\n"
		// and line "a", matches at 0 and 7 give 2.
		String all = "\n" + out.lines;
		int n = 0;
		for (int i = all.indexOf("\n" + line); i >= 0; i = all.indexOf("\n" + line, i + 1)) {
			n++;
		}
		return n;
	}

	/** Runs the main looper for ms milliseconds. */
	public static void runLooper(long ms) throws InterruptedException {
		// With ms = 0 the loop is skipped and only the final idle runs.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds, for 10 s at most. */
	public static void await(String what, Callable<Boolean> done) throws Exception {
		// 500 tries with a 20 ms sleep each make the 10 s limit, not counting the time done and
		// idling take.
		for (int i = 0; i < 500 && !done.call(); i++) {
			runLooper(0);
			Thread.sleep(20);
		}
		assertTrue(what + "; printed:\n" + out.lines, done.call());
	}

	/** Runs the main looper until a line starting with line is printed times times. */
	public static void await(final String line, final int times) throws Exception {
		await(line, new Callable<Boolean>() {
			public Boolean call() {
				return count(line) >= times;
			}
		});
	}
}
