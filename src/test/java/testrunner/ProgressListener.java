/*
 * Prints progress to standard output as the JUnit launcher finishes each test or container.
 */
package testrunner;

import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;

/** Prints each test's result as it ends. */
public class ProgressListener implements TestExecutionListener {

	@Override
	public void executionFinished(TestIdentifier test, TestExecutionResult result) {
		// Containers appear only when they end failed or aborted, so passing classes add no line.
		if (test.isTest() || result.getStatus() != TestExecutionResult.Status.SUCCESSFUL) {
			System.out.println("[test] " + result.getStatus() + " " + test.getUniqueId());
		}
	}
}
