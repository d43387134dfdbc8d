// Stand-in for the Kotlin runtime's Unit under the name the code uses: `a` is kotlin.Unit itself.
package unnamed;

public final class Unit {
    public static final kotlin.Unit a = kotlin.Unit.INSTANCE;

    private Unit() {
    }
}
