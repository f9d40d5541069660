package JP.BrileTec.simpleguiapi.client;

/**
 * Internal bridge for refreshing custom key bindings.
 */
public interface SimpleGuiOptionsBridge {
	void simpleguiapi$refreshCustomKeys();
}
