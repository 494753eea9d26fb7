/* Part of the server replacement: cloud rendering. */
package homedraw.server;

class RenderRoutes {

    static void register(HomeServer s) {
    }
}
