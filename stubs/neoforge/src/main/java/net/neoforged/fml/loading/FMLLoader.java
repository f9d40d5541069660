// Stand-in for NeoForge's FMLLoader: the running loader's version info and program arguments.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public final class FMLLoader {
    private static FMLLoader current;

    private final VersionInfo versionInfo;
    private final ProgramArgs programArgs;

    public FMLLoader(VersionInfo versionInfo, ProgramArgs programArgs) {
        this.versionInfo = versionInfo;
        this.programArgs = programArgs;
        current = this;
    }

    public static FMLLoader getCurrent() {
        if (current == null) {
            throw new IllegalStateException("FML is not loaded");
        }
        return current;
    }

    public static FMLLoader getCurrentOrNull() {
        return current;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public ProgramArgs getProgramArgs() {
        return programArgs;
    }

    public record VersionInfo(String mcVersion, String neoForgeVersion) {
    }

    public record ProgramArgs(Path gameDir) {
        public Path getGameDir() {
            return gameDir;
        }
    }
}
