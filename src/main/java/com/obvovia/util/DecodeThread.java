package com.obvovia.util;

import java.util.LinkedList;

/**
 * Runs the requests it is given one at a time, oldest first, until doExit.
 */
public class DecodeThread extends Thread {
	private final LinkedList<DecodeReq> mQueue = new LinkedList<DecodeReq>();
	private DecodeReq mWorking = null;
	private boolean mExit = false;

	public synchronized void addReq(DecodeReq req) {
		mQueue.addLast(req);
		notifyAll();
	}

	/**
	 * Tells whether a request matching req is queued or running.
	 */
	public synchronized boolean isDuplicateWorking(Match4Req req) {
		if (mWorking != null && req.matchs(mWorking)) {
			return true;
		}
		for (DecodeReq queued : mQueue) {
			if (req.matchs(queued)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Ends the loop; what is still queued is cancelled and never runs.
	 */
	public synchronized void doExit() {
		mExit = true;
		for (DecodeReq queued : mQueue) {
			queued.cancel();
		}
		mQueue.clear();
		notifyAll();
	}

	@Override
	public void run() {
		while (true) {
			DecodeReq req;
			synchronized (this) {
				while (!mExit && mQueue.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (mExit) {
					return;
				}
				req = mQueue.removeFirst();
				mWorking = req;
			}
			req.execute();
			synchronized (this) {
				mWorking = null;
			}
		}
	}
}
