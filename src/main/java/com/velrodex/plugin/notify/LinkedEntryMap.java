package com.velrodex.plugin.notify;

import android.support.annotation.NonNull;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.WeakHashMap;

// A map kept in insertion order, as a linked list of nodes. Its iterators may be used while entries are
// removed from the map: a removed entry is skipped, entries added after an iterator was made are not seen by it.
public class LinkedEntryMap<K, V> {
    private Node<K, V> head;
    private Node<K, V> tail;
    private int size = 0;
    // Iterators still in use, told of each removal.
    private WeakHashMap<NodeIterator<K, V>, Boolean> iterators = new WeakHashMap();

    protected Node<K, V> findEntry(K key) {
        Node<K, V> node = this.head;
        while (node != null && !node.key.equals(key)) {
            node = node.next;
        }
        return node;
    }

    // Appends a node for the key, which must not be in the map yet.
    protected Node<K, V> createNode(@NonNull K key, @NonNull V value) {
        Node<K, V> node = new Node(key, value);
        this.size += 1;
        if (this.tail == null) {
            this.head = node;
        } else {
            this.tail.next = node;
            node.previous = this.tail;
        }
        this.tail = node;
        return node;
    }

    // Returns the value already held for the key, or null after adding the given one.
    public V putIfAbsent(@NonNull K key, @NonNull V value) {
        Node<K, V> node = this.findEntry(key);
        if (node != null) {
            return node.value;
        }
        this.createNode(key, value);
        return null;
    }

    public V remove(@NonNull K key) {
        Node<K, V> node = this.findEntry(key);
        if (node == null) {
            return null;
        }
        this.size -= 1;
        for (NodeIterator<K, V> iterator : this.iterators.keySet()) {
            iterator.removing(node);
        }
        if (node.previous != null) {
            node.previous.next = node.next;
        } else {
            this.head = node.next;
        }
        if (node.next != null) {
            node.next.previous = node.previous;
        } else {
            this.tail = node.previous;
        }
        node.next = null;
        node.previous = null;
        return node.value;
    }

    public int size() {
        return this.size;
    }

    public Map.Entry<K, V> first() {
        return this.head != null ? this.head.entry : null;
    }

    public Map.Entry<K, V> last() {
        return this.tail != null ? this.tail.entry : null;
    }

    // Oldest entry first.
    public Iterator<Map.Entry<K, V>> ascendingIterator() {
        NodeIterator<K, V> iterator = new NodeIterator(this.head, this.tail, true);
        this.iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    // Newest entry first.
    public Iterator<Map.Entry<K, V>> descendingIterator() {
        NodeIterator<K, V> iterator = new NodeIterator(this.tail, this.head, false);
        this.iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    public static class Node<K, V> {
        final K key;
        final V value;
        final Map.Entry<K, V> entry;
        Node<K, V> next;
        Node<K, V> previous;

        Node(K key, V value) {
            this.key = key;
            this.value = value;
            this.entry = new AbstractMap.SimpleImmutableEntry(key, value);
        }
    }

    private static class NodeIterator<K, V> implements Iterator<Map.Entry<K, V>> {
        private Node<K, V> nextNode;
        private Node<K, V> end;
        private final boolean ascending;

        NodeIterator(Node<K, V> start, Node<K, V> end, boolean ascending) {
            this.nextNode = start;
            this.end = end;
            this.ascending = ascending;
        }

        private Node<K, V> forward(Node<K, V> node) {
            return this.ascending ? node.next : node.previous;
        }

        private Node<K, V> backward(Node<K, V> node) {
            return this.ascending ? node.previous : node.next;
        }

        // Called before the node is unlinked, so its links still lead to its neighbours.
        void removing(Node<K, V> node) {
            if (this.end == node && this.nextNode == node) {
                this.nextNode = null;
                this.end = null;
                return;
            }
            if (this.end == node) {
                this.end = this.backward(this.end);
            }
            if (this.nextNode == node) {
                this.nextNode = this.following(this.nextNode);
            }
        }

        private Node<K, V> following(Node<K, V> node) {
            return (node == this.end || this.end == null) ? null : this.forward(node);
        }

        @Override
        public boolean hasNext() {
            return this.nextNode != null;
        }

        @Override
        public Map.Entry<K, V> next() {
            if (this.nextNode == null) {
                throw new NoSuchElementException();
            }
            Node<K, V> node = this.nextNode;
            this.nextNode = this.following(node);
            return node.entry;
        }
    }
}
