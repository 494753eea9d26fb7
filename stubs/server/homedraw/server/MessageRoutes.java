/* Part of the server replacement: system messages. */
package homedraw.server;

class MessageRoutes {

    static void register(HomeServer s) {
    }
}
