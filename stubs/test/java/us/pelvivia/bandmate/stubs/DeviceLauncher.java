/*
 * Stand-in for a phone (stubs/): starts DeviceSession, which runs BandMate under Robolectric
 * against the stub web services and reads touches from standard input; stubs/run starts this.
 */
package us.pelvivia.bandmate.stubs;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class DeviceLauncher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(DeviceSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
