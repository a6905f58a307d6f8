package com.valdelin;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Entry of `mvn -q test-compile exec:exec@start`: runs StartRun and exits with its outcome. */
public class StartMain {
	public static void main(String[] args) {
		Result r = JUnitCore.runClasses(StartRun.class);
		for (Failure f : r.getFailures())
			System.out.println(f.getTrace());
		System.out.println(r.wasSuccessful() ? "start: OK" : "start: FAILED");
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
