// Part of the app-server stand-in: the app server's response envelope, read by the app as
// entity.Result {success, message, obj, bzseObj, list, aaData, lv, page}.
package standin.app;

import com.google.gson.JsonObject;

import standin.http.Reply;

public class Result {

    private final JsonObject json = new JsonObject();

    public Result(boolean success) {
        json.addProperty("success", success);
    }

    public static Result ok() {
        return new Result(true);
    }

    public static Result fail(String message) {
        return new Result(false).message(message);
    }

    public Result message(String message) {
        return put("message", message);
    }

    public Result obj(Object obj) {
        return put("obj", obj);
    }

    public Result bzseObj(Object bzseObj) {
        return put("bzseObj", bzseObj);
    }

    public Result list(Object list) {
        return put("list", list);
    }

    public Result aaData(Object aaData) {
        return put("aaData", aaData);
    }

    public Result lv(String lv) {
        return put("lv", lv);
    }

    public Result page(Integer page) {
        return put("page", page);
    }

    private Result put(String name, Object value) {
        if (value != null) {
            json.add(name, Json.tree(value));
        }
        return this;
    }

    public JsonObject json() {
        return json;
    }

    public Reply reply() {
        return Reply.json(Json.str(json));
    }
}
