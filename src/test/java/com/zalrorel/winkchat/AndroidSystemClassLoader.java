package com.zalrorel.winkchat;

/**
 * The tests' system class loader: as on a device, it also sees the Android framework, here the
 * classes of the running Robolectric sandbox. Resources that the app makes with the public
 * constructor (LanguageManager.LanguageResources) load framework drawables through it.
 */
public class AndroidSystemClassLoader extends ClassLoader {
    public AndroidSystemClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        ClassLoader sandbox = Thread.currentThread().getContextClassLoader();
        if ((name.startsWith("android.") || name.startsWith("com.android."))
                && sandbox != null && sandbox.getClass().getName().startsWith("org.robolectric.")) {
            return sandbox.loadClass(name);
        }
        return super.loadClass(name, resolve);
    }
}
