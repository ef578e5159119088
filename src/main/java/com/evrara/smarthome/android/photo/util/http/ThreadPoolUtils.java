/*
 * Wraps one shared executor: tasks run on 4 core threads, then wait in a 100-slot queue, then get
 * extra threads up to 100, after which execute rejects them.
 */
package com.evrara.smarthome.android.photo.util.http;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPoolUtils {
    public static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(100);    //固定长度为100的阻塞队列
    public static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(4, 100, 1000L, TimeUnit.SECONDS, workQueue);
    
    private ThreadPoolUtils() {
    }
    
    public static void execute(Runnable runnable) {
    	threadPool.execute(runnable);
    }
}
