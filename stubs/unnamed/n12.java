// Stand-in for the Kotlin runtime's function-reference base under the name the code uses; hands on
// to kotlin.jvm.internal.FunctionReferenceImpl. `i` is the bound receiver.
package unnamed;

public class n12 extends kotlin.jvm.internal.FunctionReferenceImpl {
    public final Object i;

    public n12(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
        this.i = receiver;
    }
}
