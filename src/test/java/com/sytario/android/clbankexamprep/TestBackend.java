package com.sytario.android.clbankexamprep;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Request;

/** Starts the backend replacement once and points the app's requests at it (system property backend.url). */
final class TestBackend {
	private static Backend backend;

	private TestBackend() {
	}

	static synchronized Backend start() throws Exception {
		if (backend == null) {
			backend = Backend.start(0);
		}
		System.setProperty("backend.url", backend.base());
		return backend;
	}

	/** Runs the main looper until the condition holds, while Volley's threads talk to the backend. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many requests the backend received on the path. */
	static int count(String path) {
		synchronized (backend.received) {
			int n = 0;
			for (Request r : backend.received) {
				if (r.path.equals(path)) {
					n++;
				}
			}
			return n;
		}
	}

	/** The newest request the backend received on the path, or null. */
	static Request last(String path) {
		synchronized (backend.received) {
			for (int i = backend.received.size() - 1; i >= 0; i--) {
				if (backend.received.get(i).path.equals(path)) {
					return backend.received.get(i);
				}
			}
		}
		return null;
	}
}
