package JP.BrileTec.font;

/** Common-side entry of the font mod: everything it does happens on the client (FontClient). */
public final class Font {
	private Font() {
	}

	public static void init() {
	}
}
