package backend;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Backend replacement, test side: Robolectric calls this before it sets up each test's
 * application (listed in src/test/resources/META-INF/services), so the server runs and the host
 * settings name it before any app class loads. Each test is a new start of the app: the
 * process-wide EventBus that the previous test's application registered with is dropped.
 */
public class BackendPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        Backend.start();
        try {
            Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
            defaultInstance.setAccessible(true);
            defaultInstance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
