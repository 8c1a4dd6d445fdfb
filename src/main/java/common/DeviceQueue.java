package common;

import java.util.ArrayList;

/**
 * Devices waiting for their turn to connect. A HIGH entry goes ahead of every LOW one; entries of
 * the same priority keep their order.
 */
public class DeviceQueue<T> {

    public enum QueueEntry { HIGH, LOW }

    private final ArrayList<T> items = new ArrayList<>();
    private final ArrayList<QueueEntry> priorities = new ArrayList<>();

    public synchronized void add(T item, QueueEntry priority) {
        int index = items.size();
        if (priority == QueueEntry.HIGH) {
            index = priorities.indexOf(QueueEntry.LOW);
            if (index < 0) index = items.size();
        }
        items.add(index, item);
        priorities.add(index, priority);
    }

    public synchronized boolean remove(T item) {
        int index = items.indexOf(item);
        if (index < 0) return false;
        items.remove(index);
        priorities.remove(index);
        return true;
    }

    public synchronized boolean contains(T item) {
        return items.contains(item);
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    public synchronized T peek() {
        return items.isEmpty() ? null : items.get(0);
    }

    public synchronized T poll() {
        if (items.isEmpty()) return null;
        priorities.remove(0);
        return items.remove(0);
    }
}
