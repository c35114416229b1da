/*
 * Creates a tab fragment by reflection through its public no-argument constructor. It then calls
 * one public one-argument method per map entry, chosen by name and by whether it can take the
 * value. Every reflection error propagates to the caller.
 */
package com.mz.platform.base;

import android.support.v4.app.Fragment;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * 标签页的 Fragment：按类创建，再按 {setter 名 -> 值} 调用它的 public setter。
 * setter 的参数可以是值的类型、其父类型，或对应的基本类型（Long 与 long）。
 */
final class FragmentArgs {

    private FragmentArgs() {
    }

    static Fragment create(Class<?> cls, Map<?, ?> setters) throws Exception {
        Fragment fragment = (Fragment) cls.newInstance();
        apply(fragment, setters);
        return fragment;
    }

    static void apply(Object target, Map<?, ?> setters) throws Exception {
        if (setters == null) {
            return;
        }
        for (Map.Entry<?, ?> entry : setters.entrySet()) {
            Object value = entry.getValue();
            // Keys go through String.valueOf, so a key that is not a String is matched by its
            // toString.
            findSetter(target.getClass(), String.valueOf(entry.getKey()), value).invoke(target, value);
        }
    }

    private static Method findSetter(Class<?> cls, String name, Object value) throws NoSuchMethodException {
        // getMethods lists public methods, inherited ones included, in no fixed order. If two
        // overloads both accept the value, either one may be chosen.
        for (Method method : cls.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (method.getName().equals(name) && params.length == 1 && accepts(params[0], value)) {
                return method;
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name + "(" + (value == null ? "null" : value.getClass().getName()) + ")");
    }

    private static boolean accepts(Class<?> param, Object value) {
        if (value == null) {
            // A null value matches only reference parameters.
            return !param.isPrimitive();
        }
        if (param.isInstance(value)) {
            return true;
        }
        // Primitive parameters need the exact wrapper type: a Long fits setX(long), but an Integer
        // does not, since no widening is applied.
        return param.isPrimitive() && wrapper(param) == value.getClass();
    }

    private static Class<?> wrapper(Class<?> primitive) {
        if (primitive == int.class) return Integer.class;
        if (primitive == long.class) return Long.class;
        if (primitive == boolean.class) return Boolean.class;
        if (primitive == double.class) return Double.class;
        if (primitive == float.class) return Float.class;
        if (primitive == short.class) return Short.class;
        if (primitive == byte.class) return Byte.class;
        return Character.class;
    }
}
