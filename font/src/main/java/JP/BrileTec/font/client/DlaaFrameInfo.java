package JP.BrileTec.font.client;

import org.joml.Matrix4f;

/** One frame's camera for DLAA: the jittered view-projection, camera position, jitter and the level it shows. */
record DlaaFrameInfo(
    Matrix4f viewProjection,
    double cameraX,
    double cameraY,
    double cameraZ,
    float jitterX,
    float jitterY,
    Object levelIdentity
) {
}
