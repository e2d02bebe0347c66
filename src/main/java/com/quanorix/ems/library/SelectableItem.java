package com.quanorix.ems.library;

/**
 * A pair: a key (a flag, an id or a name) and the value it goes with.
 */
public class SelectableItem<K, V> {
	public K key;
	public V value;

	public SelectableItem(K key, V value) {
		this.key = key;
		this.value = value;
	}
}
