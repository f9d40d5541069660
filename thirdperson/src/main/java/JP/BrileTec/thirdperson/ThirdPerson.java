package JP.BrileTec.thirdperson;

/**
 * This class is the common entry point for the Third Person mod.
 *
 */
public class ThirdPerson {
	/**
	 * Does nothing. It runs once, on the first client tick, before client initialization.
	 */
	public void onInitialize() {}
}
