/*
 * Marks a method, kept for runtime reflection, that ViewUtils binds as item-click handler of each
 * list view whose id is listed.
 */
package com.mz.platform.util.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 列表项点击：方法签名为 (AdapterView&lt;?&gt;, View, int, long)
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemClick {
    int[] value();
}
