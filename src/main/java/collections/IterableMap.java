/*
 * Insertion-ordered map built as a doubly linked list, with linear key lookup and entries that
 * cannot be changed. Every iterator is registered in a weak map. remove tells each live iterator
 * about the node before unlinking it, so iteration survives removals. Ascending and descending
 * iterators share one stepping routine and differ only in direction. HeadIterator follows next
 * links as it goes, so it also reaches entries appended after it was created.
 */
package collections;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class IterableMap<K, V>
implements Iterable<Map.Entry<K, V>> {
    /**
     * Oldest entry; null when the map is empty.
     */
    Node<K, V> head;
    private Node<K, V> tail;
    // Live iterators that must be told about removed nodes.
    private final WeakHashMap<RemovalListener<K, V>, Boolean> iterators = new WeakHashMap<>();
    /**
     * Kept in step by addNode and remove.
     */
    private int size = 0;

    public Map.Entry<K, V> eldest() {
        return this.head;
    }

    protected Node<K, V> findNode(K k) {
        Node<K, V> node = this.head;
        // Compares with the stored key's equals, so stored keys must be non-null; a null argument
        // simply finds nothing.
        while (node != null && !node.key.equals(k)) {
            node = node.next;
        }
        return node;
    }

    public HeadIterator headIterator() {
        HeadIterator headIterator = new HeadIterator();
        this.iterators.put(headIterator, Boolean.FALSE);
        return headIterator;
    }

    public Iterator<Map.Entry<K, V>> descendingIterator() {
        // Starts at the newest node and stops at the oldest.
        DescendingIterator<K, V> descendingIterator = new DescendingIterator<K, V>(this.tail, this.head);
        this.iterators.put(descendingIterator, Boolean.FALSE);
        return descendingIterator;
    }

    public Map.Entry<K, V> newest() {
        return this.tail;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof IterableMap)) {
            return false;
        }
        IterableMap other = (IterableMap)object;
        // Entries are compared pairwise in insertion order, so the same pairs in a different order
        // are not equal.
        if (this.size() != other.size()) {
            return false;
        }
        Iterator<Map.Entry<K, V>> iterator = this.iterator();
        Iterator otherIterator = other.iterator();
        while (iterator.hasNext() && otherIterator.hasNext()) {
            Map.Entry<K, V> entry = iterator.next();
            Object otherEntry = otherIterator.next();
            if (entry == null && otherEntry != null || entry != null && !entry.equals(otherEntry)) {
                return false;
            }
        }
        return iterator.hasNext() || otherIterator.hasNext() ? false : true;
    }

    /**
     * Appends at the tail without checking for the key; putIfAbsent does that check first.
     */
    Node<K, V> addNode(K k, V v) {
        Node<K, V> node = new Node<K, V>(k, v);
        ++this.size;
        Node<K, V> last = this.tail;
        if (last == null) {
            this.head = node;
            this.tail = node;
            return node;
        }
        last.next = node;
        node.prev = last;
        this.tail = node;
        return node;
    }

    /**
     * Returns the existing value and leaves it unchanged, or appends the new pair and returns
     * null.
     */
    public V putIfAbsent(K k, V v) {
        Node<K, V> node = this.findNode(k);
        if (node != null) {
            return node.value;
        }
        this.addNode(k, v);
        return null;
    }

    public V remove(K k) {
        Node<K, V> node = this.findNode(k);
        if (node == null) {
            return null;
        }
        --this.size;
        // Iterators are notified before unlinking because they step away using the node's prev and
        // next links, which are cleared below.
        if (!this.iterators.isEmpty()) {
            Iterator<RemovalListener<K, V>> iterator = this.iterators.keySet().iterator();
            while (iterator.hasNext()) {
                iterator.next().onNodeRemoved(node);
            }
        }
        Node<K, V> prev = node.prev;
        if (prev != null) {
            prev.next = node.next;
        } else {
            this.head = node.next;
        }
        Node<K, V> next = node.next;
        if (next != null) {
            next.prev = prev;
        } else {
            this.tail = prev;
        }
        node.next = null;
        node.prev = null;
        return node.value;
    }

    @Override
    public int hashCode() {
        Iterator<Map.Entry<K, V>> iterator = this.iterator();
        int n = 0;
        while (iterator.hasNext()) {
            // A sum of entry hashes, so two maps that equals accepts get the same hash.
            n += iterator.next().hashCode();
        }
        return n;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        AscendingIterator<K, V> ascendingIterator = new AscendingIterator<K, V>(this.head, this.tail);
        this.iterators.put(ascendingIterator, Boolean.FALSE);
        return ascendingIterator;
    }

    public int size() {
        return this.size;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        Iterator<Map.Entry<K, V>> iterator = this.iterator();
        while (iterator.hasNext()) {
            stringBuilder.append(iterator.next().toString());
            // Adds the separator only when another entry follows.
            if (!iterator.hasNext()) continue;
            stringBuilder.append(", ");
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    static class AscendingIterator<K, V>
    extends LinkedIterator<K, V> {
        AscendingIterator(Node<K, V> start, Node<K, V> end) {
            super(start, end);
        }

        @Override
        Node<K, V> shiftLeft(Node<K, V> node) {
            return node.prev;
        }

        @Override
        Node<K, V> shiftRight(Node<K, V> node) {
            return node.next;
        }
    }

    /**
     * Swaps the directions, so shiftRight moves toward the head.
     */
    private static class DescendingIterator<K, V>
    extends LinkedIterator<K, V> {
        DescendingIterator(Node<K, V> start, Node<K, V> end) {
            super(start, end);
        }

        @Override
        Node<K, V> shiftLeft(Node<K, V> node) {
            return node.next;
        }

        @Override
        Node<K, V> shiftRight(Node<K, V> node) {
            return node.prev;
        }
    }

    public class HeadIterator
    extends RemovalListener<K, V>
    implements Iterator<Map.Entry<K, V>> {
        private Node<K, V> current;
        /**
         * True until the first next call, and again when the node being visited was the head and
         * gets removed.
         */
        private boolean beforeStart = true;

        HeadIterator() {
        }

        @Override
        void onNodeRemoved(Node<K, V> node) {
            Node<K, V> current = this.current;
            // Steps back to the previous node so next returns the removed node's successor.
            // Example: with A,B,C and current B, removing B sets current to A, and next returns C.
            if (node == current) {
                this.current = current.prev;
                this.beforeStart = this.current == null;
            }
        }

        @Override
        public Map.Entry<K, V> next() {
            if (this.beforeStart) {
                this.beforeStart = false;
                this.current = IterableMap.this.head;
            } else {
                Node<K, V> node = this.current;
                // Past the last node it returns null instead of throwing.
                this.current = node != null ? node.next : null;
            }
            return this.current;
        }

        @Override
        public boolean hasNext() {
            boolean hasNext = true;
            if (this.beforeStart) {
                if (IterableMap.this.head == null) {
                    hasNext = false;
                }
                return hasNext;
            }
            if (this.current == null || this.current.next == null) {
                hasNext = false;
            }
            return hasNext;
        }
    }

    private static abstract class LinkedIterator<K, V>
    extends RemovalListener<K, V>
    implements Iterator<Map.Entry<K, V>> {
        /**
         * Last node this iterator will return; null once iteration is over.
         */
        Node<K, V> end;
        Node<K, V> nextNode;

        LinkedIterator(Node<K, V> start, Node<K, V> end) {
            this.end = end;
            this.nextNode = start;
        }

        private Node<K, V> computeNext() {
            Node<K, V> node = this.nextNode;
            // Stops after returning end, and returns null when end has been cleared.
            if (node != this.end && this.end != null) {
                return this.shiftRight(node);
            }
            return null;
        }

        @Override
        public void onNodeRemoved(Node<K, V> node) {
            // Removing the only node still ahead ends the iteration. Otherwise a removed end moves
            // one step back, and a removed next node is skipped. Example: ascending over A,B,C
            // with next at B; removing C moves end to B.
            if (this.end == node && node == this.nextNode) {
                this.end = null;
                this.nextNode = null;
            }
            Node<K, V> last = this.end;
            if (last == node) {
                this.end = this.shiftLeft(last);
            }
            if (this.nextNode == node) {
                this.nextNode = this.computeNext();
            }
        }

        @Override
        public Map.Entry<K, V> next() {
            // Returns null once exhausted instead of throwing.
            Node<K, V> node = this.nextNode;
            this.nextNode = this.computeNext();
            return node;
        }

        @Override
        public boolean hasNext() {
            return this.nextNode != null;
        }

        abstract Node<K, V> shiftLeft(Node<K, V> node);

        abstract Node<K, V> shiftRight(Node<K, V> node);
    }

    /**
     * List node that also serves as the map entry; key and value must be non-null for equals and
     * hashCode.
     */
    static class Node<K, V>
    implements Map.Entry<K, V> {
        Node<K, V> next;
        Node<K, V> prev;
        final K key;
        final V value;

        Node(K k, V v) {
            this.key = k;
            this.value = v;
        }

        @Override
        public boolean equals(Object object) {
            if (object == this) {
                return true;
            }
            if (!(object instanceof Node)) {
                return false;
            }
            Node other = (Node)object;
            return !this.key.equals(other.key) || !this.value.equals(other.value) ? false : true;
        }

        @Override
        public K getKey() {
            return this.key;
        }

        @Override
        public V getValue() {
            return this.value;
        }

        @Override
        public int hashCode() {
            // Combines key and value hashes with XOR, the usual Map.Entry rule.
            return this.key.hashCode() ^ this.value.hashCode();
        }

        @Override
        public V setValue(V v) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return this.key + "=" + this.value;
        }
    }

    /**
     * An abstract class rather than an interface, so onNodeRemoved can stay package-private.
     */
    public static abstract class RemovalListener<K, V> {
        abstract void onNodeRemoved(Node<K, V> node);
    }
}
