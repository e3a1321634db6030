// Stand-in for the hosts beside the backend (door permissions, face, intercom): where they are registered.
package server;

/**
 * Stand-in part: the one place where the hosts beside the community backend are registered on
 * the stand-in's port: the door SDK's permission host (core2.Config.SWITCH_API_HOST), the face
 * SDK's host (facesdk.helper.Config.DEFAULT_HOST) and the intercom server. Each lives in its own
 * handler class in this package and is added here with one line, either as routes
 * ({@code server.get(path, handler)}, with the same Req/Reply and Store as the member API) or as a
 * raw JDK context ({@code server.context(pathPrefix, httpHandler)}).
 */
final class Extras {

    private Extras() {
    }

    static void register(CommunityServer server) {
        // one line per extra host; a host that reads its own part of the seed finds the file at
        // server.store().seedFile
        FaceHost.register(server);
        IntercomHost.register(server);
        server.context("/switch-api/property/third/", DoorPermissionHost.fromSeed(server.store().seedFile));
    }
}
