package backend;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Backend replacement, test side: Robolectric calls this before it sets up each test's
 * application (listed in src/test/resources/META-INF/services), so the server runs and the host
 * settings name it before any app class loads.
 */
public class BackendPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        Backend.start();
    }
}
