/*
 * Static helpers for Java callers: one rethrows a failed Kotlin Result passed in as its boxed
 * object, and one runs a single command in a root shell and returns its output as one string.
 */
package unnamed;

public final class ResultChecker {

    private ResultChecker() {
    }

    /** Rethrows the exception of a failed coroutine result. */
    public static void throwOnFailure(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }

    /** Runs [command] in [shell] and returns its output lines joined by '\n'. */
    public static String exec(RootShell shell, String command) {
        ShellCommand job = new ShellCommand(shell);
        job.add(command);
        return String.join("\n", job.exec().out());
    }
}
