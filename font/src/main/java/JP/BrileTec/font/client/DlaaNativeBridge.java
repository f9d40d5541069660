package JP.BrileTec.font.client;

import java.nio.file.Files;
import java.nio.file.Path;

/** JNI bridge to the NVIDIA NGX DLAA library (Windows x64), loaded from the mod's runtime directory. */
final class DlaaNativeBridge {
    private static final String LIBRARY_NAME = "fontmod-ngx";

    private static boolean attempted;
    private static boolean loaded;
    private static String loadError = "not loaded";

    private DlaaNativeBridge() {
    }

    static synchronized boolean load() {
        if (attempted) {
            return loaded;
        }
        attempted = true;
        Path directory = runtimeDirectory();
        if (directory == null) {
            loadError = "The font runtime directory is unknown";
            return false;
        }
        try {
            System.load(directory.resolve(System.mapLibraryName(LIBRARY_NAME)).toAbsolutePath().toString());
            loaded = true;
            loadError = null;
        } catch (RuntimeException | LinkageError failure) {
            loadError = failure.toString();
        }
        return loaded;
    }

    static synchronized String loadError() {
        return loadError;
    }

    /** The folder holding the running font classes (the extracted runtime jar); the NGX feature files live there too. */
    static Path runtimeDirectory() {
        try {
            Path location = Path.of(DlaaNativeBridge.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return Files.isDirectory(location) ? location : location.getParent();
        } catch (Exception ignored) {
            return null;
        }
    }

    /** Creates the D3D device and shared resources; returns {device, input colour, output colour, depth, motion}. */
    static native long[] nativeInitialize(String projectId, String logDir, String featureDir, int width, int height);

    static native String nativeLastError();

    static native void nativeShutdown();

    /** Runs DLAA on the shared resources; returns the NGX result code. */
    static native int nativeEvaluate(boolean reset, float jitterX, float jitterY);
}
