/*
 * Wraps player and network calls whose method names or constructor shapes vary across 1.21
 * releases, picking an implementation at run time. Method names are mapped from named to runtime
 * names through Fabric Loader when it is available, then looked up on the object's class. Each
 * helper tries its candidates in a fixed order and then falls back to a direct computation or a
 * second method. Camera position is delegated to NoteBotWorldRenderCompat.
 */
package JP.BrileTec.NoteBot.compat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Minecraft 1.21 系を扱う互換層。
 */
public final class NoteBotMinecraftCompat121 {
    private NoteBotMinecraftCompat121() {
    }

    public static Vec3 cameraPosition(Camera camera) {
        return NoteBotWorldRenderCompat.cameraPosition(camera);
    }

    /**
     * Tries canInteractWithBlock, then isWithinBlockInteractionRange, both with the (BlockPos,
     * double) → boolean descriptor. The first method found decides the result, and a null or
     * non-Boolean result counts as false.
     */
    public static boolean isWithinBlockInteractionRange(Player player, BlockPos pos, double padding) {
        for (String methodName : new String[]{"canInteractWithBlock", "isWithinBlockInteractionRange"}) {
            try {
                String runtimeName = runtimeMethodName(
                        "net.minecraft.world.entity.player.Player",
                        methodName,
                        "(Lnet/minecraft/core/BlockPos;D)Z"
                );
                Method method = player.getClass().getMethod(runtimeName, BlockPos.class, double.class);
                return Boolean.TRUE.equals(method.invoke(player, pos, padding));
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // Try the next method name.
            }
        }

        // Used when neither method is found. For example, a range of 4.5 with padding 1.0 gives
        // 5.5, so a block centre within squared distance 30.25 of the eyes passes.
        double range = player.blockInteractionRange() + padding;
        return player.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) <= range * range;
    }

    public static void sendPosition(ClientPacketListener connection, LocalPlayer player) {
        // createPositionPacket throws when no constructor matches. A result that is not a Packet
        // is silently not sent.
        Object packet = createPositionPacket(player);
        if (packet instanceof Packet<?> networkPacket) {
            connection.send(networkPacket);
        }
    }

    public static void sendPlayerMessage(Object player, Component message, boolean overlay) {
        // If the preferred single-argument method cannot be found or invoked,
        // displayClientMessage(Component, boolean) is tried with the same overlay flag. A failure
        // of both is silent.
        String preferredMethod = overlay ? "sendOverlayMessage" : "sendSystemMessage";
        if (invokePlayerMessage(player, preferredMethod, "(Lnet/minecraft/network/chat/Component;)V",
                new Class<?>[]{Component.class}, message)) {
            return;
        }

        invokePlayerMessage(player, "displayClientMessage", "(Lnet/minecraft/network/chat/Component;Z)V",
                new Class<?>[]{Component.class, boolean.class}, message, overlay);
    }

    /**
     * Scans the public constructors in the order reflection returns them. A (position, boolean,
     * boolean) shape gets position, onGround and horizontalCollision, and a (double, double,
     * double, boolean) shape gets x, y, z and onGround. If a matching constructor throws, the scan
     * moves on to the next one.
     */
    private static Object createPositionPacket(LocalPlayer player) {
        Class<?> packetType = ServerboundMovePlayerPacket.Pos.class;
        for (Constructor<?> constructor : packetType.getConstructors()) {
            Class<?>[] parameters = constructor.getParameterTypes();
            try {
                if (parameters.length == 3
                        && parameters[0].isInstance(player.position())
                        && parameters[1] == boolean.class
                        && parameters[2] == boolean.class) {
                    return constructor.newInstance(player.position(), player.onGround(), player.horizontalCollision);
                }
                if (parameters.length == 4
                        && parameters[0] == double.class
                        && parameters[1] == double.class
                        && parameters[2] == double.class
                        && parameters[3] == boolean.class) {
                    return constructor.newInstance(player.getX(), player.getY(), player.getZ(), player.onGround());
                }
            } catch (ReflectiveOperationException ignored) {
                // Try the next constructor.
            }
        }

        throw new IllegalStateException("Unable to create the NoteBot centered-position packet.");
    }

    private static boolean invokePlayerMessage(Object player, String methodName, String descriptor,
                                               Class<?>[] parameterTypes, Object... arguments) {
        try {
            // The name is resolved against LocalPlayer, while getMethod searches the argument's
            // actual class, including inherited public methods. An exception thrown inside the
            // target method arrives as InvocationTargetException and also yields false.
            String runtimeName = runtimeMethodName("net.minecraft.client.player.LocalPlayer", methodName, descriptor);
            Method method = player.getClass().getMethod(runtimeName, parameterTypes);
            method.invoke(player, arguments);
            return true;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }

    private static String runtimeMethodName(String owner, String name, String descriptor) {
        try {
            Class<?> fabricLoader = Class.forName("net.fabricmc.loader.api.FabricLoader");
            Class<?> mappingResolver = Class.forName("net.fabricmc.loader.api.MappingResolver");
            Object instance = fabricLoader.getMethod("getInstance").invoke(null);
            Object resolver = fabricLoader.getMethod("getMappingResolver").invoke(instance);
            return (String) mappingResolver
                    .getMethod("mapMethodName", String.class, String.class, String.class, String.class)
                    .invoke(resolver, "named", owner, name, descriptor);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // When Fabric Loader is absent or the lookup fails, the name comes back unchanged, so
            // environments without mapping look up the named method directly.
            return name;
        }
    }
}
