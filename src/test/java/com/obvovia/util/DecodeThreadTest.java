/*
 * Exercises DecodeThread with Req, a request that logs its key, signals started, then blocks on
 * release for up to five seconds, so a test can hold the worker inside one request. Requests count
 * as duplicates when their keys are equal. The tests check first-in-first-out order for requests
 * added before and after start, and duplicate detection for both the running and a queued request.
 * They also check that doExit ends the thread and cancels a queued request without running it.
 */
package com.obvovia.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Order, duplicate detection and exit of the decode thread. */
public class DecodeThreadTest {
	/**
	 * Synchronized because the worker thread appends while the test thread reads.
	 */
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private final CountDownLatch started = new CountDownLatch(1);
	private final CountDownLatch release = new CountDownLatch(1);

	private class Req implements DecodeReq, Match4Req {
		final String key;
		volatile boolean cancelled;

		Req(String key) {
			this.key = key;
		}

		@Override
		public void execute() {
			log.add(key);
			started.countDown();
			try {
				// The wait is bounded, so a test that never releases still lets the worker return
				// after five seconds; the result of the wait is ignored.
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}

		@Override
		public void cancel() {
			cancelled = true;
		}

		@Override
		public boolean matchs(DecodeReq ts) {
			return ts instanceof Req && ((Req) ts).key.equals(key);
		}
	}

	@Test
	public void runsOldestFirst() throws Exception {
		DecodeThread thread = new DecodeThread();
		// Releasing first makes each execute return at once, so the four requests run back to
		// back.
		release.countDown();
		thread.addReq(new Req("1"));
		thread.addReq(new Req("2"));
		thread.start();
		thread.addReq(new Req("3"));
		thread.addReq(new Req("4"));
		// Polls for up to 500 * 5 ms = 2.5 s for all four entries.
		for (int i = 0; i < 500 && log.size() < 4; i++) {
			Thread.sleep(5);
		}
		assertEquals(Arrays.asList("1", "2", "3", "4"), log);
		thread.doExit();
		thread.join(2000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void findsQueuedAndRunningDuplicatesAndCancelsQueuedOnExit() throws Exception {
		DecodeThread thread = new DecodeThread();
		thread.addReq(new Req("a"));
		thread.start();
		// Waiting until "a" is executing keeps "b" queued behind it.
		assertTrue(started.await(2, TimeUnit.SECONDS));
		Req queued = new Req("b");
		thread.addReq(queued);
		assertTrue(thread.isDuplicateWorking(new Req("a")));
		assertTrue(thread.isDuplicateWorking(new Req("b")));
		assertFalse(thread.isDuplicateWorking(new Req("c")));
		// doExit comes before release, so when "a" returns the thread stops; "b" is cancelled and
		// never logged.
		thread.doExit();
		release.countDown();
		thread.join(2000);
		assertFalse(thread.isAlive());
		assertTrue(queued.cancelled);
		assertEquals(Arrays.asList("a"), log);
		assertFalse(thread.isDuplicateWorking(new Req("a")));
	}
}
