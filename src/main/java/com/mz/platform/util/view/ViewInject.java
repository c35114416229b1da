/*
 * Marks a field, kept for runtime reflection, into which ViewUtils stores the view found under the
 * given id.
 */
package com.mz.platform.util.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段注入：ViewUtils 按 id 找到 View 并赋给该字段
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int value();
}
