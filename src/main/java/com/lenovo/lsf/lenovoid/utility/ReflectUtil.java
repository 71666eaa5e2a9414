/*
 * Calls a method by name through reflection and returns its result, or null when the class or
 * method is missing or any step throws. hasMethod first matches declared methods by name only.
 * getMethod then needs a public method with exactly the given parameter types. An inherited public
 * method therefore fails the first check, and an overload with other types fails the second.
 */
package com.lenovo.lsf.lenovoid.utility;

import java.lang.reflect.Method;

public final class ReflectUtil {
    public static Object invokeStatic(String className, String methodName,
                                      Class[] paramsClass, Object... params) {
        Object returnValue = null;
        Class classType;
        try {
            classType = Class.forName(className);
            if (hasMethod(classType, methodName)) {
                // For a static method, invoke ignores the receiver passed here.
                returnValue = classType.getMethod(methodName, paramsClass)
                        .invoke(classType, params);
            }
        } catch (Exception e) {
        }
        return returnValue;
    }

    public static Object invokeInstance(Object instance, String methodName,
                                        Class[] paramsClass, Object... params) {
        Object returnValue = null;
        try {
            if (hasMethod(instance.getClass(), methodName)) {
                returnValue = instance.getClass()
                        .getMethod(methodName, paramsClass).invoke(instance,
                                params);
            }
        } catch (Exception e) {
        }
        return returnValue;
    }

    /**
     * Looks only at methods declared on this exact class, of any visibility, and ignores parameter
     * types.
     */
    private static boolean hasMethod(Class classType, String methodName) {
        boolean result = false;
        try {
            Method[] methods = classType.getDeclaredMethods();
            for (Method m : methods) {
                if (methodName.equals(m.getName())) {
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }
}
