package backend;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.util.ReflectionHelpers;

/**
 * Backend replacement, test side: makes an app call and waits (up to 10 s) for its callback,
 * which the app posts to the main looper once OkHttp has the answer, or for any condition.
 */
public final class AppCalls {
    private AppCalls() {
    }

    public static ApiResult await(Consumer<NetCallbacks.NetCallback> call) {
        final ApiResult[] result = new ApiResult[1];
        call.accept(r -> result[0] = r);
        idleUntil(() -> result[0] != null);
        return result[0];
    }

    /** Whether the app's HTTP client has no call running or queued: their answers are posted to the main looper. */
    public static boolean callsAnswered() {
        Dispatcher calls = ReflectionHelpers.<OkHttpClient>getField(NetCallbacks.getInstance(), "httpClient").dispatcher();
        return calls.runningCallsCount() + calls.queuedCallsCount() == 0;
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static void idleUntil(BooleanSupplier condition) {
        idleUntil("", condition);
    }

    /** The same, naming what was awaited when it times out. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError(what.isEmpty() ? "timed out" : "timed out: " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
