/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.cache;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Weak map from owners to their textures that also reports the textures whose owners were
 * collected.
 */
public class TextureCache extends WeakHashMap {

	private final ReferenceQueue queue = new ReferenceQueue();
	private final HashMap<Reference, Object> watched = new HashMap<Reference, Object>();

	public TextureCache() {
	}

	@Override
	public Object put(Object key, Object value) {
		watched.put(new WeakReference(key, queue), value);
		return super.put(key, value);
	}

	/** The values whose keys were collected since the last call (a new, mutable list). */
	public List takeRemoved() {
		ArrayList removed = new ArrayList();
		Reference ref;
		while ((ref = queue.poll()) != null) {
			Object value = watched.remove(ref);
			if (value != null) {
				removed.add(value);
			}
		}
		return removed;
	}
}
