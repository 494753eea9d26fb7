/* Part of the server replacement: system messages. */
package homedraw.server;

import com.google.gson.JsonArray;

class MessageRoutes {

    static void register(HomeServer s) {
        // the signed-in user's system messages, newest first, one page of `limit`
        s.route("/user/message/query", r -> {
            JsonArray all = s.store.messages(r.user().get("phone").getAsString());
            int page = Math.max(1, r.num("page", 1));
            int limit = Math.max(1, r.num("limit", 20));
            JsonArray result = new JsonArray();
            for (int i = all.size() - 1 - (page - 1) * limit; i >= 0 && result.size() < limit; i--) {
                result.add(all.get(i).deepCopy());
            }
            return result;
        });
    }
}
