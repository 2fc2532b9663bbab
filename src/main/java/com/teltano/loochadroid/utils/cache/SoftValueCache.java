/*
 * A bounded map whose values are held through soft references, so the garbage collector may
 * reclaim them under memory pressure while the keys stay indexed. A LinkedHashMap from key to
 * ValueRef keeps the keys in insertion order and drops the eldest once more than maxSize are
 * stored. Reads go through the reference: get removes a key whose value has been cleared, and
 * entrySet and values build snapshots that skip cleared values. Subclasses can override onEvicted,
 * which remove calls with the value it took out.
 */
package com.teltano.loochadroid.utils.cache;

import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SoftValueCache<K, V> extends AbstractMap<K, V> implements Map<K, V> {

	/**
	 * Uses LinkedHashMap's default insertion order, so neither get nor re-putting a key refreshes
	 * it; with maxSize 2, putting a, b, then c removes a, however often a was read.
	 */
	private class LruIndex extends LinkedHashMap<K, ValueRef> {
		@Override
		protected boolean removeEldestEntry(Map.Entry<K, ValueRef> eldest) {
			// LinkedHashMap calls this after each put; an entry dropped here leaves the index
			// directly and does not go through onEvicted.
			return size() > maxSize;
		}
	}

	private int maxSize;
	private LruIndex map;

	public SoftValueCache(int maxSize) {
		this.maxSize = maxSize;
		map = new LruIndex();
	}

	@Override
	public V get(Object key) {
		ValueRef ref = map.get(key);
		if (ref == null)
			return null;
		V value = ref.get();
		// The referent was reclaimed, so the stale key is dropped and null is returned, just as
		// for an absent key.
		if (value == null)
			map.remove(key);
		return value;
	}

	@Override
	public V put(K key, V value) {
		// Unlike Map.put, this returns the value just stored rather than the previous one.
		ValueRef ref = new ValueRef(new Entry(key, value));
		map.put(key, ref);
		return value;
	}

	@Override
	public void clear() {
		map.clear();
	}

	@Override
	public V remove(Object key) {
		ValueRef ref = map.remove(key);
		V value = ref == null ? null : ref.get();
		if (value != null) {
			onEvicted(value);
		}
		return value;
	}

	@Override
	public boolean containsKey(Object key) {
		// Checks the index only, so it can be true for a key whose value was already reclaimed;
		// size and isEmpty count such keys too.
		return map.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return values().contains(value);
	}

	@Override
	public Set<K> keySet() {
		return map.keySet();
	}

	protected void onEvicted(V value) {

	}

	/**
	 * Keeps only the key in its Entry; the value is held softly by the reference itself.
	 */
	private class ValueRef extends SoftReference<V> {
		SoftValueCache<K, V>.Entry entry;

		public ValueRef(Entry entry) {
			super(entry.getValue());
			// Keeps only the key, with a null value, because a strong reference to the value here
			// would stop the referent from ever being reclaimed.
			this.entry = new Entry(entry.getKey(), null);
		}

		@Override
		public void clear() {
			if (entry != null) {
				// Clearing the reference also removes its key from the index, so a reference
				// cleared by hand does not linger.
				map.remove(entry.getKey());
				entry = null;
			}
			super.clear();
		}

		public SoftValueCache<K, V>.Entry getEntry() {
			if (entry == null)
				return null;
			V value = get();
			// Builds a fresh Entry pairing the key with the live referent, or returns null once
			// the referent has been cleared.
			return value == null ? null : new Entry(entry.getKey(), value);
		}

		protected void finalize() throws Throwable {
			if (entry != null) {
				V value = entry.getValue();
				if (value != null) {
					onEvicted(value);
				}
				entry = null;
			}
			super.finalize();
		}
	}

	private class Entry implements Map.Entry<K, V> {

		private K key;
		private V value;

		public Entry(K key, V value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public K getKey() {
			return key;
		}

		@Override
		public V getValue() {
			return value;
		}

		private SoftValueCache<K, V> getOwner() {
			return SoftValueCache.this;
		}

		@Override
		public V setValue(V value) {
			this.value = value;
			return this.value;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// identity hash: the owner's own hashCode() iterates the entries and would recurse
			result = prime * result + System.identityHashCode(getOwner());
			result = prime * result + ((key == null) ? 0 : key.hashCode());
			result = prime * result + ((value == null) ? 0 : value.hashCode());
			return result;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			Entry other = (Entry)obj;
			if (!this.getOwner().equals(other.getOwner())) return false;
			if (key == null) {
				if (other.key != null) return false;
			} else if (!key.equals(other.key)) return false;
			if (value == null) {
				if (other.value != null) return false;
			} else if (!value.equals(other.value)) return false;
			return true;
		}
	}

	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet() {
		// A new HashSet is filled on each call, so changes to it do not reach the cache.
		Set<Map.Entry<K, V>> results = new HashSet<Map.Entry<K, V>>();
		for (ValueRef ref : map.values()) {
			Entry entry = ref.getEntry();
			if (entry != null) {
				results.add(entry);
			}
		}
		return results;
	}

	@Override
	public Collection<V> values() {
		// Values come from the soft referents, so entries whose referent was cleared are
		// skipped.
		Collection<ValueRef> refs = map.values();
		Collection<V> values = null;
		if (refs != null) {
			values = new ArrayList<V>();
			for (ValueRef ref : refs) {
				Entry entry = ref.getEntry();
				if (entry != null) {
					values.add(entry.getValue());
				}
			}
		}
		return values;
	}

    @Override
	public boolean isEmpty() {
		return map.isEmpty();
	}

	@Override
	public int size() {
		return map.size();
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> map) {
		for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

    @SuppressWarnings("unchecked")
    @Override
	public boolean equals(Object other) {
		return map.equals(other);
	}
}
