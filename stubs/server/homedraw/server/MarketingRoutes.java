/* Part of the server replacement: the get-customer tools. */
package homedraw.server;

class MarketingRoutes {

    static void register(HomeServer s) {
    }
}
