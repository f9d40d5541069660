/*
 * Holds the four actions a config screen triggers for apply, reset, cancel and dropped files. Any
 * null action is replaced with one that does nothing, so callers can invoke each action without
 * null checks. Instances are immutable and are built only through the factory methods.
 */
package JP.BrileTec.simpleguiapi.api;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

/**
 * Callback bundle invoked by {@link SimpleGuiConfigScreen}.
 */
public final class SimpleGuiCallbacks {
    private static final Runnable NO_OP = () -> {
    };
    private static final Consumer<List<Path>> NO_FILE_DROP = paths -> {
    };

    private final Runnable onApply;
    private final Runnable onReset;
    private final Runnable onCancel;
    private final Consumer<List<Path>> onFilesDrop;

    /**
     * The three-action form ignores dropped files.
     */
    private SimpleGuiCallbacks(Runnable onApply, Runnable onReset, Runnable onCancel) {
        this(onApply, onReset, onCancel, NO_FILE_DROP);
    }

    private SimpleGuiCallbacks(Runnable onApply, Runnable onReset, Runnable onCancel, Consumer<List<Path>> onFilesDrop) {
        this.onApply = onApply == null ? NO_OP : onApply;
        this.onReset = onReset == null ? NO_OP : onReset;
        this.onCancel = onCancel == null ? NO_OP : onCancel;
        this.onFilesDrop = onFilesDrop == null ? NO_FILE_DROP : onFilesDrop;
    }

    public static SimpleGuiCallbacks of(Runnable onApply, Runnable onReset, Runnable onCancel) {
        return new SimpleGuiCallbacks(onApply, onReset, onCancel);
    }

    public static SimpleGuiCallbacks of(
            Runnable onApply,
            Runnable onReset,
            Runnable onCancel,
            Consumer<List<Path>> onFilesDrop
    ) {
        return new SimpleGuiCallbacks(onApply, onReset, onCancel, onFilesDrop);
    }

    public static SimpleGuiCallbacks noop() {
        return new SimpleGuiCallbacks(NO_OP, NO_OP, NO_OP, NO_FILE_DROP);
    }

    public void onApply() {
        onApply.run();
    }

    public void onReset() {
        onReset.run();
    }

    public void onCancel() {
        onCancel.run();
    }

    public void onFilesDrop(List<Path> paths) {
        // Passes an immutable copy, so the handler cannot change the caller's list and later
        // changes by the caller do not reach the handler. A null list becomes an empty one.
        onFilesDrop.accept(paths == null ? List.of() : List.copyOf(paths));
    }
}
