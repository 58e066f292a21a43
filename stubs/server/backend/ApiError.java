package backend;

/**
 * Backend replacement: a refused call, answered as {"code": code, "msg": message}, with "data"
 * when the refusal carries some.
 */
public class ApiError extends Exception {
    public final int code;
    public final Object data;

    public ApiError(int code, String message) {
        this(code, message, null);
    }

    public ApiError(int code, String message, Object data) {
        super(message);
        this.code = code;
        this.data = data;
    }

    /** Code 1: a parameter the path needs is missing or unreadable. */
    public static ApiError badParam(String name) {
        return new ApiError(1, "bad parameter: " + name);
    }

    /** Code 600: no user for the call's user_id or session. */
    public static ApiError noUser() {
        return new ApiError(600, "please log in");
    }
}
