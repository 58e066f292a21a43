package backend;

/**
 * Backend replacement: a refused call, answered as {"code": code, "msg": message}.
 */
public class ApiError extends Exception {
    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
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
