package org.renralor.android.csepeltechno.tools;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Cache whose entries' getObjectSize adds up to at most maxSize. When a put goes over it, the
 * least recently used entries leave first.
 */
public class ObjectCache<K, V extends ObjectCache.CachedObject> {

	public static abstract class CachedObject {
		public abstract int getObjectSize();
	}

	private LinkedHashMap<K, V> objects = new LinkedHashMap<K, V>(16, 0.75f, true);

	private int maxSize = 4 * 1024 * 1024;

	private int size = 0;

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
		trim();
	}

	public void clear() {
		objects.clear();
		size = 0;
	}

	public boolean contains(K key) {
		return objects.containsKey(key);
	}

	public V get(K key) {
		return objects.get(key);
	}

	public void put(K key, V value) {
		V old = objects.put(key, value);
		if (old != null)
			size -= old.getObjectSize();
		size += value.getObjectSize();
		trim();
	}

	private void trim() {
		Iterator<V> it = objects.values().iterator();
		while (size > maxSize && it.hasNext()) {
			size -= it.next().getObjectSize();
			it.remove();
		}
	}
}
