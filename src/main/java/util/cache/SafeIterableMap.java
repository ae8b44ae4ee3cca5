/*
 * Insertion-ordered map kept as a doubly-linked list, where findNode walks from head so lookups
 * take time proportional to size. put never overwrites, and remove tells every live iterator about
 * the node before unlinking it, so each iterator can move its position and end marker. iterator
 * and descendingIterator walk a fixed head-to-tail or tail-to-head range captured when they are
 * created. listIterator follows live links, so it also reaches entries appended while it runs.
 */
package util.cache;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Doubly-linked list of entries that is used like a map and keeps insertion order.
 * Entries may be removed while iterating: every iterator is registered through a weak
 * reference and is told about removals, so it steps past removed entries.
 * It is not thread safe.
 */
public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {
    /**
     * Keys are the live iterators and the Boolean value is never read; since the map is weak, an
     * iterator that is no longer referenced drops out without being closed.
     */
    private WeakHashMap<RemovalListener<K, V>, Boolean> iterators = new WeakHashMap<>();
    Node<K, V> head;
    private Node<K, V> tail;
    private int size = 0;

    /**
     * Compares with equals on the stored key and returns null when no node matches; SimpleCache
     * replaces this scan with a hash lookup.
     */
    protected Node<K, V> findNode(K k) {
        Node<K, V> currentNode = head;
        while (currentNode != null) {
            if (currentNode.key.equals(k)) {
                break;
            }
            currentNode = currentNode.next;
        }
        return currentNode;
    }

    /**
     * An existing key keeps its old value: put("a", 1) then put("a", 2) returns 1 and "a" still
     * maps to 1.
     */
    public V put(K k, V v) {
        Node<K, V> currentNode = findNode(k);
        if (currentNode != null) {
            return currentNode.value;
        }
        appendNode(k, v);
        return null;
    }

    protected Node<K, V> appendNode(K k, V v) {
        Node<K, V> target = new Node<>(k, v);
        size++;
        // An empty list has a null tail, so the first node becomes both head and tail.
        if (tail == null) {
            tail = target;
            head = tail;
            return target;
        }
        tail.next = target;
        target.prev = tail;
        tail = target;
        return target;
    }

    public V remove(K k) {
        Node<K, V> toRemove = findNode(k);
        if (toRemove == null) {
            return null;
        }
        size--;
        // Iterators are told before unlinking because onRemoved reads the node's prev and next,
        // which are cleared at the end of this method.
        if (!iterators.isEmpty()) {
            for (RemovalListener<K, V> iter : iterators.keySet()) {
                iter.onRemoved(toRemove);
            }
        }

        // Removing the first or last node moves head or tail to the neighbour; removing the only
        // node leaves both null.
        Node<K, V> prev = toRemove.prev;
        if (prev != null) {
            prev.next = toRemove.next;
        } else {
            head = toRemove.next;
        }

        Node<K, V> next = toRemove.next;
        if (next != null) {
            next.prev = prev;
        } else {
            tail = prev;
        }

        // The detached node no longer links into the list, even if a caller still holds it from
        // eldest or newest.
        toRemove.next = null;
        toRemove.prev = null;
        return toRemove.value;
    }

    public int size() {
        return size;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        // The end is fixed to the current tail, so for A, B with C appended mid-iteration, this
        // iterator stops after B.
        AscendingIterator<K, V> offset = new AscendingIterator<>(head, tail);
        iterators.put(offset, false);
        return offset;
    }

    public Iterator<Map.Entry<K, V>> descendingIterator() {

        DescendingIterator<K, V> offset = new DescendingIterator<>(tail, head);
        iterators.put(offset, false);
        return offset;

    }

    /**
     * @return an iterator with additions.
     */
    public ForwardIterator listIterator() {
        // ForwardIterator keeps no end node, so entries appended during iteration are visited.
        ForwardIterator currentIterator = new ForwardIterator();
        iterators.put(currentIterator, false);
        return currentIterator;
    }

    /**
     * Returns null when the map is empty, as does newest.
     */
    public Map.Entry<K, V> eldest() {
        return head;
    }

    public Map.Entry<K, V> newest() {
        return tail;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Iterator<Map.Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next().toString());
            if (iterator.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();

    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SafeIterableMap)) {
            return false;
        }
        SafeIterableMap map = (SafeIterableMap) obj;
        // Maps of different sizes are unequal; otherwise entries are compared pairwise in
        // insertion order, so the same entries in another order compare unequal.
        if (size() != map.size()) {
            return false;
        }
        Iterator<Map.Entry<K, V>> iterator1 = iterator();
        Iterator iterator2 = map.iterator();
        while (iterator1.hasNext() && iterator2.hasNext()) {
            Map.Entry<K, V> next1 = iterator1.next();
            Object next2 = iterator2.next();
            if ((next1 == null && next2 != null)
                    || (next1 != null && !next1.equals(next2))) {
                return false;
            }
        }
        return !(iterator1.hasNext() || iterator2.hasNext());
    }

    @Override
    public int hashCode() {
        // A sum of entry hashes, so it does not depend on order.
        int h = 0;
        Iterator<Map.Entry<K, V>> i = iterator();
        while (i.hasNext()) {
            h += i.next().hashCode();
        }
        return h;
    }


    /**
     * Told by {@link #remove} about an entry that is being removed, so that the
     * live iterators can move past it.
     */
    interface RemovalListener<K, V> {
        void onRemoved(Node<K, V> entry);
    }

    static class Node<K, V> implements Map.Entry<K, V> {
        final K key;
        final V value;
        Node<K, V> next;
        Node<K, V> prev;

        Node(K key, V value) {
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

        @Override
        public V setValue(V value) {
            // value is final, so an entry can only be changed by removing it and putting it again.
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Node)) {
                return false;
            }
            Node node = (Node) o;
            // Needs both key and value to be equal; a Map.Entry that is not a Node never matches.
            return key.equals(node.key) && value.equals(node.value);
        }

        @Override
        public int hashCode() {
            return key.hashCode() ^ value.hashCode();
        }
    }

    private abstract static class NodeIteratorBase<K, V> implements Iterator<Map.Entry<K, V>>, RemovalListener<K, V> {
        Node<K, V> end;
        Node<K, V> next;

        NodeIteratorBase(Node<K, V> start, Node<K, V> end) {
            this.end = end;
            this.next = start;
        }

        abstract Node<K, V> previousOf(Node<K, V> x);

        abstract Node<K, V> nextOf(Node<K, V> x);

        private Node<K, V> nextNode() {
            // Iteration ends once the node just returned is the end node, or once a removal has
            // cleared end.
            if (next == end || end == null) {
                return null;
            }
            return nextOf(next);
        }

        @Override
        public void onRemoved(Node<K, V> node) {
            // If the removed node is both the next to visit and the end, nothing is left to visit
            // and both are cleared.
            if (end == node && node == next) {
                next = null;
                end = null;
            }

            // A removed end is moved back one step, so over A, B, C with next at B, removing C
            // makes B the end.
            if (end == node) {
                end = previousOf(end);
            }

            // A removed next node is skipped: over A, B, C with next at B, removing B makes C the
            // next node returned.
            if (next == node) {
                next = nextNode();
            }
        }

        @Override
        public boolean hasNext() {
            return next != null;
        }

        @Override
        public Map.Entry<K, V> next() {
            // Once the iterator is exhausted this returns null rather than throwing.
            Node<K, V> result = next;
            next = nextNode();
            return result;
        }
    }

    static class AscendingIterator<K, V> extends NodeIteratorBase<K, V> {

        AscendingIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override
        Node<K, V> previousOf(Node<K, V> x) {
            return x.prev;
        }

        @Override
        Node<K, V> nextOf(Node<K, V> x) {
            return x.next;
        }
    }

    private static class DescendingIterator<K, V> extends NodeIteratorBase<K, V> {

        DescendingIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override
        Node<K, V> previousOf(Node<K, V> x) {
            // The descending iterator swaps the two links, so its end moves back toward the tail
            // when removed.
            return x.next;
        }

        @Override
        Node<K, V> nextOf(Node<K, V> x) {
            return x.prev;
        }
    }

    private class ForwardIterator implements Iterator<Map.Entry<K, V>>, RemovalListener<K, V> {

        /**
         * Until the first next() the iterator sits before head and current is null.
         */
        private boolean beforeStart = true;
        private Node<K, V> current;

        @Override
        public void onRemoved(Node<K, V> entry) {
            // Stepping back to prev works because remove calls this before unlinking; if head is
            // removed, the iterator returns to its before-start state and next() yields the new
            // head.
            if (entry == current) {
                current = current.prev;
                beforeStart = current == null;
            }
        }

        @Override
        public boolean hasNext() {
            if (beforeStart) {
                return head != null;
            }
            // Reads current.next at call time, so a node appended after the last one visited
            // counts as a next element.
            return current != null && current.next != null;
        }

        @Override
        public Map.Entry<K, V> next() {
            if (beforeStart) {
                beforeStart = false;
                current = head;
            } else {
                // Returns null when there is no current node or it was the last one.
                current = current != null ? current.next : null;
            }
            return current;
        }
    }
}
