/* Part of the server replacement: the house-type library and community marketing. */
package homedraw.server;

class CommunityRoutes {

    static void register(HomeServer s) {
    }
}
