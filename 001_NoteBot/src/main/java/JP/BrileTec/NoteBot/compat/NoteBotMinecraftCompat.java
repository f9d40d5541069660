/*
 * Reaches client state and game blocks through reflection, so one build works whether a member
 * exists under one name or another. Each public method tries a primary lookup, then an alternate,
 * and finally returns a neutral default: false, null, Vec3.ZERO, a no-op closeable, or a note
 * block stack. Reflection failures are swallowed rather than thrown, so callers see only the
 * default.
 */
package JP.BrileTec.NoteBot.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public final class NoteBotMinecraftCompat {

    private NoteBotMinecraftCompat() {
    }

    /**
     * Reads options.hideGui when that public field exists; otherwise it asks the hud object's
     * isHidden(). It returns false when the client is null or neither lookup works.
     */
    public static boolean isHudHidden(Minecraft client) {
        if (client == null) {
            return false;
        }

        try {
            Field hideGuiField = client.options.getClass().getField("hideGui");
            return hideGuiField.getBoolean(client.options);
        } catch (ReflectiveOperationException ignored) {
        }

        Object hud = hud(client);
        if (hud != null) {
            try {
                Method isHidden = hud.getClass().getMethod("isHidden");
                Object result = isHidden.invoke(hud);
                // A null or non-Boolean result counts as not hidden.
                return result instanceof Boolean hidden && hidden;
            } catch (ReflectiveOperationException ignored) {
            }
        }

        return false;
    }

    /**
     * Returns null when neither gui.getChat() nor hud.getChat() yields a ChatComponent, so callers
     * must handle null.
     */
    public static ChatComponent chat(Minecraft client) {
        if (client == null || client.gui == null) {
            return null;
        }

        try {
            Method getChat = client.gui.getClass().getMethod("getChat");
            Object result = getChat.invoke(client.gui);
            if (result instanceof ChatComponent chat) {
                return chat;
            }
        } catch (ReflectiveOperationException ignored) {
        }

        Object hud = hud(client);
        if (hud != null) {
            try {
                Method getChat = hud.getClass().getMethod("getChat");
                Object result = getChat.invoke(hud);
                // Once the hud's getChat is found, a non-chat result returns null here rather than
                // falling through to the final return.
                return result instanceof ChatComponent chat ? chat : null;
            } catch (ReflectiveOperationException ignored) {
            }
        }

        return null;
    }

    /**
     * Tries getMainCamera, then mainCamera. It uses the camera's position() only when that returns
     * a Vec3, and otherwise returns the origin.
     */
    public static Vec3 cameraPosition(Minecraft client) {
        if (client == null || client.gameRenderer == null) {
            return Vec3.ZERO;
        }

        Object camera = invokeNoArg(client.gameRenderer, "getMainCamera");
        if (camera == null) {
            camera = invokeNoArg(client.gameRenderer, "mainCamera");
        }
        Object position = camera == null ? null : invokeNoArg(camera, "position");
        return position instanceof Vec3 vec ? vec : Vec3.ZERO;
    }

    public static AutoCloseable collectPerFrameGizmos(LevelRenderer renderer) {
        Object collection = invokeNoArg(renderer, "collectPerFrameGizmos");
        if (collection == null) {
            collection = invokeNoArg(renderer, "collectPerFrameRenderThreadGizmos");
        }
        // The no-op lambda lets callers always close the result, for example in
        // try-with-resources, without a null check.
        return collection instanceof AutoCloseable closeable ? closeable : () -> {
        };
    }

    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Tries Blocks.WHITE_WOOL, then Blocks.WOOL.white(), and falls back to a note block.
     */
    public static ItemStack whiteWoolStack() {
        return blockStack("WHITE_WOOL", "WOOL", "white", Blocks.NOTE_BLOCK);
    }

    /**
     * For "exposed" it tries Blocks.EXPOSED_COPPER, then
     * Blocks.COPPER_BLOCK.weathering().exposed(), and falls back to a note block.
     */
    public static ItemStack copperBlockStack(String weatheringState) {
        return blockStack(copperFieldName(weatheringState), "COPPER_BLOCK", weatheringState, Blocks.NOTE_BLOCK);
    }

    private static Object hud(Minecraft client) {
        try {
            // getField finds only public fields, so a non-public hud field also yields null.
            Field hudField = client.gui.getClass().getField("hud");
            return hudField.get(client.gui);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * A missing method, a failed invocation and a method that returns null all give null here, so
     * callers cannot tell them apart.
     */
    private static Object invokeNoArg(Object target, String methodName) {
        if (target == null) {
            return null;
        }

        try {
            Method method = target.getClass().getMethod(methodName);
            return method.invoke(target);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * Lookup order is the named static field, then the collection accessor, then the fallback
     * block.
     */
    private static ItemStack blockStack(String fieldName, String collectionFieldName, String collectionMethodName, Block fallback) {
        Block block = blockField(fieldName);
        if (block == null) {
            block = collectionBlock(collectionFieldName, collectionMethodName);
        }
        return new ItemStack(block == null ? fallback : block);
    }

    private static Block blockField(String fieldName) {
        try {
            // get(null) reads a static field, and a value that is not a Block is treated as
            // absent.
            Object value = Blocks.class.getField(fieldName).get(null);
            return value instanceof Block block ? block : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    private static Block collectionBlock(String collectionFieldName, String collectionMethodName) {
        try {
            Object collection = Blocks.class.getField(collectionFieldName).get(null);
            Object source = collection;
            // Weathering states are reached through the collection's weathering() view.
            if ("unaffected".equals(collectionMethodName)
                    || "exposed".equals(collectionMethodName)
                    || "weathered".equals(collectionMethodName)
                    || "oxidized".equals(collectionMethodName)) {
                source = collection.getClass().getMethod("weathering").invoke(collection);
            }
            // For wool this calls WOOL.white(); for "oxidized" it calls
            // COPPER_BLOCK.weathering().oxidized().
            Object selected = source.getClass().getMethod(collectionMethodName).invoke(source);
            return selected instanceof Block block ? block : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * Any other state, including "unaffected", maps to COPPER_BLOCK.
     */
    private static String copperFieldName(String weatheringState) {
        return switch (weatheringState) {
            case "exposed" -> "EXPOSED_COPPER";
            case "weathered" -> "WEATHERED_COPPER";
            case "oxidized" -> "OXIDIZED_COPPER";
            default -> "COPPER_BLOCK";
        };
    }
}
