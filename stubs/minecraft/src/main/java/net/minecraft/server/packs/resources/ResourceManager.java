// Stand-in for Minecraft's ResourceManager: reads assets/<namespace>/<path> from the loaded packs (the mod jars
// or folders); the last pack that has the file wins.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import net.minecraft.resources.Identifier;

public class ResourceManager {
    private final List<Path> packs;

    public ResourceManager(List<Path> packs) {
        this.packs = List.copyOf(packs);
    }

    public BufferedReader openAsReader(Identifier location) throws IOException {
        String name = "assets/" + location.getNamespace() + "/" + location.getPath();
        for (Path pack : packs.reversed()) {
            byte[] data = null;
            if (Files.isDirectory(pack)) {
                Path file = pack.resolve(name);
                data = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            } else if (Files.isRegularFile(pack)) {
                try (JarFile jar = new JarFile(pack.toFile())) {
                    ZipEntry entry = jar.getEntry(name);
                    data = entry == null ? null : jar.getInputStream(entry).readAllBytes();
                }
            }
            if (data != null) {
                return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data), StandardCharsets.UTF_8));
            }
        }
        throw new FileNotFoundException(location.toString());
    }
}
