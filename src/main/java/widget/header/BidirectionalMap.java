/*
 * Keeps one-to-one pairs in two HashMaps. Before storing, put removes any pair that already uses
 * the key or the value, so each side maps to at most one partner. For example, put(a,1) followed
 * by put(b,1) leaves only b↔1.
 */
package widget.header;

import java.util.HashMap;

class BidirectionalMap<TKey, TValue> {
HashMap<TKey, TValue> forward = new HashMap<>();
HashMap<TValue, TKey> backward = new HashMap<>();

public void put(TKey key, TValue value) {
	removeKey(key);
	removeValue(value);
	forward.put(key, value);
	backward.put(value, key);
}

public TKey getKey(TValue value) {
	return backward.get(value);
}

public TValue getValue(TKey key) {
	return forward.get(key);
}

public void removeKey(TKey key) {
	if (getValue(key) != null) {
		backward.remove(getValue(key));
	}
	forward.remove(key);
}

public void removeValue(TValue value) {
	if (getKey(value) != null) {
		forward.remove(getKey(value));
	}
	backward.remove(value);
}
}
