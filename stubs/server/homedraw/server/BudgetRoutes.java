/* Part of the server replacement: needs reports, quotes and construction items. */
package homedraw.server;

class BudgetRoutes {

    static void register(HomeServer s) {
    }
}
