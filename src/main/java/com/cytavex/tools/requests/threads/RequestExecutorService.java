/*
 * Runs requests on one thread pool per category, keyed by category id, and keeps each submitted
 * request's Future by request id so it can be cancelled or dropped later. The constructor builds
 * every pool from the handler's categories, and addRequest routes each request to the pool of its
 * category. Every method that touches the futures map is synchronized on the service, so
 * submission, cancellation and removal never interleave. shutdown stops the pools from taking new
 * work, while tasks already queued still run.
 */
package com.cytavex.tools.requests.threads;

import com.cytavex.hss.HSSLog;
import com.cytavex.tools.requests.Request;
import com.cytavex.tools.requests.RequestCategory;
import com.cytavex.tools.requests.handlers.RequestCategoryHandler;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestExecutorService {
	
	public RequestCategoryHandler categoryHandler = null;
	public HashMap<Integer, Future<?>> futures = new HashMap<Integer, Future<?>>();
	
	public HashMap<Integer, ThreadPoolExecutor> executors = new HashMap<Integer, ThreadPoolExecutor>();
	
	public RequestExecutorService(RequestCategoryHandler requestCategoryHandler) {
		this.categoryHandler = requestCategoryHandler;
		
		for(RequestCategory category : this.categoryHandler.getCategories()){
			BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
			/*
			 * create executor with named thread factory, one for each category
			 * we keep thread alive for 10 seconds if needed
			 */
			ThreadPoolExecutor executor = new ThreadPoolExecutor(category.getThreadNumber(), Math.max(1, category.getThreadNumber()),
					10, TimeUnit.SECONDS, queue, new NamedThreadFactory(category.getName()));
			
			// Idle core threads also end after 10 seconds, so prestarting only helps until the
			// first idle spell.
			executor.allowCoreThreadTimeOut(true);
			
        	/*
        	 * start the core threads right away to handle fast requests
        	 */
			if(category.getId() > 0 && category.getThreadNumber() > 0){
				executor.prestartAllCoreThreads();
			}
        	
        	// A later category with the same id replaces the earlier pool in the map.
        	executors.put(category.getId(), executor);
		}
		
	}
	
	public class NamedThreadFactory implements ThreadFactory {

		/**
		 * Counts from 1 per factory, so threads are named "Thread for X #1", "#2" and so on.
		 */
		public final AtomicInteger threadNumber = new AtomicInteger(1);
		public String namePrefix = null;

		public NamedThreadFactory(String categoryName) {
			namePrefix = "Thread for "+categoryName+" #";
			
		}

		@Override
		public Thread newThread(Runnable r) {
			HSSLog.d("RequestExecutorService", "creating thread");
			return new Thread(r, namePrefix + threadNumber.getAndIncrement());
		}
	}
	
	public synchronized void addRequest(Request request){
		
		// The id stays in the map after the task ends, until removeRequest or a cancel clears it,
		// so it cannot be submitted again before then.
		if(!futures.containsKey(request.getId())){
			// The request's category id must be one built in the constructor.
			ThreadPoolExecutor executor = executors.get(request.getCategory().getId());
			Future<?> f = executor.submit(request);
			futures.put(request.getId(), f);
			
		}else{
			HSSLog.e("RequestExecutorService", "#### ERROR #### request already added to executor");
		}
	}


	/**
	 * Returns false if any future refused to cancel, such as one already done; the map is cleared
	 * either way.
	 */
	public synchronized boolean cancelAllRequests(boolean mayInterruptIfRunning) {
    	
		boolean ret = true;
		for(Future<?> f: futures.values()){
    		if(f!= null&& !f.cancel(mayInterruptIfRunning))
    			ret = false;
    	}
		futures.clear();
    	return ret;
    }


	public synchronized boolean cancelRequest(int id, boolean mayInterruptIfRunning) {
    	if(futures.containsKey(id)){
    		Future<?> f = futures.get(id);
    		if(f == null)return false;
    		// A finished future is dropped and reported as not cancelled.
    		if (f.isDone()) {// cleans the future
    			futures.remove(id);
    			return false;
    		}
    		boolean ok = f.cancel(mayInterruptIfRunning);
    		// A refused cancel leaves the entry in the map.
    		if(ok){
    			futures.remove(id);
    		}
    		return ok;
    	}
    	else
    		return false;
    }
	
	public synchronized void removeRequest(int id) {
		futures.remove(id);
	}
	
	/**
	 * Does not wait for running tasks and leaves the futures map as it is.
	 */
	public synchronized void shutdown(){
		Collection<ThreadPoolExecutor> collection = executors.values();
		for(ThreadPoolExecutor executor : collection){
			executor.shutdown();
		}
	}
	
}
