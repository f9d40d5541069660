/*
 * Holds three actions (apply, reset and cancel) and runs one on request. Any null action given to
 * the factory is replaced by a shared do-nothing runnable, so the three trigger methods never need
 * null checks.
 */
package JP.BrileTec.simpleguiapi.api;

public final class SimpleGuiCallbacks {
    private static final Runnable NO_OP = () -> {
        // no-op
    };

    private final Runnable onApply;
    private final Runnable onReset;
    private final Runnable onCancel;

    private SimpleGuiCallbacks(Runnable onApply, Runnable onReset, Runnable onCancel) {
        // The null swap happens here, so of(null, null, null) behaves just like noop().
        this.onApply = onApply == null ? NO_OP : onApply;
        this.onReset = onReset == null ? NO_OP : onReset;
        this.onCancel = onCancel == null ? NO_OP : onCancel;
    }

    public static SimpleGuiCallbacks of(Runnable onApply, Runnable onReset, Runnable onCancel) {
        return new SimpleGuiCallbacks(onApply, onReset, onCancel);
    }

    public static SimpleGuiCallbacks noop() {
        return new SimpleGuiCallbacks(NO_OP, NO_OP, NO_OP);
    }

    public void onApply() {
        this.onApply.run();
    }

    public void onReset() {
        this.onReset.run();
    }

    public void onCancel() {
        this.onCancel.run();
    }
}
