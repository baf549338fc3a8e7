/*
 * Allows every permission except exit, which throws SecurityException carrying the exit status.
 */
package host;

import java.security.Permission;

/**
 * Keeps System.exit from ending the test JVM: ZActivity.onDestroy ends the process. It lives
 * outside the instrumented packages, since an instrumented SecurityManager recurses into itself.
 */
public class NoExit extends SecurityManager {
	@Override
	public void checkPermission(Permission permission) {
	}

	@Override
	public void checkExit(int status) {
		throw new SecurityException("exit " + status);
	}
}
