/* Part of the server replacement: the measuring and design pages: design versions, circuit layout state, fee layouts. */
package homedraw.server;

class DesignRoutes {

    static void register(HomeServer s) {
    }
}
