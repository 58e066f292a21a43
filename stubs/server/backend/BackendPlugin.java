package backend;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Backend replacement, test side: Robolectric calls this before it sets up each test's
 * application (listed in src/test/resources/META-INF/services), so the server runs and the host
 * settings name it before any app class loads. Each test is a new start of the app: the
 * process-wide EventBus that the previous test's application registered with and the app's lazy
 * singletons that hold the previous application, its databases or its folders are dropped, as a
 * new process would have them.
 */
public class BackendPlugin implements TestEnvironmentLifecyclePlugin {
    /** class: its static fields that are created on first use */
    private static final String[][] PROCESS_STATE = {
            {"com.talsaro.sport.common.uibase.AppContext", "instance", "appContext"},
            {"com.talsaro.sport.health.out.TalsaroSdk", "sTalsaroSdk"},
            {"com.talsaro.sport.language.LanguageManager", "instance"},
            {"com.talsaro.sport.health.appconfig.AppConfig", "instance"},
            {"com.talsaro.sport.health.base.net.NetStatusObserver", "instance", "currentState"},
            {"com.talsaro.sport.common.net.NetCallbacks", "instance"},
            {"com.talsaro.sport.health.base.data.SettingDbHelper", "instance"},
            {"com.talsaro.sport.health.preference.SqlitePreferenceStore", "dbHelper"},
            {"com.talsaro.sport.health.base.account.AccountHelper", "uid", "sPrefStore"},
            {"com.talsaro.sport.health.base.geo.RunnerDbHelper", "instance"},
            {"com.talsaro.sport.health.base.record.RunRecord", "runRecordDao"},
            {"com.talsaro.sport.health.base.steps.FootRecordDbHelper", "instance"},
            {"com.talsaro.sport.common.db.preferences.SqlPreferences", "instance"},
            {"com.talsaro.sport.health.appconfig.DataSyncManager", "prefStore", "pushMgr", "pullMgr"},
            {"com.talsaro.sport.health.voice.VoiceManager", "instance"},
            {"com.talsaro.sport.health.appconfig.StoragePaths", "rootDir", "tmpDir", "localDir", "logDir"},
            {"com.talsaro.sport.health.controller.StepManager", "instance"},
            {"com.talsaro.sport.health.controller.MapManager", "instance"},
            {"com.talsaro.sport.map.google.GoogleApiHelper", "instance"},
            {"com.talsaro.sporti.manager.StepRankManager", "instance"},
            {"com.talsaro.sporti.health.data.HealthDataSyncManager", "instance"},
            {"com.talsaro.sporti.health.data.SyncStateHolder", "instance"},
            {"com.talsaro.sporti.health.database.HealthDatabaseManager", "instance"},
            {"com.talsaro.sporti.health.data2.HealthRecordFetcher", "instance"},
            {"com.talsaro.sporti.fitness.controller.FitnessScienceController", "instance"},
            {"com.talsaro.sporti.fitness.media.DownloadManager2", "instance"},
    };

    @Override
    public void onSetupApplicationState() {
        Backend.start();
        try {
            Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
            defaultInstance.setAccessible(true);
            defaultInstance.set(null, null);
            for (String[] state : PROCESS_STATE) {
                Class<?> owner = Class.forName(state[0], false, BackendPlugin.class.getClassLoader());
                for (int i = 1; i < state.length; i++) {
                    Field field = owner.getDeclaredField(state[i]);
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
