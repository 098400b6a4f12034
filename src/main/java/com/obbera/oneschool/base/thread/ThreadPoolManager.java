/*
 * Two static thread pools are created once, when the class loads. execute and executeOnExecutor
 * use the general pool, and executeOnUploadPool uses the upload pool. Each pool hands tasks
 * straight to threads through a SynchronousQueue, so a task is accepted only while a thread is
 * free or a new one can be started.
 */
package com.obbera.oneschool.base.thread;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.obbera.oneschool.base.exceptionHandler.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
	private static ExecutorService threadPool;
	private static ExecutorService uploadThreadPool;
	static {
		
		// With 4 processors, each pool keeps 4 core threads and grows to 9. Threads above the core
		// stop after 20 idle seconds, and a tenth concurrent task is rejected.
		int cpuNum = Runtime.getRuntime().availableProcessors();
		threadPool = new ThreadPoolExecutor(cpuNum, cpuNum * 2 + 1, 20,
				TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		
		uploadThreadPool = new ThreadPoolExecutor(cpuNum, cpuNum * 2 + 1, 20,
				TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
	}

	public static void execute(Runnable runnable) {
		// A rejected task is logged and then run on its own new thread, so the runnable is not dropped.
		try {
			threadPool.execute(runnable);
		} catch (RejectedExecutionException e) {
			Logger.getInstance().error(e.toString());
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.getInstance().error(e.toString());
		}
	}
	public static void executeOnUploadPool(Runnable runnable) {
		try {
			// A rejected upload runnable is only logged here and is not run.
			uploadThreadPool.execute(runnable);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.getInstance().error(e.toString());
		}
	}
	
	@SuppressLint("NewApi")
	public static <Params, Progress, Result> void executeOnExecutor(
			AsyncTask<Params, Progress, Result> asyncTask, Params... params) {
		// Only from API 11 on is the task run on threadPool.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			asyncTask.executeOnExecutor(threadPool, params);
		else
			asyncTask.execute(params);
	}

}
