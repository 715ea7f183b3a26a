/*
 * Keeps a GL object id with a reference count that is changed under the entry's own lock.
 */
package com.cybevia.o2mapmobile.gpu;

class CacheEntry {
	final GPUResourceCache cache;
	private int count = 0;
	private final int id;
	
	public CacheEntry(GPUResourceCache cache, int id) {
		this.cache = cache;
		this.id = id;
		this.count = 0;
	}
	
	public int getId()
	{
		return id;
	}
	
	public synchronized int getCount()
	{
		return count;
	}
	
	public synchronized void acquire()
	{
		count++;
	}
	
	public synchronized void release()
	{
		count--;
	}
}
