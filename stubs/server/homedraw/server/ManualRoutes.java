/* Part of the server replacement: decoration guidance manuals and design cases. */
package homedraw.server;

class ManualRoutes {

    static void register(HomeServer s) {
    }
}
