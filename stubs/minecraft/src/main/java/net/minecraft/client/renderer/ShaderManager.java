// Stand-in for Minecraft's ShaderManager: post-effect chains looked up by id from post_effect/<path>.json in the
// loaded packs; a chain whose JSON or shader sources are missing or malformed is not available (null).
package net.minecraft.client.renderer;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public class ShaderManager {
    private final ResourceManager resources;

    public ShaderManager(ResourceManager resources) {
        this.resources = resources;
    }

    public PostChain getPostChain(Identifier id, Set<Identifier> externalTargets) {
        try (BufferedReader reader = resources.openAsReader(Identifier.fromNamespaceAndPath(id.getNamespace(), "post_effect/" + id.getPath() + ".json"))) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            List<PostChain.Pass> passes = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray("passes")) {
                JsonObject pass = element.getAsJsonObject();
                Identifier vertex = Identifier.parse(pass.get("vertex_shader").getAsString());
                Identifier fragment = Identifier.parse(pass.get("fragment_shader").getAsString());
                requireSource(vertex, ".vsh");
                requireSource(fragment, ".fsh");
                List<String> inputs = new ArrayList<>();
                for (JsonElement input : pass.getAsJsonArray("inputs")) {
                    inputs.add(input.getAsJsonObject().get("target").getAsString());
                }
                passes.add(new PostChain.Pass(fragment, inputs, pass.get("output").getAsString()));
            }
            return new PostChain(id, passes);
        } catch (IOException | RuntimeException exception) {
            return null;
        }
    }

    private void requireSource(Identifier shader, String extension) throws IOException {
        resources.openAsReader(Identifier.fromNamespaceAndPath(shader.getNamespace(), "shaders/" + shader.getPath() + extension)).close();
    }
}
