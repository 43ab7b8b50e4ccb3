package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Qiniu cloud storage, played by this server: upload tokens for the app's upload policies, the upload
 * host of the Qiniu SDK's form upload (POST qiniu/up: multipart token, key, file and x: variables; it
 * checks the token, stores the file as store.files/BUCKET/KEY and answers {"key","hash"} as Qiniu does,
 * or relays the policy's callback, made to this server's own route of the callbackUrl's path), the
 * avatar callback, and downloads of stored files (GET qiniu/file/BUCKET/KEY; private buckets need the
 * signed URL that qiniu/private gives). Tokens and URLs are signed with a key made per server run.
 */
class QiniuRoutes {
    static final String ACCESS_KEY = "stub-access-key";
    /** Buckets (the app's Constant.QiniuStrategy scopes) whose files are served only by signed URLs. */
    static final List<String> PRIVATE_BUCKETS = Arrays.asList("learningroom-private", "learningroom-course");
    private static final byte[] SECRET_KEY = new byte[20];
    private static final HttpClient CALLBACKS = HttpClient.newHttpClient();

    static {
        new SecureRandom().nextBytes(SECRET_KEY);
    }

    static void register(StubServer s) {
        // The body is the upload policy's JSON text.
        s.route("POST", "qiniu/uploadtoken", r -> {
            r.user();
            String policy = r.json().isJsonPrimitive() ? r.json().getAsString() : "";
            JsonObject p;
            try {
                p = JsonParser.parseString(policy).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiException(400, "上传策略无效");
            }
            if (Store.str(p, "scope") == null || !p.has("deadline")) {
                throw new ApiException(400, "上传策略无效");
            }
            String encoded = b64(policy.getBytes(StandardCharsets.UTF_8));
            return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
        });
        s.route("POST", "qiniu/up", r -> {
            upload(r);
            return null;
        });
        // Qiniu's callback after an avatar upload (ChangAvatarPresenter's policy): the user's new head image.
        s.route("POST", "qiniu/useravatar", r -> {
            Map<String, String> form = callback(r);
            JsonObject user = r.store.users.get(form.get("userid"));
            if (user == null) {
                throw new ApiException(400, "用户不存在");
            }
            user.addProperty("HeadImage", fileUrl(r.server, "learningroom", form.get("key")));
            return user;
        });
        // The body is the key; the answer is a download URL valid for an hour.
        s.route("POST", "qiniu/private", r -> {
            r.user();
            String key = r.json().isJsonPrimitive() ? r.json().getAsString() : "";
            String bucket = bucketOf(r.store, key);
            if (bucket == null) {
                throw new ApiException(404, "文件不存在");
            }
            return privateUrl(r.server, bucket, key);
        });
        s.route("GET", "qiniu/file/{bucket}/{key}", r -> {
            String bucket = r.path("bucket");
            String key = r.path("key");
            Path file = fileOf(r.store, bucket, key);
            if (file == null || !Files.isRegularFile(file)) {
                return plain(r.exchange, 404, "{\"error\":\"file not found\"}");
            }
            if (PRIVATE_BUCKETS.contains(bucket)) {
                String e = r.query("e");
                boolean signed = e != null && e.matches("\\d+")
                        && (ACCESS_KEY + ":" + sign(bucket + "/" + key + "?e=" + e)).equals(r.query("token"));
                if (!signed || Long.parseLong(e) < r.store.now()) {
                    return plain(r.exchange, 401, "{\"error\":\"download token not specified or invalid\"}");
                }
            }
            return Files.readAllBytes(file);
        });
    }

    /** The bucket holding key among the stored files, or null. */
    static String bucketOf(Store store, String key) {
        String[] buckets = store.files.toFile().list();
        for (String bucket : buckets == null ? new String[0] : buckets) {
            Path file = fileOf(store, bucket, key);
            if (file != null && Files.isRegularFile(file)) {
                return bucket;
            }
        }
        return null;
    }

    /** Where a bucket's file is kept, or null for a key that names no file inside the bucket's folder. */
    static Path fileOf(Store store, String bucket, String key) {
        Path dir = store.files.resolve(bucket).normalize();
        Path file = dir.resolve(key).normalize();
        return dir.startsWith(store.files) && file.startsWith(dir) && !file.equals(dir) ? file : null;
    }

    /** The download URL of a file in a public bucket. */
    static String fileUrl(StubServer s, String bucket, String key) {
        return s.url() + "qiniu/file/" + bucket + "/" + URLEncoder.encode(key, StandardCharsets.UTF_8);
    }

    /** A download URL of a file in a private bucket, valid for an hour. */
    static String privateUrl(StubServer s, String bucket, String key) {
        String e = String.valueOf(s.store.now() + 3600);
        return fileUrl(s, bucket, key) + "?e=" + e + "&token=" + ACCESS_KEY + ":" + sign(bucket + "/" + key + "?e=" + e);
    }

    /** The form upload: answers with an HTTP status and JSON, as Qiniu's upload host does. */
    private static void upload(Req r) throws IOException {
        Map<String, String> fields = new HashMap<>();
        byte[] data = null;
        String fileName = "";
        for (Part part : multipart(r)) {
            if (part.fileName != null) {
                data = part.content;
                fileName = part.fileName;
            } else {
                fields.put(part.name, new String(part.content, StandardCharsets.UTF_8));
            }
        }
        String[] token = fields.getOrDefault("token", "").split(":");
        if (token.length != 3 || !ACCESS_KEY.equals(token[0]) || !sign(token[2]).equals(token[1])) {
            plain(r.exchange, 401, "{\"error\":\"bad token\"}");
            return;
        }
        JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(token[2]),
                StandardCharsets.UTF_8)).getAsJsonObject();
        if (policy.get("deadline").getAsLong() < r.store.now()) {
            plain(r.exchange, 401, "{\"error\":\"expired token\"}");
            return;
        }
        if (data == null) {
            plain(r.exchange, 400, "{\"error\":\"file is empty\"}");
            return;
        }
        String bucket = Store.str(policy, "scope").split(":")[0];
        String hash = etag(data);
        String key = fields.getOrDefault("key", hash);
        Path file = fileOf(r.store, bucket, key);
        if (file == null) {
            plain(r.exchange, 400, "{\"error\":\"invalid key\"}");
            return;
        }
        if (policy.has("insertOnly") && policy.get("insertOnly").getAsInt() != 0 && Files.exists(file)
                && !etag(Files.readAllBytes(file)).equals(hash)) {
            plain(r.exchange, 614, "{\"error\":\"file exists\"}");
            return;
        }
        Files.createDirectories(file.getParent());
        Files.write(file, data);
        String callbackUrl = Store.str(policy, "callbackUrl");
        if (callbackUrl == null) {
            JsonObject answer = new JsonObject();
            answer.addProperty("key", key);
            answer.addProperty("hash", hash);
            plain(r.exchange, 200, answer.toString());
            return;
        }
        // The callback body with the magic and x: variables filled in, posted to this server.
        Map<String, String> vars = new HashMap<>(fields);
        vars.put("key", key);
        vars.put("etag", hash);
        vars.put("bucket", bucket);
        vars.put("fname", fileName);
        vars.put("fsize", String.valueOf(data.length));
        Matcher m = Pattern.compile("\\$\\(([^)]+)\\)").matcher(Store.str(policy, "callbackBody") == null
                ? "" : Store.str(policy, "callbackBody"));
        StringBuffer body = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(body, Matcher.quoteReplacement(
                    URLEncoder.encode(vars.getOrDefault(m.group(1), ""), StandardCharsets.UTF_8)));
        }
        m.appendTail(body);
        String path = URI.create(callbackUrl).getRawPath();
        HttpResponse<String> reply;
        try {
            reply = CALLBACKS.send(HttpRequest.newBuilder(URI.create(r.server.url() + path.substring(1)))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .header("Authorization", "QBox " + ACCESS_KEY + ":" + sign(path + "\n" + body))
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        if (reply.statusCode() != 200) {
            plain(r.exchange, 579, "{\"error\":\"callback failed\"}");
            return;
        }
        plain(r.exchange, 200, reply.body());
    }

    /** The form of a callback made by upload(); refused unless it carries upload()'s signature. */
    private static Map<String, String> callback(Req r) {
        String body = new String(r.body, StandardCharsets.UTF_8);
        String expected = "QBox " + ACCESS_KEY + ":" + sign(r.exchange.getRequestURI().getRawPath() + "\n" + body);
        if (!expected.equals(r.header("Authorization"))) {
            throw new ApiException(401, "回调签名无效");
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** Answers the exchange itself: status, JSON or bytes, and a request id as Qiniu's hosts send. */
    private static Object plain(HttpExchange ex, int status, String json) throws IOException {
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString().replace("-", ""));
        StubServer.send(ex, status, json.getBytes(StandardCharsets.UTF_8), "application/json");
        return null;
    }

    private static final class Part {
        String name;
        String fileName;
        byte[] content;
    }

    /** The parts of a multipart/form-data body. */
    private static List<Part> multipart(Req r) {
        String type = String.valueOf(r.header("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return List.of();
        }
        byte[] delimiter = ("\r\n--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = new byte[r.body.length + 2];
        body[0] = '\r';
        body[1] = '\n';
        System.arraycopy(r.body, 0, body, 2, r.body.length);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("(?<![a-zA-Z])name=\"([^\"]*)\"");
        Pattern fileName = Pattern.compile("filename=\"([^\"]*)\"");
        List<Part> parts = new java.util.ArrayList<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0 && at + delimiter.length + 2 <= body.length && body[at + delimiter.length] != '-') {
            int start = at + delimiter.length + 2;
            int headersEnd = indexOf(body, headerEnd, start);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            Matcher n = name.matcher(headers);
            part.name = n.find() ? n.group(1) : "";
            Matcher f = fileName.matcher(headers);
            part.fileName = f.find() ? f.group(1) : null;
            part.content = Arrays.copyOfRange(body, headersEnd + 4, next);
            parts.add(part);
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Qiniu's etag: 0x16 + SHA-1 of a file up to 4 MB, else 0x96 + SHA-1 of its 4 MB blocks' SHA-1s. */
    static String etag(byte[] data) {
        try {
            int block = 4 * 1024 * 1024;
            MessageDigest outer = MessageDigest.getInstance("SHA-1");
            if (data.length <= block) {
                return b64(prefixed((byte) 0x16, outer.digest(data)));
            }
            for (int i = 0; i < data.length; i += block) {
                MessageDigest inner = MessageDigest.getInstance("SHA-1");
                inner.update(data, i, Math.min(block, data.length - i));
                outer.update(inner.digest());
            }
            return b64(prefixed((byte) 0x96, outer.digest()));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] prefixed(byte prefix, byte[] digest) {
        byte[] out = new byte[digest.length + 1];
        out[0] = prefix;
        System.arraycopy(digest, 0, out, 1, digest.length);
        return out;
    }

    private static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET_KEY, "HmacSHA1"));
            return b64(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }
}
