/*
 * Holds per-frame DLAA jitter state in static fields. begin picks the next sub-pixel offset from a
 * Halton sequence and, when the game's render state exposes a projection matrix, jitters that
 * shared matrix in place. jitterLegacyProjection jitters a copy of a matrix the caller passes in.
 * capture builds a projection-view matrix from the jittered projection and the camera rotation,
 * then restores the shared matrix; cancel restores it without capturing.
 */
package JP.BrileTec.font.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

final class DlaaFrameState {
	/**
	 * The pattern repeats every 8 frames. phase runs 0..7 and the Halton index 1..8, which skips
	 * index 0: that index gives 0, an offset of -0.5 on both axes.
	 */
	private static final int PHASE_COUNT = 8;
	private static int phase;
	private static int width;
	private static int height;
	private static float jitterX;
	private static float jitterY;
	private static Matrix4f jitteredProjection;
	private static Matrix4f originalStateProjection;
	private static Matrix4f stateProjectionReference;

	private DlaaFrameState() {
	}

	static void begin(Minecraft minecraft, int renderWidth, int renderHeight) {
		// Undo last frame's in-place jitter first; otherwise the copy taken below would save an
		// already jittered matrix as the original.
		restoreProjection();
		width = renderWidth;
		height = renderHeight;
		jitteredProjection = null;
		// With no world loaded or DLAA not in effect, the offset is zeroed and nothing is
		// jittered, so capture later returns null.
		if (minecraft == null || minecraft.level == null || FontRuntime.getEffectiveAntialiasingMode() != FontAntialiasingMode.DLAA) {
			jitterX = 0.0F;
			jitterY = 0.0F;
			return;
		}

		phase = (phase + 1) % PHASE_COUNT;
		// Subtracting 0.5 centres offsets in [-0.5, 0.5); e.g. phase 0 gives halton(1,2)=0.5 and
		// halton(1,3)=1/3, so the jitter is (0, about -0.167).
		jitterX = halton(phase + 1, 2) - 0.5F;
		jitterY = halton(phase + 1, 3) - 0.5F;
		Matrix4f stateProjection = findStateProjection(minecraft);
		if (stateProjection != null) {
			// Keep a copy so the shared render-state matrix can be restored after the frame
			originalStateProjection = new Matrix4f(stateProjection);
			stateProjectionReference = stateProjection;
			applyJitter(stateProjection);
			// A separate copy feeds capture, unaffected when the shared matrix is later restored.
			jitteredProjection = new Matrix4f(stateProjection);
		}
	}

	static Matrix4f jitterLegacyProjection(Matrix4f projection) {
		// Width and height come from begin; until begin sets positive sizes, the matrix is
		// returned untouched.
		if (projection == null || width <= 0 || height <= 0 || FontRuntime.getEffectiveAntialiasingMode() != FontAntialiasingMode.DLAA) {
			return projection;
		}
		Matrix4f jittered = new Matrix4f(projection);
		applyJitter(jittered);
		jitteredProjection = new Matrix4f(jittered);
		return jittered;
	}

	static DlaaFrameInfo capture(Minecraft minecraft) {
		try {
			// The finally block still restores the shared matrix on this early return and on
			// failure.
			if (minecraft == null || minecraft.level == null || jitteredProjection == null) {
				return null;
			}
			Object mainCamera = invokeNoArgs(minecraft.gameRenderer, "getMainCamera");
			Object cameraPosition = invokeNoArgs(mainCamera, "position");
			double cameraX = coordinate(cameraPosition, "x");
			double cameraY = coordinate(cameraPosition, "y");
			double cameraZ = coordinate(cameraPosition, "z");
			// The conjugate of the unit camera rotation is its inverse, giving a rotation-only
			// view; translation is passed separately as camera coordinates.
			Quaternionf rotation = new Quaternionf((Quaternionf) invokeNoArgs(mainCamera, "rotation")).conjugate();
			Matrix4f view = new Matrix4f().rotation(rotation);
			Matrix4f projectionView = new Matrix4f(jitteredProjection).mul(view);
			return new DlaaFrameInfo(projectionView, cameraX, cameraY, cameraZ, jitterX, jitterY, minecraft.level);
		} catch (ReflectiveOperationException | RuntimeException exception) {
			throw new IllegalStateException("Could not capture Minecraft camera data for DLAA", exception);
		} finally {
			restoreProjection();
		}
	}

	static void cancel() {
		restoreProjection();
		jitteredProjection = null;
	}

	// Offsets the projection by a sub-pixel amount in clip space
	private static void applyJitter(Matrix4f projection) {
		// Clip space spans 2 units across the render width, so 2*jitter/width moves the image by
		// jitter pixels. m20 and m21 scale with view depth, so the shift stays constant after the
		// perspective divide. For width 1920 and jitterX 0.25, this adds about 0.00026; Math.max
		// guards a zero size.
		projection.m20(projection.m20() + 2.0F * jitterX / Math.max(1, width));
		projection.m21(projection.m21() + 2.0F * jitterY / Math.max(1, height));
	}

	// Halton low-discrepancy sequence value in [0, 1)
	static float halton(int index, int base) {
		// Mirrors the index's digits in the base after the point; e.g. index 6 in base 2 (binary
		// 110) gives 0.011, which is 0.375.
		float result = 0.0F;
		float divisor = 1.0F;
		int value = index;
		while (value > 0) {
			divisor /= base;
			result += divisor * (value % base);
			value /= base;
		}
		return result;
	}

	private static Matrix4f findStateProjection(Minecraft minecraft) {
		try {
			Object renderer = minecraft.gameRenderer;
			// Tries two render-state layouts: a state from getGameRenderState or the renderer
			// itself, then its levelRenderState field or getLevelRenderState. A missing step
			// yields null, and begin skips the shared matrix.
			Object state = invokeOptional(renderer, "getGameRenderState");
			if (state == null) {
				state = renderer;
			}
			Object levelState = fieldOptional(state, "levelRenderState");
			if (levelState == null) {
				levelState = invokeOptional(renderer, "getLevelRenderState");
			}
			Object cameraState = levelState == null ? null : fieldOptional(levelState, "cameraRenderState");
			Object projection = cameraState == null ? null : fieldOptional(cameraState, "projectionMatrix");
			return projection instanceof Matrix4f matrix ? matrix : null;
		} catch (ReflectiveOperationException | RuntimeException ignored) {
			return null;
		}
	}

	private static void restoreProjection() {
		if (stateProjectionReference != null && originalStateProjection != null) {
			// Values are copied back into the same object, so other holders of that reference see
			// the original projection.
			stateProjectionReference.set(originalStateProjection);
		}
		stateProjectionReference = null;
		originalStateProjection = null;
	}

	private static Object invokeNoArgs(Object target, String name) throws ReflectiveOperationException {
		Method method = target.getClass().getMethod(name);
		return method.invoke(target);
	}

	private static Object invokeOptional(Object target, String name) throws ReflectiveOperationException {
		try {
			return invokeNoArgs(target, name);
		} catch (NoSuchMethodException ignored) {
			return null;
		}
	}

	private static Object fieldOptional(Object target, String name) throws ReflectiveOperationException {
		Class<?> type = target.getClass();
		// Walks up the class chain, because getDeclaredField only sees fields declared on that
		// exact class.
		while (type != null) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(target);
			} catch (NoSuchFieldException ignored) {
				type = type.getSuperclass();
			}
		}
		return null;
	}

	private static double coordinate(Object vector, String name) throws ReflectiveOperationException {
		try {
			// Tries a public accessor method first, then a public field of the same name.
			return ((Number) vector.getClass().getMethod(name).invoke(vector)).doubleValue();
		} catch (NoSuchMethodException ignored) {
			Field field = vector.getClass().getField(name);
			return ((Number) field.get(vector)).doubleValue();
		}
	}
}
