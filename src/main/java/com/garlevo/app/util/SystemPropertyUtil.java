/*
 * Reads an integer system property through reflection on the platform's
 * android.os.SystemProperties.getInt, returning the given default when the class or method cannot
 * be reached.
 */
package com.garlevo.app.util;

import android.content.Context;

import java.lang.reflect.Method;

public class SystemPropertyUtil {


    public static Integer getSystemPropertyInt(Context aContext, String key, int def)
            throws IllegalArgumentException {

        Integer ret;

        try {
            ClassLoader cl = aContext.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = new Class[]{String.class, int.class};
            Method getInt = SystemProperties.getMethod("getInt", paramTypes);
            //Parameters
            Object[] params = new Object[]{new String(key), new Integer(def)};
            // The receiver is ignored because getInt is static. An exception thrown inside getInt
            // comes back wrapped in InvocationTargetException and so gives def.
            ret = (Integer) getInt.invoke(SystemProperties, params);

        } catch (IllegalArgumentException iAE) {
            // Only an IllegalArgumentException caught directly here, such as one from
            // Method.invoke for mismatched arguments, reaches the caller.
            throw iAE;
        } catch (Exception e) {
            ret = def;
        }

        return ret;

    }
}
