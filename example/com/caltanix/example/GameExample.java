/*
 * Entry point that runs GameHost through JUnitCore, prints each failure's stack trace, and turns
 * the result into the process exit code: 0 on success, 1 otherwise.
 */
package com.caltanix.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Runs the example: mvn -B -q -Pexample test-compile exec:exec */
public class GameExample {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(GameHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Adjust may leave threads running, so exit explicitly.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
