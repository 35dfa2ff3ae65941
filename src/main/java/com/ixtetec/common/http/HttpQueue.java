package com.ixtetec.common.http;

import com.ixtetec.xp.common.util.LogUtil;

import java.util.Vector;

/**
 * http request queue
 *  
 */
public class HttpQueue {
	
	/**
	 * Each Vector locks its own calls; compound checks across both lists rely on the synchronized
	 * static methods.
	 */
	private static final Vector<IHttpRequester> sProcessing = new Vector<IHttpRequester>();
	private static final Vector<IHttpRequester> sPending = new Vector<IHttpRequester>();
	private static final int MAX_PROCESSING_COUNT = 2;

	/**
	 * get the runnable
	 * 
	 * @param requester
	 * @return the task, or null if requester is null
	 */
	public static Runnable getRunnableTask(final IHttpRequester requester) {
		if (requester == null) {
			return null;
		} 
		return new Runnable() {

			@Override
			public void run() {

				HttpHandlerNew handler = new HttpHandlerNew(requester);
				try {
					handler.process();
				} catch (Exception e) {
					LogUtil.w(e);
				} finally {
				
					// Runs even if processing throws, so the slot is always freed and the next
					// pending request started.
					synchronized (HttpQueue.class) {
						sProcessing.remove(requester);
					}
					LogUtil.d("finish task, remove " + requester.getURL());
					onProcessed();
				}
			}
		};
	}
	
	/**
	 * add a request, if queue is not full or process priority is 4, then process it
	 * otherwise, pend it
	 * 
	 * @param request
	 */
	public static synchronized boolean add(IHttpRequester request) {
		boolean isProcessed;
		int priority = request.getProcessPriority();
		// Priority 4 bypasses the limit, so more than two requests can be processing at once.
		if ((sProcessing.size() < MAX_PROCESSING_COUNT) || (priority == 4)) {
			isProcessed = process(request);
			if (isProcessed) {
				LogUtil.d("process task " + request.getURL());
				sProcessing.add(request);
			}
		} else {
			// otherwise, pend it
			int pendingCount = sPending.size();
			LogUtil.d("pending size: " + pendingCount);
			LogUtil.d("add to pend queue");

			// check process priority, insert to proper place of the pending list 
			for (int i = 0; i < pendingCount; i++) {
				// The pending list stays in descending priority order; equal priorities keep FIFO
				// order. E.g. [3,2,2] plus a new 2 gives [3,2,2,2], plus a new 3 gives [3,3,2,2].
				if (priority > sPending.get(i).getProcessPriority()) {
					sPending.insertElementAt(request, i);
					return true;
				}
			}
			return sPending.add(request);
		}
		return isProcessed;
	}

	/**
	 * callback on processed
	 *
	 */
	private static synchronized void onProcessed() {

		if (sProcessing.size() < MAX_PROCESSING_COUNT && sPending.size() > 0) {
			
			// Head of the list, i.e. highest priority.
			IHttpRequester request = sPending.remove(0); // first
			LogUtil.d("get task from pending: " + request.getURL());
			boolean bProcessResult = process(request);
			if (bProcessResult) {
				LogUtil.d("process task: " + request.getURL());
				sProcessing.add(request);
			}
		}
	}

	/**
	 * process one request
	 * 
	 * @param requester
	 */
	private static boolean process(IHttpRequester requester) {

		Runnable r = getRunnableTask(requester);
		if (r != null) {
			new Thread(r).start();
		}
		// Always true; a null requester starts no thread but is still reported as processed.
		return true;
	}
	
	public static synchronized boolean remove(IHttpRequester request) {
		// This does not stop the running thread; it only frees the slot and starts a pending
		// request.
		if (sProcessing.remove(request)) {
			LogUtil.d("remove task " + request.getURL());
			onProcessed();
			return true;
		} else {
			return sPending.remove(request);
		}
	}
}
