/* Part of the server replacement: what it keeps. Tables of JSON records by id, the accounts with
   their tokens and SMS codes, and the catalogue data read from seed.json. */
package homedraw.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
    final JsonObject seed;
    private final Map<String, Map<String, JsonObject>> tables = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();     // token -> phone
    final Map<String, String> smsCodes = new HashMap<>();   // phone -> last code issued
    private final SecureRandom random = new SecureRandom();
    private long lastId;

    Store(File seedFile) throws IOException {
        JsonObject data = new JsonObject();
        if (seedFile.isFile()) {
            data = new JsonParser().parse(HomeServer.readFile(seedFile)).getAsJsonObject();
        }
        seed = data;
    }

    /** Records of one kind, by id, in the order they were added (tests may add records). */
    public Map<String, JsonObject> table(String name) {
        Map<String, JsonObject> table = tables.get(name);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(name, table);
        }
        return table;
    }

    public List<JsonObject> list(String name) {
        return new ArrayList<>(table(name).values());
    }

    /** The system messages of one user (appointments, visits ...), oldest first; tests may add to it. */
    public JsonArray messages(String phone) {
        JsonObject box = table("messages").get(phone);
        if (box == null) {
            box = new JsonObject();
            box.add("list", new JsonArray());
            table("messages").put(phone, box);
        }
        return box.getAsJsonArray("list");
    }

    String newId() {
        lastId = Math.max(System.currentTimeMillis(), lastId + 1);
        return Long.toString(lastId, 36);
    }

    public JsonObject user(String phone) {
        return phone == null ? null : table("users").get(phone);
    }

    JsonObject userByToken(String token) {
        return token == null ? null : user(tokens.get(token));
    }

    String issueToken(String phone) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        return token;
    }

    String issueSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[server] SMS code for " + phone + ": " + code);
        return code;
    }

    /** Test hook and log: the code last sent to this phone. */
    public String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    boolean checkSmsCode(String phone, String code) {
        String issued = smsCodes.get(phone);
        if (issued != null && issued.equals(code)) {
            smsCodes.remove(phone);
            return true;
        }
        return false;
    }

    JsonArray seedArray(String key) {
        JsonElement e = seed.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    public JsonObject seedObject(String key) {
        JsonElement e = seed.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }
}
