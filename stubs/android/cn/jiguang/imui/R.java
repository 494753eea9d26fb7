/* Stand-in for the R class of the Aurora IMUI library (cn.jiguang.imui), which no registry
   serves: the one id this app reads from it, shared with the app's own R. */
package cn.jiguang.imui;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int image = com.jalreza.homedraw.R.id.image;
    }
}
