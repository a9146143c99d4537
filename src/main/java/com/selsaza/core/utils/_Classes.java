/*
 * Reads, writes and invokes members of an object by name through reflection, reads a superclass's
 * generic type arguments, and lists class names from the app's dex file. On API 28 (P) and above,
 * invoke, set and get hand the whole call to Classes28 and skip the local lookup. Below that, they
 * look the member up on the object's runtime class, make it accessible and use it. The try
 * variants wrap their partners, log and print any exception and, where a value is expected, return
 * null instead of throwing.
 */
package com.selsaza.core.utils;

import android.content.Context;
import android.os.Build;

import com.selsaza.core.debug.LogUtil;

import dalvik.system.DexFile;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class _Classes {

    /**
     * 反射调用
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     */
    public static Object invoke(Object obj, String methodName, Object... params) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {

        // This branch returns before any parameter type is worked out, so the primitive mapping
        // below only applies to older releases.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Classes28.invokeMethod(obj, methodName, params);
        }

        // classes stays null when there are no arguments; getDeclaredMethod treats a null
        // parameter-type array as empty, so a no-argument method is looked up.
        Class[] classes = null;
        if (params != null && params.length != 0) {
            classes = new Class[params.length];
        }
        if (classes != null) {
            for (int i = 0; i < params.length; i++) {
                Object param = params[i];
                // Boxed Integer, Boolean, Character, Byte, Float, Long, Short and Double map to
                // their primitives, so a method declared with int can be matched. A method taking
                // Integer itself will not match an Integer argument.
                if (param instanceof Integer) {
                    classes[i] = int.class;
                } else if (param instanceof Boolean) {
                    classes[i] = boolean.class;
                } else if (param instanceof Character) {
                    classes[i] = char.class;
                } else if (param instanceof Byte) {
                    classes[i] = byte.class;
                } else if (param instanceof Float) {
                    classes[i] = float.class;
                } else if (param instanceof Long) {
                    classes[i] = long.class;
                } else if (param instanceof Short) {
                    classes[i] = short.class;
                } else if (param instanceof Double) {
                    classes[i] = double.class;
                } else {
                    classes[i] = param.getClass();
                }

            }
        }

        // getDeclaredMethod searches only the runtime class itself, so a method inherited from a
        // superclass is not found and NoSuchMethodException is thrown. Types must match exactly: a
        // String argument will not match a parameter declared as Object or CharSequence.
        Method method = obj.getClass().getDeclaredMethod(methodName, classes);//第一个：方法名；第二个：参数的Class
        method.setAccessible(true);//使私有方法可访问
        return method.invoke(obj, params);

    }

    /**
     * tryInvoke
     * @param params
     */
    public static Object tryInvoke(Object obj, String methodName, Object... params) {
        // Any Exception ends here, including the InvocationTargetException that wraps the called
        // method's own exception, so null can mean failure, a void method or a method that
        // returned null.
        try {
            return invoke(obj, methodName, params);
        } catch (Exception e) {
            if (LogUtil.DEBUG) {
                LogUtil.e(e);
            }
            e.printStackTrace();
        }

        return null;
    }


    /**
     * set Field
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     */
    public static void set(Object obj, String filedName, Object value) throws NoSuchFieldException, IllegalAccessException {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Classes28.setFiled(obj, filedName, value);
            return;
        }

        // As in invoke, only fields declared on the runtime class itself are found; Field.set
        // unboxes value for a primitive field and throws IllegalArgumentException if the type does
        // not fit.
        Field filed = obj.getClass().getDeclaredField(filedName);
        filed.setAccessible(true); //可访问
        filed.set(obj, value);
    }


    /**
     * trySet filed
     * @param filedName filedName
     * @param value field value
     */
    public static void trySet(Object obj, String filedName, Object value) {

        try {
            set(obj, filedName, value);
        } catch (Exception e) {
            if (LogUtil.DEBUG) {
                LogUtil.e(e);
            }
            e.printStackTrace();
        }
    }

    /**
     * get Field
     *
     * @param filedName
     * @return
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     */
    public static Object get(Object obj, String filedName) throws NoSuchFieldException, IllegalAccessException {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Classes28.getFiledObj(obj, filedName);
        }

        // Field.get boxes primitive values, so an int field comes back as an Integer.
        Field filed = obj.getClass().getDeclaredField(filedName);
        filed.setAccessible(true); //可访问
        return filed.get(obj);
    }

    /**
     * 获取field
     *
     * @param filedName filedName
     * @return object
     */
    public static Object tryGet(Object obj, String filedName) throws NoSuchFieldException, IllegalAccessException {

        // A null return covers both a failed lookup and a field whose value is null.
        try {
            return get(obj, filedName);
        } catch (Exception e) {
            if (LogUtil.DEBUG) {
                LogUtil.e(e);
            }
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取父类参数, eg: Class MyP<T> extends BaseP<Void, OtherT>{MyP<User>}
     * @param clazz class
     * @param index parentIndex
     * @return parent entity class
     */
    public static Class<Object> getSuperClassGenricType(final Class clazz, final int index) {

        Type genType = clazz.getGenericSuperclass();

        if (!(genType instanceof ParameterizedType)) {
            return Object.class;
        }

        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();

        if (index >= params.length || index < 0) {
            return Object.class;
        }

        // Example: for class MyP extends BaseP<Void, User>, index 1 gives User.class and index 2
        // gives Object.class. An argument that is itself generic, like List<User>, or a type
        // variable such as T is not a Class and also gives Object.class.
        if (!(params[index] instanceof Class)) {
            return Object.class;
        }

        return (Class) params[index];
    }

    /**
     * 获取应用包名下所有类名
     * @param context context
     * @param packageName dir name
     * @return
     */
    private static List<String> getClassesFromPackage(Context context, String packageName) {

        List<String> classNames = new ArrayList<>();

        try {
            DexFile dex = new DexFile(context.getPackageCodePath());
            for (Enumeration<String> iterator = dex.entries(); iterator.hasMoreElements();) {
                // The package test is a substring match, so a class whose name contains
                // packageName anywhere is kept, not only one that starts with it.
                String className = iterator.nextElement();
                //过滤含$的类名(内部类)
                if (className.contains(packageName) && !className.contains("$")) {
                    classNames.add(className);
                }
            }
            dex.close();
        } catch (IOException e) {
            // On an IOException, the names collected so far, possibly none, are returned.
            e.printStackTrace();
        }

        return classNames;
    }

    /**
     * 获取应用包名下所有类名
     * @param context context
     * @return className list
     */
    private static List<String> getClassesFromPackage(Context context) {
        return getClassesFromPackage(context, context.getPackageName());
    }

}
