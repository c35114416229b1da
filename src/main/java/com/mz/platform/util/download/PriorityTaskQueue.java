/*
 * An unbounded blocking queue kept as a singly linked list behind a sentinel head, sorted by the
 * ordinal of each item's getPriority. Every method that reads or changes the list synchronizes on
 * the queue itself, and offer calls notifyAll so that threads waiting in take or the timed poll
 * wake up. put and the timed offer never block.
 */
package com.mz.platform.util.download;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 按 Priority 排序的无界阻塞队列，同一优先级先进先出。
 */
public class PriorityTaskQueue<E> extends AbstractQueue<E> implements BlockingQueue<E> {
    private final PriorityItem<E> head = new PriorityItem<E>(null);
    /**
     * Number of elements, kept in step by offer, poll and remove.
     */
    private int count;

    @Override
    public synchronized boolean offer(E e) {
        if (e == null) {
            throw new NullPointerException();
        }
        PriorityItem<E> item = new PriorityItem<E>(e);
        PriorityItem<E> prev = head;
        // Walks past every item with a lower or equal ordinal, so lower ordinals come first and
        // equal ones keep their arrival order. Example: in a queue with ordinals 0, 1, 1, 2, a new
        // 1 goes after the second 1 and before the 2.
        while (prev.next != null && prev.next.getPriority().ordinal() <= item.getPriority().ordinal()) {
            prev = prev.next;
        }
        item.next = prev.next;
        prev.next = item;
        count++;
        notifyAll();
        return true;
    }

    @Override
    public synchronized E poll() {
        PriorityItem<E> first = head.next;
        if (first == null) {
            return null;
        }
        head.next = first.next;
        count--;
        return first.getValue();
    }

    @Override
    public synchronized E peek() {
        return head.next == null ? null : head.next.getValue();
    }

    @Override
    public synchronized int size() {
        return count;
    }

    @Override
    public synchronized boolean remove(Object o) {
        for (PriorityItem<E> prev = head; prev.next != null; prev = prev.next) {
            // Values are never null because offer rejects null, so equals can be called on each;
            // only the first match is unlinked.
            if (prev.next.getValue().equals(o)) {
                prev.next = prev.next.next;
                count--;
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized Iterator<E> iterator() {
        // A snapshot copy, so the iterator neither sees nor is affected by later changes to the
        // list.
        List<E> copy = new ArrayList<E>(count);
        for (PriorityItem<E> p = head.next; p != null; p = p.next) {
            copy.add(p.getValue());
        }
        return copy.iterator();
    }

    @Override
    public void put(E e) {
        offer(e);
    }

    @Override
    public boolean offer(E e, long timeout, TimeUnit unit) {
        return offer(e);
    }

    @Override
    public synchronized E take() throws InterruptedException {
        while (head.next == null) {
            // wait releases the monitor so that offer can enter; the loop re-checks the list to
            // cover spurious wakeups.
            wait();
        }
        return poll();
    }

    @Override
    public synchronized E poll(long timeout, TimeUnit unit) throws InterruptedException {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        long left;
        while (head.next == null && (left = deadline - System.nanoTime()) > 0) {
            // Waits on this queue's monitor for at most the remaining time; if the queue is still
            // empty at the deadline, poll returns null.
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return poll();
    }

    @Override
    public int remainingCapacity() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int drainTo(Collection<? super E> c) {
        return drainTo(c, Integer.MAX_VALUE);
    }

    @Override
    public synchronized int drainTo(Collection<? super E> c, int maxElements) {
        int n = 0;
        E e;
        // Each poll re-enters the monitor already held here, so the whole drain runs under one
        // lock.
        while (n < maxElements && (e = poll()) != null) {
            c.add(e);
            n++;
        }
        return n;
    }
}
