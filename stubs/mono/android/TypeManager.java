// Stand-in for the managed runtime's type manager: with no managed runtime here, there is no
// managed twin to activate.
package mono.android;

public class TypeManager {
    public static void Activate(String typeName, String signature, Object instance, Object[] parameters) {
    }
}
