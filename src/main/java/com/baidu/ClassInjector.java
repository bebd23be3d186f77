package com.baidu;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * Lets the host's class loader find a plugin's classes by appending the plugin loader's dex
 * elements to the host loader's own.
 */
public class ClassInjector {

    /**
     * True when, afterwards, the host loader resolves the probe class.
     */
    public static boolean inject(ClassLoader hostLoader, ClassLoader pluginLoader,
            String probeClassName) {
        try {
            // pathList and dexElements are internal fields of the platform's dex class loaders,
            // read by reflection; a loader without them lands in the catch and gives false.
            Object hostPath = getField(hostLoader, "pathList");
            Object pluginPath = getField(pluginLoader, "pathList");
            Object hostElements = getField(hostPath, "dexElements");
            Object pluginElements = getField(pluginPath, "dexElements");
            int hostCount = Array.getLength(hostElements);
            int pluginCount = Array.getLength(pluginElements);
            // A new array of the element type, host entries first, so a class present in both
            // resolves to the host's copy.
            Object merged = Array.newInstance(hostElements.getClass().getComponentType(),
                    hostCount + pluginCount);
            System.arraycopy(hostElements, 0, merged, 0, hostCount);
            System.arraycopy(pluginElements, 0, merged, hostCount, pluginCount);
            // Only the host's path list is changed; the plugin loader keeps its own elements.
            findField(hostPath.getClass(), "dexElements").set(hostPath, merged);
            // A probe that cannot be found throws into the catch, while the merged elements stay
            // in place.
            hostLoader.loadClass(probeClassName);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static Object getField(Object owner, String name) throws Exception {
        return findField(owner.getClass(), name).get(owner);
    }

    private static Field findField(Class cls, String name) throws NoSuchFieldException {
        // Walks up the superclasses, since getDeclaredField sees only fields declared on the one
        // class.
        for (Class c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        throw new NoSuchFieldException(name);
    }
}
