package com.baidu.megapp;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The platform's part, in place of the dex class loader that a JVM lacks: the classes of a plugin
 * apk are read from the apk itself (the sample plugin holds JVM classes), behind its parent.
 */
@Implements(BaseDexClassLoader.class)
public class ShadowDexClassLoader {
    private URLClassLoader apk;

    @Implementation
    protected void __constructor__(String dexPath, File optimizedDirectory,
            String librarySearchPath, ClassLoader parent) throws MalformedURLException {
        // The apk is put on a URL class path and read as a jar; the parent is asked first, so only
        // classes it lacks come from the apk.
        apk = new URLClassLoader(new URL[] { new File(dexPath).toURI().toURL() }, parent);
    }

    @Implementation
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        return apk.loadClass(name);
    }
}
