// Stand-in for the GL10 that a device's GL thread hands to the renderer: glGetString(GL_VERSION) is
// "OpenGL ES 2.0", other strings are "", every other call does nothing.
package host;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public final class HostGL10 {

    private HostGL10() {
    }

    public static GL10 create() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("glGetString")) {
                        return (Integer) args[0] == GL10.GL_VERSION ? "OpenGL ES 2.0" : "";
                    }
                    // Any other call gives zero, false or null, where a device's GL10 does the
                    // work.
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) {
                        return false;
                    }
                    if (type == int.class) {
                        return 0;
                    }
                    return null;
                });
    }
}
