/*
 * Lazily creates two executors shared across the whole process, a four-thread fixed pool and a
 * single-thread executor. The synchronized getters stop two concurrent first calls from creating
 * two pools.
 */
package cn.ixbenix.instrument.hart.device;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools  {
	/**
	 * Stays null until getFixedPool is first called; reading the field directly can give null.
	 */
	public static ExecutorService fixedPool;
	public static ExecutorService singlePool;

    public static synchronized ExecutorService getFixedPool() {
		if (fixedPool == null) {
			fixedPool = Executors.newFixedThreadPool(4);
		}
		return fixedPool;
	}

    public static synchronized ExecutorService getSinglePool() {
		if (singlePool == null) {
			singlePool = Executors.newSingleThreadExecutor();
		}
		return singlePool;
	}

	
}
