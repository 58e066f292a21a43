package backend;

import backend.routes.AccountRoutes;
import backend.routes.ConfigRoutes;

/**
 * Backend replacement: the one place where each area's routes are registered. An area adds its
 * class in backend/routes/ and one line here.
 */
final class Routes {
    private Routes() {
    }

    static synchronized void registerAll() {
        AccountRoutes.register();
        ConfigRoutes.register();
    }
}
