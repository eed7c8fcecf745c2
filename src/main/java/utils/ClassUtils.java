package utils;

public class ClassUtils {

    /**
     * Whether the named class is parent or extends it. An unknown name gives false.
     */
    public static boolean isSubclassOf(String className, Class<?> parent) {
        if (className == null || parent == null) {
            return false;
        }
        try {
            return parent.isAssignableFrom(Class.forName(className));
        } catch (Throwable e) {
            return false;
        }
    }
}
