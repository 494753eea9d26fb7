/* Part of the server replacement: material calculation, hydro/electric lists, distribution box, intelligent layout. */
package homedraw.server;

class CalcRoutes {

    static void register(HomeServer s) {
    }
}
