// Stand-in for the managed runtime: with no managed runtime here, native methods are not bound.
package mono.android;

public class Runtime {
    public static void register(String managedType, Class<?> javaType, String methods) {
    }
}
