// Stand-in for the phone: starts the backend stand-in and the app's session under Robolectric.
package phone;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import server.CommunityServer;

/**
 * Stand-in for the phone: the host's part of running the app here, and no more. Starts the
 * backend stand-in on 127.0.0.1 (port from the first argument, default 8092), points the app at
 * it through the system property community.server before the Application is created, and runs
 * the app under Robolectric from its launcher ({@link PhoneSession}), reading the user's commands
 * from standard input. Started by stubs/phone/run.sh.
 */
public final class Phone {

    private Phone() {
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8092;
        CommunityServer server = CommunityServer.start(port);
        System.setProperty("community.server", server.url());
        System.out.println("[phone] backend stand-in at " + server.url());
        Result result = new JUnitCore().run(PhoneSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("[phone] the app stopped:");
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
