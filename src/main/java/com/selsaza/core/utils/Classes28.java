/*
 * Reads, writes and invokes declared fields and methods by name on an object's runtime class. It
 * calls Class.forName, getDeclaredMethod and getDeclaredField through Method handles for those
 * Class methods, resolved once in the static initializer. The private lookups resolve the class
 * and the member and make the member accessible. A lookup that fails is printed and becomes a null
 * member, so the public helpers return null or do nothing rather than throw.
 */
package com.selsaza.core.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 通过反射得到的 Class 方法（forName、getDeclaredMethod、getDeclaredField）来查找字段和方法
 */
class Classes28 {

    /**
     * Handles for Class.forName(String), Class.getDeclaredMethod(String, Class[]) and
     * Class.getDeclaredField(String); if any of them is left null by the static block,
     * canReflection reports false and every lookup yields null.
     */
    private static Method sForNameMethod;
    private static Method sGetDeclaredMethod;
    private static Method sGetDeclaredFieldMethod;

    static {
        try {
            sForNameMethod = Class.class.getDeclaredMethod("forName", String.class);
            sGetDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            sGetDeclaredFieldMethod = Class.class.getDeclaredMethod("getDeclaredField", String.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only fields declared on the exact runtime class are found, not inherited ones, because the
     * lookup uses getDeclaredField. A null result means either that no field was found or that the
     * field holds null.
     */
    public static Object getFiledObj(Object object, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        final Field field = getFiled(object.getClass().getName(), fieldName);
        return field != null ? field.get(object) : null;
    }

    public static void setFiled(Object object, String fieldName, Object fieldObj) throws NoSuchFieldException, IllegalAccessException {
        final Field field = getFiled(object.getClass().getName(), fieldName);
        if (field != null) {
            field.set(object, fieldObj);
        }
    }

    /**
     * Parameter types come from each argument's runtime class, with Integer, Boolean, Character,
     * Byte, Float and Long mapped to their primitives. So invokeMethod(obj, "f", 3, "a") looks up
     * f(int, String), while a Double or Short argument keeps its wrapper type and only matches a
     * parameter declared that way.
     */
    public static Object invokeMethod(Object obj, String methodName, Object... params) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        /**
         * 参数类型获取，按着我们传进来的进项判断的
         */
        Class[] paramTypeArr = null;
        // With no arguments the type array stays null, which getDeclaredMethod treats as a
        // no-argument signature.
        if (params != null && params.length != 0)
            paramTypeArr = new Class[params.length];
        if (paramTypeArr != null)
            for (int i = 0; i < params.length; i++) {
                Object item = params[i];
                if (item instanceof Integer) {
                    paramTypeArr[i] = int.class;
                } else if (item instanceof Boolean) {
                    paramTypeArr[i] = boolean.class;
                } else if (item instanceof Character) {
                    paramTypeArr[i] = char.class;
                } else if (item instanceof Byte) {
                    paramTypeArr[i] = byte.class;
                } else if (item instanceof Float) {
                    paramTypeArr[i] = float.class;
                } else if (item instanceof Long) {
                    paramTypeArr[i] = long.class;
                } else {
                    paramTypeArr[i] = item.getClass();
                }
            }
        Method method = getMethod(obj.getClass().getName(), methodName, paramTypeArr);
        // A method that cannot be found and a method that returns null or void both yield null
        // here.
        return method != null ? method.invoke(obj, params) : null;
    }

    private static Field getFiled(String clzName, String fieldName) {
        Field field = null;
        if (canReflection()) {
            try {
                final Class<?> clz = (Class<?>) sForNameMethod.invoke(null, clzName);
                field = (Field) sGetDeclaredFieldMethod.invoke(clz, fieldName);
                // Making the member accessible lets private fields and methods be used afterwards.
                field.setAccessible(true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return field;
    }

    private static Method getMethod(String clzName, String methodName, Class[] paramTypes) {
        Method method = null;
        if (canReflection()) {
            try {
                final Class<?> clz = (Class<?>) sForNameMethod.invoke(null, clzName);
                method = (Method) sGetDeclaredMethod.invoke(clz, methodName, paramTypes);
                method.setAccessible(true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return method;
    }

    private static boolean canReflection() {
        return !(sForNameMethod == null || sGetDeclaredMethod == null || sGetDeclaredFieldMethod == null);
    }
}
