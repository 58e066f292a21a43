package backend;

import backend.routes.AccountRoutes;
import backend.routes.AdsRoutes;
import backend.routes.ConfigRoutes;
import backend.routes.FitnessRoutes;
import backend.routes.IntegralRoutes;
import backend.routes.MarketRoutes;
import backend.routes.WalletRoutes;
import backend.routes.WebRoutes;
import backend.routes.GroupRoutes;
import backend.routes.HealthRoutes;
import backend.routes.HelpRoutes;
import backend.routes.SocialRoutes;
import backend.routes.SportRoutes;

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
        AdsRoutes.register();
        WalletRoutes.register();
        IntegralRoutes.register();
        MarketRoutes.register();
        WebRoutes.register();
        HelpRoutes.register();
        HealthRoutes.register();
        FitnessRoutes.register();
        SocialRoutes.register();
        GroupRoutes.register();
        SportRoutes.register();
    }
}
