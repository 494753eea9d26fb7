/* Part of the server replacement: settings, feedback, personal info, version, VIP purchase. */
package homedraw.server;

class ProfileRoutes {

    static void register(HomeServer s) {
    }
}
