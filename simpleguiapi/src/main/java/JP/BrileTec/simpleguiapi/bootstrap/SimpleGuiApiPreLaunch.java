/*
 * Runs the one-time runtime setup at Fabric's pre-launch stage, before the game starts.
 */
package JP.BrileTec.simpleguiapi.bootstrap;

import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;

public final class SimpleGuiApiPreLaunch implements PreLaunchEntrypoint {
    @Override
    public void onPreLaunch() {
        SimpleGuiApiRuntime.ensureConfigured();
    }
}
