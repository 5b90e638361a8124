/*
 * Lookups search only the given class, not its superclasses. A missing member surfaces as the
 * checked exception, and setAccessible lets private members be invoked or read.
 */
package com.dorvolin.template.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射取类自己声明的（含私有）方法和字段，已设为可访问
 */
public class ReflectUtils {

    public static Method getDeclaredMethod(Class<?> cls, String name, Class<?>... paramTypes) throws NoSuchMethodException {
        Method method = cls.getDeclaredMethod(name, paramTypes);
        method.setAccessible(true);
        return method;
    }

    public static Field getDeclaredField(Class<?> cls, String name) throws NoSuchFieldException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
