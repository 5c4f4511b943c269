// Runs the game's start on this machine in place of a device (see Host) and prints what the
// player would see after the start and after each touch; the billing stand-in answers "unpaid".
// Not a test (its name keeps it out of `mvn test`); run it with
//   mvn -B test -Dtest=GameRunner -Dtouches="x,y;x,y" [-Dseconds=3]
// touches are screen pixels on the 800x480 screen (y down); each step lasts `seconds`.
package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameRunner {
    @Test
    public void run() throws Exception {
        String touches = System.getProperty("touches", "");
        float seconds = Float.parseFloat(System.getProperty("seconds", "3"));
        // the billing server the SDK talks to: unpaid, as it always answers a run
        BillingServer billing = BillingServer.start();
        Host host = new Host(seconds);
        System.out.println("[start] " + host.show());
        for (String touch : touches.split(";")) {
            if (touch.trim().isEmpty()) {
                continue;
            }
            String[] xy = touch.split(",");
            host.tap(Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()), seconds - 0.1f);
            System.out.println("[touch " + touch.trim() + "] " + host.show());
            for (Object intent : host.unanswered) {
                System.out.println("  started " + intent + " (nothing here answers it)");
            }
            host.unanswered.clear();
        }
        billing.stop();
    }
}
