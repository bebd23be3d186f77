package com.baidu;

import java.lang.reflect.Method;

/**
 * Calls a method by name on an object, including protected and private methods declared by the
 * object's class or any of its superclasses.
 */
public class ReflectHelper {

    /**
     * Returns the method's result, or null when no such method exists. An exception thrown by the
     * method itself is rethrown, wrapped.
     */
    public static Object invoke(Object target, String methodName, Class[] paramTypes,
            Object[] args) {
        // The search runs from the object's own class upward; the first declaration found wins, so
        // an override hides the superclass method.
        for (Class cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Method method = cls.getDeclaredMethod(methodName, paramTypes);
                method.setAccessible(true);
                // Arguments that do not fit the parameters throw IllegalArgumentException, which
                // is not caught here.
                return method.invoke(target, args);
            } catch (NoSuchMethodException e) {
                // declared further up
            } catch (java.lang.reflect.InvocationTargetException e) {
                // The method's own exception becomes the cause, not the reflection wrapper.
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        // Also null when the method ran and returned null or was void; callers cannot tell these
        // cases apart.
        return null;
    }

    public static Object invoke(Object target, String methodName, String arg) {
        return invoke(target, methodName, new Class[] { String.class }, new Object[] { arg });
    }
}
