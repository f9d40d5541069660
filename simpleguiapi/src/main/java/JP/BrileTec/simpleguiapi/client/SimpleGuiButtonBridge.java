package JP.BrileTec.simpleguiapi.client;

/** Implemented by buttons that render their own contents; returning true skips the default button rendering. */
public interface SimpleGuiButtonBridge {
	/**
	 * Returning false leaves the default button rendering in place.
	 */
	boolean simpleguiapi$renderCompatibilityContents(Object graphics, int mouseX, int mouseY, float partialTick);
}
