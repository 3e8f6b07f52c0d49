/*
 * Resolves a hidden platform service by reflection when the class loads, then looks up its
 * flashlight switch method on it. Each step of the lookup chain returns null on any failure, and
 * the next step stops at the first null, so no exception leaves the static initializer. Later
 * calls go through invoke, which logs failures and returns null.
 */
package app.camera;

import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reaches the flashlight switch of old devices through the hidden hardware service. On devices
 * without that service both fields stay null and callers skip the call.
 */
public final class ReflectionUtils {
    private static final String TAG = "ReflectionUtils";

    /** The hardware service, or null when the device has none. */
    public static final Object targetObject;
    /** Its setFlashlightEnabled(boolean) method, or null. */
    public static final Method targetMethod;

    static {
        // The service must be resolved first, because the method is looked up on the service
        // object's runtime class.
        targetObject = hardwareService();
        targetMethod = targetObject == null ? null
                : findMethod(targetObject.getClass(), "setFlashlightEnabled", boolean.class);
    }

    private ReflectionUtils() {
    }

    private static Object hardwareService() {
        Class<?> serviceManager = findClass("android.os.ServiceManager");
        if (serviceManager == null) {
            return null;
        }
        Method getService = findMethod(serviceManager, "getService", String.class);
        if (getService == null) {
            return null;
        }
        // The target is null because getService is called as a static method. The binder it
        // returns is then turned into the service object by asInterface.
        Object binder = invoke(getService, null, "hardware");
        if (binder == null) {
            return null;
        }
        Class<?> stub = findClass("android.os.IHardwareService$Stub");
        if (stub == null) {
            return null;
        }
        Method asInterface = findMethod(stub, "asInterface", IBinder.class);
        if (asInterface == null) {
            return null;
        }
        return invoke(asInterface, null, binder);
    }

    private static Class<?> findClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error while finding class " + name, e);
            return null;
        }
    }

    private static Method findMethod(Class<?> owner, String name, Class<?>... argumentTypes) {
        try {
            return owner.getMethod(name, argumentTypes);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error while finding method " + name, e);
            return null;
        }
    }

    /** Calls method on target, returning null when the call fails. */
    public static Object invoke(Method method, Object target, Object... arguments) {
        // A null method, such as targetMethod when no service was found, returns null without
        // making any call.
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(target, arguments);
        } catch (IllegalAccessException e) {
            Log.w(TAG, "Unexpected error while invoking " + method, e);
            return null;
        } catch (InvocationTargetException e) {
            // The cause is logged, which is the exception thrown inside the called method, rather
            // than the reflection wrapper around it.
            Log.w(TAG, "Unexpected error while invoking " + method, e.getCause());
            return null;
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error while invoking " + method, e);
            return null;
        }
    }
}
