/*
 * Creates thread pools for background tasks.
 */
package com.zf.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ZUtils {
    
    public static ThreadPoolExecutor executor(int maximum, int livingseconds)
    {
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
        // Core size is 1 with an unbounded queue, and extra threads start only when the queue is
        // full, so tasks run one at a time.
        return new ThreadPoolExecutor(1, maximum, livingseconds, TimeUnit.SECONDS, queue);
    }
      

    
}
