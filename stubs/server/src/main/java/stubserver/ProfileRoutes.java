package stubserver;

import com.google.gson.JsonObject;

/** Profile: the signed-in user's own fields, one per request (PUT user/{path}, the value in the body). */
class ProfileRoutes {
    /** Path, body field, and the key of the app's User JSON the value goes to. */
    private static final String[][] FIELDS = {
            {"nickname", "nickname", "Nickname"},
            {"intro", "intro", "Comment"},
            {"gender", "gender", "Gender"},
            {"birthYear", "birthyear", "BirthMonth"},
            {"school", "school", "School"},
            {"grade", "grade", "Grade"},
    };

    static void register(StubServer s) {
        s.route("PUT", "user/{path}", r -> {
            JsonObject user = r.user();
            for (String[] field : FIELDS) {
                if (field[0].equals(r.path("path"))) {
                    String value = r.field(field[1]);
                    if (value == null) {
                        throw new ApiException(400, "缺少参数: " + field[1]);
                    }
                    user.addProperty(field[2], value);
                    return null;
                }
            }
            throw new ApiException(404, "接口不存在: PUT user/" + r.path("path"));
        });
    }
}
