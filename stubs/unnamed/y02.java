// Stand-in for the Kotlin runtime's one-argument function type under the name the code uses: `j`
// is its invoke.
package unnamed;

@SuppressWarnings("rawtypes")
public interface y02 extends kotlin.jvm.functions.Function1 {
    Object j(Object value);

    @Override
    default Object invoke(Object value) {
        return j(value);
    }
}
