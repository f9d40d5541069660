package JP.BrileTec.simpleguiapi.api;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Callback hooks for apply, reset, cancel, and optional file drag-and-drop actions.
 */
@Environment(EnvType.CLIENT)
public final class SimpleGuiCallbacks {
    /** Generic no-op action used when a callback is omitted. */
    private static final Runnable NO_OP = () -> {
    };

    /** Generic no-op file-drop callback used when file dropping is not supported. */
    private static final Consumer<List<Path>> NO_FILE_DROP = ignored -> {
    };

    /** Callback invoked when the Apply button activates. */
    private final Runnable onApply;

    /** Callback invoked when the Reset button activates. */
    private final Runnable onReset;

    /** Callback invoked when the Cancel button activates. */
    private final Runnable onCancel;

    /**
     * Callback invoked with dropped file paths.
     */
    private final Consumer<List<Path>> onFilesDrop;

    /**
     * Creates callback bindings that do not accept dropped files.
     *
     * @param apply action that runs when Apply activates
     * @param reset action that runs when Reset activates
     * @param cancel action that runs when Cancel activates
     */
    private SimpleGuiCallbacks(Runnable apply, Runnable reset, Runnable cancel) {
        // Bindings made here ignore dropped files unless the four-argument form is used.
        this(apply, reset, cancel, NO_FILE_DROP);
    }

    /**
     * Creates callback bindings and substitutes no-op implementations for
     * {@code null} values.
     *
     * @param apply action that runs when Apply activates
     * @param reset action that runs when Reset activates
     * @param cancel action that runs when Cancel activates
     * @param filesDrop action that runs with dropped file paths
     */
    private SimpleGuiCallbacks(Runnable apply, Runnable reset, Runnable cancel, Consumer<List<Path>> filesDrop) {
        // Nulls are swapped for no-ops here, so the on* methods below never need a null check.
        this.onApply = apply == null ? NO_OP : apply;
        this.onReset = reset == null ? NO_OP : reset;
        this.onCancel = cancel == null ? NO_OP : cancel;
        this.onFilesDrop = filesDrop == null ? NO_FILE_DROP : filesDrop;
    }

    /**
     * Creates callbacks for a screen without file drag-and-drop support.
     *
     * @param onApply Apply button callback
     * @param onReset Reset button callback
     * @param onCancel Cancel button callback
     * @return callback binding
     */
    public static SimpleGuiCallbacks of(Runnable onApply, Runnable onReset, Runnable onCancel) {
        return new SimpleGuiCallbacks(onApply, onReset, onCancel);
    }

    /**
     * Creates callbacks for a screen with file drag-and-drop support.
     *
     * @param onApply Apply button callback
     * @param onReset Reset button callback
     * @param onCancel Cancel button callback
     * @param onFilesDrop callback that receives paths dropped onto the screen
     * @return callback binding
     */
    public static SimpleGuiCallbacks of(Runnable onApply, Runnable onReset, Runnable onCancel,
        Consumer<List<Path>> onFilesDrop) {
        return new SimpleGuiCallbacks(onApply, onReset, onCancel, onFilesDrop);
    }

    /**
     * Creates callbacks whose actions all do nothing.
     *
     * @return no-op callback binding
     */
    public static SimpleGuiCallbacks noop() {
        // Each call returns a new instance, but all of them share the same static no-op actions.
        return new SimpleGuiCallbacks(NO_OP, NO_OP, NO_OP, NO_FILE_DROP);
    }

    /**
     * Invokes the Apply callback.
     */
    public void onApply() {
        onApply.run();
    }

    /**
     * Invokes the Reset callback.
     */
    public void onReset() {
        onReset.run();
    }

    /**
     * Invokes the Cancel callback.
     */
    public void onCancel() {
        onCancel.run();
    }

    /**
     * Invokes the file-drop callback with an immutable list.
     *
     * @param filePaths dropped file paths
     */
    public void onFilesDrop(List<Path> filePaths) {
        // A null list reaches the callback as an empty list. The copy keeps the callback from
        // seeing later changes the caller makes to its list. List.copyOf throws if any element is
        // null.
        onFilesDrop.accept(filePaths == null ? List.of() : List.copyOf(filePaths));
    }
}
