// Part of the stand-in replacement for the app's backend: the error the v2 and mediaapp clients read.
package amazer.server;

import com.google.gson.JsonObject;

/** An error the v2 and mediaapp clients read as {status, name, message, error}. */
final class ApiError extends RuntimeException {
    final int status;
    final String name;
    final JsonObject data;

    ApiError(int status, String name, String message) { this(status, name, message, null); }

    ApiError(int status, String name, String message, JsonObject data) {
        super(message);
        this.status = status;
        this.name = name;
        this.data = data;
    }

    Res res() {
        JsonObject o = J.o("status", status, "name", name, "message", getMessage(), "error", getMessage());
        if (data != null) o.add("data", data);
        return Res.json(status, o);
    }
}
