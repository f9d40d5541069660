package JP.BrileTec.simpleguiapi.client;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/** Drives a screen as a user does: finds a text where one render draws it and clicks or types there. */
final class ScreenDriver {
    private static final Pattern TEXT = Pattern.compile("text \"(.*)\" at (-?\\d+),(-?\\d+)( shadow)?( bold)? #\\p{XDigit}{8}");

    private ScreenDriver() {
    }

    static List<String> texts(Screen screen) {
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, -1, -1, 0);
        return graphics.drawn().stream().map(TEXT::matcher).filter(Matcher::matches).map(m -> m.group(1)).toList();
    }

    static int[] find(Screen screen, String text) {
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, -1, -1, 0);
        for (String drawn : graphics.drawn()) {
            Matcher matcher = TEXT.matcher(drawn);
            if (matcher.matches() && matcher.group(1).equals(text)) {
                return new int[]{Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3))};
            }
        }
        return fail("not drawn: " + text + " in " + graphics.drawn());
    }

    static void click(Screen screen, String text) {
        click(screen, text, 0, 0);
    }

    static void click(Screen screen, String text, int button, int modifiers) {
        int[] at = find(screen, text);
        screen.mouseClicked(new MouseButtonEvent(at[0] + 1, at[1] + 1, button, modifiers), false);
    }

    static void key(Screen screen, int key, int modifiers) {
        screen.keyPressed(new KeyEvent(key, 0, modifiers));
    }

    static void type(Screen screen, String text) {
        text.codePoints().forEach(c -> screen.charTyped(new CharacterEvent(c, 0)));
    }
}
