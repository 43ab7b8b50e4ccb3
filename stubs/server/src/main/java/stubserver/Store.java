package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** The server's data for one run, in memory; uploaded files go to a folder of their own. */
public class Store {
    /** Users by UserId, in the app's User JSON shape (Password holds the MD5 the app sends). */
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** Seconds this server's clock runs ahead of the machine's (0 unless a test sets it). */
    public volatile long clockSkew;
    private final AtomicLong ids = new AtomicLong(1000);
    public final Path files;

    Store() {
        try {
            files = Files.createTempDirectory("stub-server-files");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** This server's clock, in seconds. */
    public long now() {
        return System.currentTimeMillis() / 1000 + clockSkew;
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    /** A new account in the app's User JSON shape; the password is the MD5 hex the app sends. */
    public JsonObject addUser(String userName, String passwordMd5, String mobile) {
        JsonObject u = new JsonObject();
        u.addProperty("UserId", String.valueOf(nextId()));
        u.addProperty("UserName", userName);
        u.addProperty("Password", passwordMd5);
        u.addProperty("Nickname", userName);
        u.addProperty("MobileNumber", mobile);
        users.put(u.get("UserId").getAsString(), u);
        return u;
    }

    public JsonObject userByName(String name) {
        for (JsonObject u : users.values()) {
            if (name.equals(str(u, "UserName")) || name.equals(str(u, "MobileNumber"))) {
                return u;
            }
        }
        return null;
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Reference data shipped with the server: src/main/resources/data/NAME.json. */
    public static JsonElement data(String name) {
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/data/" + name + ".json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
