package util.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds a HashMap index on top of {@link SafeIterableMap}, so that entries are
 * looked up by key without walking the linked list.
 *
 * @param <K> the type of keys maintained by this map
 * @param <V> the type of mapped values
 */
public class SimpleCache<K, V> extends SafeIterableMap<K, V> {

    /**
     * A key index kept in step with the linked list. put adds to both and remove drops from both,
     * so lookups skip the list walk.
     */
    private HashMap<K, Node<K, V>> entries = new HashMap<>();

    /**
     * Checks whether cache contains provided key.
     *
     * @param key key
     * @return true if key is contained, false otherwise
     */
    public boolean contains(K key) {
        return entries.containsKey(key);
    }

    @Override
    protected Node<K, V> findNode(K key) {
        return entries.get(key);
    }

    @Override
    public V put(K key, V v) {
        // An existing key keeps its value and returns it. The new value is ignored.
        Node<K, V> entry = findNode(key);
        if (entry != null) {
            return entry.value;
        }
        entries.put(key, appendNode(key, v));
        return null;
    }

    @Override
    public V remove(K key) {
        // super.remove finds the node through the overridden findNode, so the key must still be
        // indexed at this point. It is dropped from the index only afterwards.
        V removed = super.remove(key);
        entries.remove(key);
        return removed;
    }

    /**
     * Returns the entry that was added just before the entry with the given key.
     *
     * @param key key
     * @return the previous entry, or null if the key is absent or its entry is the first one
     */
    public Map.Entry<K, V> getEntry(K key) {
        if (contains(key)) {
            return entries.get(key).prev;
        } else {
            return null;
        }
    }
}
