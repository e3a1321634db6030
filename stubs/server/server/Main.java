// Stand-in for the app's backend: runs it alone on a given port.
package server;

import java.io.File;

/**
 * Stand-in part: runs the community backend stand-in alone, on 127.0.0.1 at the given port
 * (default 8092), until the process is stopped. Arguments: [port] [seed file].
 * The app reaches it with -Dcommunity.server=http://127.0.0.1:PORT/
 */
public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8092;
        File seed = args.length > 1 ? new File(args[1]) : CommunityServer.locateSeed();
        CommunityServer server = CommunityServer.start(port, seed);
        System.out.println("[community-server] " + server.url() + " (seed " + seed.getPath() + ")");
        System.out.println("[community-server] seeded member: see the comment at the top of the seed file");
        Thread.currentThread().join();
    }
}
