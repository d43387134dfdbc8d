// Stand-in for the Kotlin runtime's Unit under the name the code uses: `a` is its one value.
package unnamed;

public final class yk6 {
    public static final yk6 a = new yk6();

    private yk6() {
    }

    @Override
    public String toString() {
        return kotlin.Unit.INSTANCE.toString();
    }
}
