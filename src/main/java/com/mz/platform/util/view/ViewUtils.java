/*
 * Binds views to an object by reflection. inject walks the handler's class chain up to the first
 * java. or android. class, then goes from the topmost class down. For each class it assigns
 * @ViewInject fields and wires @OnClick and @OnItemClick methods to listeners on views found under
 * root. Each listener calls its annotated method through invoke, which rethrows the method's own
 * unchecked exceptions unwrapped.
 */
package com.mz.platform.util.view;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 注解注入：@ViewInject 字段、@OnClick / @OnItemClick 方法。
 * 从父类到子类依次处理（私有成员也处理）；找不到 id 的字段保持原值。
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** 在整个窗口中查找（标题栏的 id 不在内容区内） */
    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void injectChildAndSelf(Activity activity) {
        inject(activity);
    }

    public static void injectChild(Object handler, View root) {
        inject(handler, root);
    }

    public static void inject(Object handler, View root) {
        if (handler == null || root == null) {
            return;
        }
        List<Class<?>> classes = new ArrayList<Class<?>>();
        // Inserting at index 0 puts the topmost app class first, so for a view id bound in both
        // parent and subclass the subclass's listener is set last and wins.
        for (Class<?> c = handler.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            classes.add(0, c);
        }
        for (Class<?> c : classes) {
            injectFields(handler, root, c);
            injectMethods(handler, root, c);
        }
    }

    private static boolean isFrameworkClass(Class<?> c) {
        String name = c.getName();
        // A name check: the walk stops at the first class with these prefixes, so Activity, Object
        // and other platform classes are never scanned.
        return name.startsWith("java.") || name.startsWith("android.");
    }

    private static void injectFields(Object handler, View root, Class<?> c) {
        for (Field field : c.getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            if (inject == null) {
                continue;
            }
            View view = root.findViewById(inject.value());
            if (view == null) {
                continue;
            }
            try {
                // setAccessible lets private fields be written; the view is stored without a type
                // check, so a field of an incompatible type makes field.set throw
                // IllegalArgumentException.
                field.setAccessible(true);
                field.set(handler, view);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(field.toString(), e);
            }
        }
    }

    private static void injectMethods(final Object handler, View root, Class<?> c) {
        for (final Method method : c.getDeclaredMethods()) {
            OnClick click = method.getAnnotation(OnClick.class);
            if (click != null) {
                method.setAccessible(true);
                for (int id : click.value()) {
                    View view = root.findViewById(id);
                    if (view != null) {
                        // One method may serve several ids; it receives the clicked view, which
                        // tells them apart.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                invoke(method, handler, v);
                            }
                        });
                    }
                }
            }
            OnItemClick itemClick = method.getAnnotation(OnItemClick.class);
            if (itemClick != null) {
                method.setAccessible(true);
                for (int id : itemClick.value()) {
                    View view = root.findViewById(id);
                    if (view != null) {
                        setOnItemClickListener(view, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View v, int position, long rowId) {
                                // position and rowId are boxed to Integer and Long, which
                                // Method.invoke unboxes to match an (AdapterView, View, int, long)
                                // signature.
                                invoke(method, handler, parent, v, position, rowId);
                            }
                        });
                    }
                }
            }
        }
    }

    /** AdapterView 或带 setOnItemClickListener 的列表控件（如 StickyListHeadersListView） */
    private static void setOnItemClickListener(View view, AdapterView.OnItemClickListener listener) {
        // Other views are tried through a public
        // setOnItemClickListener(AdapterView.OnItemClickListener) found by getMethod.
        if (view instanceof AdapterView) {
            ((AdapterView<?>) view).setOnItemClickListener(listener);
            return;
        }
        try {
            view.getClass().getMethod("setOnItemClickListener", AdapterView.OnItemClickListener.class)
                    .invoke(view, listener);
        } catch (NoSuchMethodException e) {
            // A listed id whose view has no such method fails at inject time instead of losing
            // clicks quietly.
            throw new IllegalArgumentException(view + " has no item clicks", e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    private static void invoke(Method method, Object handler, Object... args) {
        try {
            method.invoke(handler, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(method.toString(), e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // The handler's own runtime exceptions and errors pass out as thrown; only checked
            // causes are wrapped in IllegalStateException.
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(method.toString(), cause);
        }
    }
}
