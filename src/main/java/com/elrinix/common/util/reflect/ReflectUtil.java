package com.elrinix.common.util.reflect;

import java.lang.reflect.Field;

/**
 * 反射工具
 *
 */
public final class ReflectUtil {

    /**
     * The value of a static field, declared on the class or inherited (public); null when it
     * cannot be read.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getStaticField(Class<?> clazz, String name) {
        try {
            Field field;
            try {
                field = clazz.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                field = clazz.getField(name);
            }
            field.setAccessible(true);
            return (T) field.get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
