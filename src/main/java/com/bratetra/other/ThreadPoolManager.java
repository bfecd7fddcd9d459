/*
 * Keeps one executor per name, creating it on first use and reusing it afterwards; execute submits
 * a task to the named pool.
 */
package com.bratetra.other;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 按名称管理线程池
 */
public class ThreadPoolManager {

	private static int coreSize = 3;
	private static int maxSize = 100;
	private static int keepAlive = 10000;


	/**
	 * 存放线程池 
	 */
	private static HashMap<String,ThreadPoolExecutor> executors=new HashMap<String,ThreadPoolExecutor>(); 
	private ThreadPoolManager(){}
	
	/**
	 * 按名称获取线程池，不存在时新建
	 */
	private static synchronized ThreadPoolExecutor getExecutor(String threadPoolName){
		ThreadPoolExecutor threadPoolExecutor=executors.get(threadPoolName);
		if(null==threadPoolExecutor){
			// Each pool has 3 core threads, a queue of 10, then extra threads up to 100. For
			// example, with every thread busy, tasks 4 to 13 wait in the queue and task 14 starts
			// a fourth thread. Once 100 threads run and 10 tasks wait, the default policy rejects
			// the next task with RejectedExecutionException.
			BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(10);

			ThreadFactory threadFactory = new ThreadFactory() {
				private final AtomicInteger threadCounter = new AtomicInteger();

				public Thread newThread(Runnable r) {
					// Thread numbers start at 0 within each pool, so two pools can both have
					// thread 0.
					return new Thread(r, "myThreadPool thread:" + threadCounter.getAndIncrement());
				}
			};

			// keepAlive 10000 combined with SECONDS lets idle threads above the core count live
			// for about 2.8 hours.
			threadPoolExecutor=new ThreadPoolExecutor(// 创建线程池
					coreSize, // 核心线程数量
					maxSize, // 线程池的最大线程数
					keepAlive, // 空闲线程的存活时间
					TimeUnit.SECONDS, // 时间单位：秒
					workQueue, // 工作队列
					threadFactory
			);
			executors.put(threadPoolName, threadPoolExecutor);
		}
		return threadPoolExecutor;
	}

	/**
	 * 向线程池中提交线程
	 * 
	 * @param threadPoolName 线程池名称
	 */
	public static void execute(String threadPoolName,final Runnable runnable) {
		ThreadPoolExecutor threadPoolExecutor=getExecutor( threadPoolName);
		threadPoolExecutor.execute(runnable);
	}
}
