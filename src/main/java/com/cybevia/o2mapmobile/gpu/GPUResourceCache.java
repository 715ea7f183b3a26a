/*
 * Reference-counts OpenGL texture and buffer ids and delays their deletion. addTexture and
 * addBuffer register an id with a count of one, getTexture adds a hold, and putTexture and
 * putBuffer each drop one, queuing the id once the count reaches zero. Textures can be found by a
 * string key or by id through two maps that are changed together under the textures lock, while
 * buffers have their own lock. Queued ids reach GL only through freeDeletedTexture and
 * freeDeletedBuffer, which call GLES20 and so must run on the thread that owns the GL context.
 */
package com.cybevia.o2mapmobile.gpu;

import android.opengl.GLES20;
import android.util.SparseArray;

import com.cybevia.o2mapmobile.Disposable;

import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class GPUResourceCache implements Disposable{
	
	/**
	 * Maps each key to its entry; textureNames below is the reverse map from GL id to key, and the
	 * two are always updated together.
	 */
	private final Map textures = new HashMap();
	private final SparseArray buffers = new SparseArray(); 
	private final SparseArray textureNames = new SparseArray();

	/**
	 * Ids waiting for glDeleteTextures or glDeleteBuffers; each set is guarded by the lock of its
	 * matching map.
	 */
	private final Set deletedTextures = new HashSet();
	private final Set deletedBuffers = new HashSet();
	
	/**
	 * Starts generated keys at 100, so the first unnamed texture gets the key "texture:100".
	 */
	private final AtomicInteger nameCounter = new AtomicInteger(100);

	public boolean isExistTexture(String name)
	{
		if(name == null) throw new IllegalArgumentException();
		
		boolean isExist = false;
		synchronized(textures)
		{
			isExist = textures.containsKey(name);
		}
		return isExist;
	}
	
	public boolean isExistTexture(int name)
	{
		if(name <= 0) throw new IllegalArgumentException();

		boolean isExist = false;
		synchronized(textures)
		{
			String textureName = (String)textureNames.get(name, null);
			isExist = textureName == null ? false : true;
		}
		
		return isExist;
	}
	
	public boolean addTexture(String name, int texture)
	{
		if(texture <= 0) throw new IllegalArgumentException();

		boolean isExist = true;
		synchronized(textures)
		{
			CacheEntry e = null;

			// Stored keys are never null, so a null name never matches here, and each add with a
			// null name creates a fresh generated key.
			if(!textures.containsKey(name))
			{
				isExist = false;
				String key = null;

				key = (name != null) 
						? name
						: generateTextureName();

				// The new entry starts with one hold, owned by the caller; the method returns true
				// only when this call added the entry, and false if the name was already cached,
				// in which case nothing changes.
				e = new CacheEntry(this, texture);
				e.acquire();
				textures.put(key, e);
				textureNames.put(texture, key);
			}
		}
		
		return !isExist;
	}
	
	public int getTexture(String name)
	{
		if(name == null) throw new IllegalArgumentException();

		CacheEntry e = null;
		synchronized(textures)
		{
			// The name must already be cached, and each hold taken here needs one matching
			// putTexture. Example: id 5 added as "road" has a count of 1, one getTexture raises it
			// to 2, and two puts bring it to 0 and queue id 5.
			e = (CacheEntry)textures.get(name);
			e.acquire();
		}
		
		return e.getId();
	}
	
	public boolean putTexture(String name)
	{
		if(name == null) throw new IllegalArgumentException();

		boolean isExist = true;
		
		synchronized(textures)
		{
			CacheEntry e = (CacheEntry)textures.get(name);
			e.release();
			
			// At zero the id leaves both maps and waits in deletedTextures until
			// freeDeletedTexture passes it to GL.
			if(e.getCount() == 0)
			{
				deletedTextures.add(e.getId());
				textureNames.remove(e.getId());
				textures.remove(name);
			}
		}
		
		return isExist;
	}
	
	public boolean putTexture(int texture)
	{
		if(texture <= 0) throw new IllegalArgumentException();

		boolean isExist = true;
		
		synchronized(textures)
		{
			// Entries are stored by key, so the key is looked up from the id first; the id must be
			// cached.
			String name = (String)textureNames.get(texture);
			CacheEntry e = (CacheEntry)textures.get(name);
			e.release();
			
			if(e.getCount() == 0)
			{
				deletedTextures.add(e.getId());
				textureNames.remove(e.getId());
				textures.remove(name);
			}
		}
		
		return isExist;
	}

	public boolean addBuffer(int buffer)
	{
		if(buffer <= 0) throw new IllegalArgumentException();
		boolean isExist = true;

		synchronized(buffers)
		{
			// The method returns true only when the id was not present yet; adding the same id
			// again leaves its count unchanged.
			if(((CacheEntry)buffers.get(buffer, null)) == null)
			{
				isExist = false;
				CacheEntry e = new CacheEntry(this, buffer);
				e.acquire();
				buffers.put(buffer, e);
			}
		}
		
		return !isExist;
	}

	
	public boolean putBuffer(int buffer)
	{
		if(buffer <= 0) throw new IllegalArgumentException();

		boolean isExist = true;
		
		synchronized(buffers)
		{
			CacheEntry e = (CacheEntry)buffers.get(buffer);
			e.release();
			
			if(e.getCount() == 0)
			{
				deletedBuffers.add(e.getId());
				buffers.remove(buffer);
			}
		}
		
		return isExist;
	}
	
	@Override
	public void dispose()
	{
		// Queues every cached id whatever its count and empties the maps; the GL objects are freed
		// only by later calls to freeDeletedTexture and freeDeletedBuffer.
		synchronized(textures)
		{
			Iterator iter = textures.entrySet().iterator();
			while(iter.hasNext())
			{
				Map.Entry pair = (Map.Entry)iter.next();
				CacheEntry e = (CacheEntry)pair.getValue();
				deletedTextures.add(e.getId());
			}
			textures.clear();
			textureNames.clear();
		}
		
		synchronized(buffers)
		{
			for(int i = 0; i < buffers.size(); i++)
			{
				int key = buffers.keyAt(i);
				CacheEntry e = (CacheEntry)buffers.get(key);
				deletedBuffers.add(e.getId());
			}
			buffers.clear();
		}
		
	}
	
	public void freeDeletedTexture()
	{
		synchronized(textures)
		{
			// Copies the queued ids into an array and then into a flipped IntBuffer, so GL reads
			// them from position zero; an empty queue gives a delete call with a count of zero.
			int[] ary = new int[deletedTextures.size()];
			int index = 0;
			Iterator iter = deletedTextures.iterator();
			while(iter.hasNext())
			{
				ary[index++] = (Integer)iter.next();
			}
			IntBuffer tmpBuffer = IntBuffer.allocate(ary.length);
			tmpBuffer.put(ary);
			tmpBuffer.flip();
			GLES20.glDeleteTextures(ary.length, tmpBuffer);
			
			deletedTextures.clear();
		}
	}
	
	public void freeDeletedBuffer()
	{
		synchronized(buffers)
		{
			int[] ary = new int[deletedBuffers.size()];
			int index = 0;
			Iterator iter = deletedBuffers.iterator();
			while(iter.hasNext())
			{
				ary[index++] = (Integer)iter.next();
			}
			IntBuffer tmpBuffer = IntBuffer.allocate(ary.length);
			tmpBuffer.put(ary);
			tmpBuffer.flip();
			GLES20.glDeleteBuffers(ary.length, tmpBuffer);
			
			deletedBuffers.clear();
		}
	}
	
	private String generateTextureName()
	{
		int name = nameCounter.getAndIncrement();
		return "texture:" + name;
	}

	public int getTextureMapSize()
	{
		return textures.size();
	}

}
