/* Part of the server replacement: drawings, DXF files and photos. */
package homedraw.server;

class DrawingRoutes {

    static void register(HomeServer s) {
    }
}
