// Stand-in for Minecraft's FontManager: on each resource reload it builds the provider list of every font
// (here only minecraft:default, whose built-in provider stands for the bitmap font: 6 units a glyph, 4 a space)
// and hands the lists to the font sets.
package net.minecraft.client.gui.font;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.font.GlyphProvider;

import net.minecraft.client.gui.Font;
import net.minecraft.resources.Identifier;

public class FontManager {
    public static final Identifier DEFAULT_FONT = Identifier.withDefaultNamespace("default");
    private static final GlyphProvider BITMAP = codepoint -> () -> codepoint == ' ' ? 4.0F : 6.0F;

    private final Map<Identifier, FontSet> fontSets = new HashMap<>();

    public void reload() {
        Map<Identifier, List<GlyphProvider.Conditional>> providers = new HashMap<>();
        providers.put(DEFAULT_FONT, new ArrayList<>(List.of(new GlyphProvider.Conditional(BITMAP))));
        apply(new Preparation(providers));
    }

    private void apply(Preparation preparation) {
        preparation.fontSets().forEach((id, providers) -> fontSets.computeIfAbsent(id, ignored -> new FontSet()).reload(providers));
    }

    public Font createFont() {
        return new Font(fontSets.computeIfAbsent(DEFAULT_FONT, ignored -> new FontSet()));
    }

    public record Preparation(Map<Identifier, List<GlyphProvider.Conditional>> fontSets) {
    }
}
