/*
 * Draws a button whose fill, borders and label colours come from SimpleGuiThemeConfig rather than
 * fixed values. The overridden render hook delegates to renderCompatibilityContents, which draws
 * the fill, an outer outline, an inner outline and then the label. It draws the label through a
 * void (class_332, class_327, int) method found by reflection on class_4264. If no such method
 * exists, it falls back to method_75799. The reflective lookup runs once per class load and is
 * shared by all instances. The package-level selected flag changes only the fill colour.
 */
package JP.BrileTec.simpleguiapi.client;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_4264;
import net.minecraft.class_5250;

@Environment(EnvType.CLIENT)
public final class SimpleGuiButton extends class_4185 {
	private static final int TEXT_HORIZONTAL_PADDING = 4;
	/**
	 * These two fields are used with double-checked locking. The method is stored before the flag
	 * is set to true, and because both are volatile, a thread that reads true also sees the stored
	 * method. A null method after resolution means no match was found, and the search is not
	 * repeated.
	 */
	private static volatile boolean legacyLabelRendererResolved;
	private static volatile Method legacyLabelRenderer;

	private boolean selected;

	/**
	 * A null onPress throws NullPointerException with the message "onPress" here in the
	 * constructor, not later when the button is clicked.
	 */
	SimpleGuiButton(int x, int y, int width, int height, class_2561 message, Runnable onPress) {
		super(x, y, width, height, message, createOnPress(onPress), field_40754);
	}

	void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	protected void method_75752(class_332 context, int mouseX, int mouseY, float deltaTicks) {
		renderCompatibilityContents(context, mouseX, mouseY, deltaTicks);
	}

	public void renderCompatibilityContents(class_332 context, int mouseX, int mouseY, float deltaTicks) {
		int left = method_46426();
		int top = method_46427();
		int width = method_25368();
		int height = method_25364();

		// The draw order matters because later fills paint over earlier ones: background first,
		// then the outer outline, then the inner outline, then the label.
		context.method_25294(left, top, left + width, top + height, fillColor(mouseX, mouseY));
		drawOutline(context, left, top, width, height,
				SimpleGuiThemeConfig.color(SimpleGuiThemeConfig.ColorKey.BUTTON_BORDER_OUTER));
		// The inner outline is inset by one pixel on each side. For a 20x20 button it is an 18x18
		// ring starting at (left+1, top+1). With a width or height of 2 or less there is no room
		// for it, so it is skipped.
		if (width > 2 && height > 2) {
			drawOutline(context, left + 1, top + 1, width - 2, height - 2,
					SimpleGuiThemeConfig.color(SimpleGuiThemeConfig.ColorKey.BUTTON_BORDER_INNER));
		}

		int textColor = SimpleGuiThemeConfig.color(
				field_22763
						? SimpleGuiThemeConfig.ColorKey.BUTTON_TEXT
						: SimpleGuiThemeConfig.ColorKey.BUTTON_DISABLED_TEXT);
		if (renderLegacyScrollingLabel(context, textColor)) {
			return;
		}
		// Only the fallback path masks off the top byte of the colour, turning 0xFFA0A0A0 into
		// 0xA0A0A0 before it is applied to the copied message.
		class_5250 message = method_25369().method_27661().method_54663(textColor & 0x00ff_ffff);
		method_75799(context.method_75787(this, class_332.class_12228.field_63850), message, TEXT_HORIZONTAL_PADDING);
	}

	private int fillColor(int mouseX, int mouseY) {
		// hovered is also true when method_25370 reports true. The raw pointer test is passed
		// separately because a disabled button chooses its hover fill from the pointer alone.
		boolean hovered = isPointerInside(mouseX, mouseY) || method_25370();
		return SimpleGuiThemeConfig.color(SimpleGuiThemeConfig.buttonFillColorKey(
				field_22763, selected, hovered, isPointerInside(mouseX, mouseY)));
	}

	/**
	 * Returns false only when no legacy method was found. Reflection failures are rethrown as
	 * IllegalStateException, and for InvocationTargetException the underlying cause is unwrapped.
	 */
	private boolean renderLegacyScrollingLabel(class_332 context, int textColor) {
		Method renderer = legacyLabelRenderer();
		if (renderer == null) {
			return false;
		}
		try {
			renderer.invoke(this, context, class_310.method_1551().field_1772, textColor);
			return true;
		} catch (IllegalAccessException exception) {
			throw new IllegalStateException("Unable to render a legacy Simple GUI API button label.", exception);
		} catch (InvocationTargetException exception) {
			throw new IllegalStateException(
					"Legacy Minecraft button label rendering failed.",
					exception.getCause());
		}
	}

	private static Method legacyLabelRenderer() {
		if (legacyLabelRendererResolved) {
			return legacyLabelRenderer;
		}
		synchronized (SimpleGuiButton.class) {
			if (legacyLabelRendererResolved) {
				return legacyLabelRenderer;
			}
			// The first declared method matching the signature is taken. getDeclaredMethods does
			// not guarantee any order, so if several match, which one is used is not fixed.
			// setAccessible allows a non-public match to be invoked.
			for (Method candidate : class_4264.class.getDeclaredMethods()) {
				Class<?>[] parameterTypes = candidate.getParameterTypes();
				if (candidate.getReturnType() != void.class
						|| parameterTypes.length != 3
						|| parameterTypes[0] != class_332.class
						|| parameterTypes[1] != class_327.class
						|| parameterTypes[2] != int.class) {
					continue;
				}
				candidate.setAccessible(true);
				legacyLabelRenderer = candidate;
				break;
			}
			legacyLabelRendererResolved = true;
			return legacyLabelRenderer;
		}
	}

	/**
	 * The bounds are half-open: with left 10 and width 20, x values 10 through 29 count as inside
	 * and 30 does not.
	 */
	private boolean isPointerInside(int mouseX, int mouseY) {
		return mouseX >= method_46426()
				&& mouseX < method_46426() + method_25368()
				&& mouseY >= method_46427()
				&& mouseY < method_46427() + method_25364();
	}

	private static class_4185.class_4241 createOnPress(Runnable action) {
		Runnable requiredAction = Objects.requireNonNull(action, "onPress");
		return button -> requiredAction.run();
	}

	/**
	 * Draws four one-pixel strips along the top, bottom, left and right edges; the corner pixels
	 * are painted twice.
	 */
	private static void drawOutline(class_332 context, int left, int top, int width, int height, int color) {
		context.method_25294(left, top, left + width, top + 1, color);
		context.method_25294(left, top + height - 1, left + width, top + height, color);
		context.method_25294(left, top, left + 1, top + height, color);
		context.method_25294(left + width - 1, top, left + width, top + height, color);
	}
}
