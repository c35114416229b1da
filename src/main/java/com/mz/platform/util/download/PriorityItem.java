/*
 * Wraps a value with a Priority and links items through next. A PriorityValue passed in becomes
 * the holder itself, while any other non-null value is wrapped with DEFAULT priority.
 */
package com.mz.platform.util.download;

/**
 * 带优先级的对象包装类
 */
class PriorityItem<T> {

    PriorityItem<T> next;

    private PriorityValue<?> holder;
    private boolean map = false;

    PriorityItem(T value) {
        setValue(value);
    }

    @SuppressWarnings("unchecked")
    public Priority getPriority() {
        return holder.priority;
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        // Returns the PriorityValue itself when one was passed in, otherwise the raw wrapped
        // value. Returns null after setValue(null).
        return holder == null ? null : map ? (T) holder : (T) holder.value;
    }

    public void setValue(T value) {
        if (value == null) {
            this.holder = null;
        } else if (value instanceof PriorityValue) {
            this.holder = (PriorityValue<?>) value;
            this.map = true;
        } else {
            this.holder = new PriorityValue<T>(Priority.DEFAULT, value);
        }
    }
}
