/*
 * Fixed pairing of a value with a Priority, where a null priority becomes DEFAULT.
 */
package com.mz.platform.util.download;

public class PriorityValue<E> {

    public final Priority priority;

    public final E value;

    public PriorityValue(Priority priority, E value) {
        this.priority = priority == null ? Priority.DEFAULT
                : priority;
        this.value = value;
    }
}
