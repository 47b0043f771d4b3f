package android.support.v4.drawabIe;

import java.lang.reflect.Method;

public class ReflectUtil {
    /**
     * The method declared by the target's class or one of its superclasses, made accessible; null when
     * there is none.
     */
    public static Method findMethod(Object target, String name, Class... params) {
        for (Class cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Method method = cls.getDeclaredMethod(name, params);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }

    /**
     * The method's result; null when it cannot be found or called.
     */
    public static Object invokeMethod(Object target, String name, Class[] params, Object[] args) {
        try {
            Method method = findMethod(target, name, params);
            return method == null ? null : method.invoke(target, args);
        } catch (Exception e) {
            DebugLog.printException(ApplicationHolder.getTag(), e);
            return null;
        }
    }
}
