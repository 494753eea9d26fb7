/* Part of the server replacement: sharing, videos and web pages. */
package homedraw.server;

class ShareRoutes {

    static void register(HomeServer s) {
    }
}
