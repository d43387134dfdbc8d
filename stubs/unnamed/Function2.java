// Stand-in for the Kotlin runtime's two-argument function type under the name the code uses.
package unnamed;

public interface Function2 extends kotlin.jvm.functions.Function2<Object, Object, Object> {
}
