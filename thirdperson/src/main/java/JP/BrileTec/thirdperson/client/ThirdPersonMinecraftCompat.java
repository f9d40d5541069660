/*
 * Sets the base value of the player's camera-distance attribute through reflection and records in
 * a shared flag whether the last attempt succeeded. Field and method names go through the Fabric
 * mapping resolver when it is available, otherwise the literal names are used. Every failure along
 * the way results in false instead of an exception.
 */
package JP.BrileTec.thirdperson.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class ThirdPersonMinecraftCompat {
    /**
     * Volatile because each tick writes it and callers may read it from other threads. It keeps
     * its last value while there is no client or player, because applyCameraDistanceAttribute
     * returns before writing.
     */
    private static volatile boolean cameraDistanceAttributeActive;

    private ThirdPersonMinecraftCompat() {
    }

    public static void applyCameraDistanceAttribute(Minecraft client, double distance) {
        if (client == null || client.player == null) {
            return;
        }
        cameraDistanceAttributeActive = setCameraDistanceAttribute(client, distance);
    }

    public static boolean cameraDistanceAttributeActive() {
        return cameraDistanceAttributeActive;
    }

    /**
     * Steps: read the static CAMERA_DISTANCE field, which must hold a Holder; get the player's
     * AttributeInstance for it; set its base value. Missing members, a non-static field or a null
     * instance each return false.
     */
    private static boolean setCameraDistanceAttribute(Minecraft client, double distance) {
        try {
            String fieldName = runtimeFieldName("net.minecraft.world.entity.ai.attributes.Attributes",
                    "CAMERA_DISTANCE", "Lnet/minecraft/core/Holder;");
            Field field = Attributes.class.getField(fieldName);
            if (!Modifier.isStatic(field.getModifiers())) {
                return false;
            }
            Object attribute = field.get(null);
            if (!(attribute instanceof Holder)) {
                return false;
            }
            String methodName = runtimeMethodName("net.minecraft.world.entity.LivingEntity", "getAttribute",
                    "(Lnet/minecraft/core/Holder;)Lnet/minecraft/world/entity/ai/attributes/AttributeInstance;");
            // Looking the method up on the player's runtime class finds the public method
            // inherited from LivingEntity.
            Method getAttribute = client.player.getClass().getMethod(methodName, Holder.class);
            Object instance = getAttribute.invoke(client.player, attribute);
            // A null instance means this player has no such attribute, so nothing is set.
            if (instance == null) {
                return false;
            }
            String setBaseValueName = runtimeMethodName("net.minecraft.world.entity.ai.attributes.AttributeInstance",
                    "setBaseValue", "(D)V");
            Method setBaseValue = instance.getClass().getMethod(setBaseValueName, double.class);
            setBaseValue.invoke(instance, distance);
            return true;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }

    /**
     * If Fabric cannot be reached, the given name is returned unchanged.
     */
    private static String runtimeFieldName(String owner, String fieldName, String descriptor) {
        try {
            Object resolver = fabricMappingResolver();
            Class<?> resolverType = Class.forName("net.fabricmc.loader.api.MappingResolver");
            return (String) resolverType.getMethod("mapFieldName", String.class, String.class, String.class, String.class)
                    .invoke(resolver, "named", owner, fieldName, descriptor);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return fieldName;
        }
    }

    private static String runtimeMethodName(String owner, String methodName, String descriptor) {
        try {
            Object resolver = fabricMappingResolver();
            Class<?> resolverType = Class.forName("net.fabricmc.loader.api.MappingResolver");
            return (String) resolverType.getMethod("mapMethodName", String.class, String.class, String.class, String.class)
                    .invoke(resolver, "named", owner, methodName, descriptor);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return methodName;
        }
    }

    /**
     * Each call looks up the loader and resolver again; nothing is cached.
     */
    private static Object fabricMappingResolver() throws ReflectiveOperationException {
        Class<?> loaderType = Class.forName("net.fabricmc.loader.api.FabricLoader");
        Object loader = loaderType.getMethod("getInstance").invoke(null);
        return loaderType.getMethod("getMappingResolver").invoke(loader);
    }

}
