// Stand-in for the device's android.opengl.GLES20 (a Robolectric shadow, registered in
// robolectric.properties): shaders compile and programs link (IntBuffer forms too), glGetString is "".
package host;

import android.opengl.GLES20;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class HostGLES20 extends ShadowGLES20 {

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        // Always GL_TRUE, whatever the shader; a device reports GL_FALSE for a failed compile.
        if (pname == GLES20.GL_COMPILE_STATUS) {
            params.put(params.position(), GLES20.GL_TRUE);
        }
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        if (pname == GLES20.GL_LINK_STATUS) {
            params.put(params.position(), GLES20.GL_TRUE);
        }
    }

    @Implementation
    protected static String glGetString(int name) {
        return "";
    }
}
