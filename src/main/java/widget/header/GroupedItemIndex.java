/*
 * Assigns items to keys and keeps two maps. One lists the items of each group key; the other
 * records the current key of each item key. The extractor turns keys and items into lookup
 * objects, and the default keeps them as they are. put moves an item out of its old group before
 * adding it to the new one. The old group's list stays in place even when it becomes empty.
 */
package widget.header;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

class GroupedItemIndex<TKey, TItemValue> {
interface KeyExtractor<TKey, TItemValue> {
	public Object toGroupKey(TKey value);

	public Object toItemKey(TItemValue value);
}

private KeyExtractor<TKey, TItemValue> keyExtractor;
/**
 * LinkedHashMap keeps groups in the order they were first created.
 */
LinkedHashMap<Object, List<TItemValue>> itemsByKey = new LinkedHashMap<>();
LinkedHashMap<Object, TKey> keyByItem = new LinkedHashMap<>();

GroupedItemIndex(KeyExtractor<TKey, TItemValue> keyExtractor) {
	this.keyExtractor = keyExtractor;
}

GroupedItemIndex() {
	this(new KeyExtractor<TKey, TItemValue>() {

		@Override
		public Object toGroupKey(TKey key) {
			return key;
		}

		@Override
		public Object toItemKey(TItemValue value) {
			return value;
		}
	});
}

public TKey getKey(TItemValue item) {
	return keyByItem.get(keyExtractor.toItemKey(item));
}

public void put(TKey key, TItemValue item) {
	Object groupedKey = keyExtractor.toGroupKey(key);

	// The group's list is created on first use.
	if (itemsByKey.get(groupedKey) == null) {
		itemsByKey.put(groupedKey, new ArrayList<TItemValue>());
	}

	TKey oldKey = getKey(item);
	if (oldKey != null) {
		// This removes by the item's own equals, while containsItem matches by item key.
		itemsByKey.get(keyExtractor.toGroupKey(oldKey)).remove(item);
	}

	keyByItem.put(keyExtractor.toItemKey(item), key);

	// Prevents duplicates: an item whose item key is already in the group is not added again.
	if (!containsItem(itemsByKey.get(keyExtractor.toGroupKey(key)), item)) {
		itemsByKey.get(keyExtractor.toGroupKey(key)).add(item);
	}
}

protected boolean containsItem(List<TItemValue> items, TItemValue item) {
	for (TItemValue trackedListItem : items) {
		if (keyExtractor.toItemKey(trackedListItem).equals(keyExtractor.toItemKey(item))) {
			return true;
		}
	}
	return false;
}

}
