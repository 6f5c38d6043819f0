package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * Stand-in for the device's OpenGL ES 1.x context (GL10 with GL11ExtensionPack). Robolectric runs
 * no GL thread, so the launcher and tests play that thread's part with it, calling a renderer's
 * onSurfaceCreated / onSurfaceChanged / onDrawFrame. It reports the framebuffer-object
 * extension and a complete framebuffer, hands out texture, framebuffer and renderbuffer ids, and
 * does nothing a renderer would do: no pixels are drawn or read. It keeps the names of the calls
 * made, in order, so a test can see what a frame did.
 */
public final class GLStandIn implements InvocationHandler {

	private final List<String> calls = new ArrayList<String>();
	private int nextId = 1;

	private GLStandIn() {
	}

	/** A new context; {@link #of(GL10)} gives back its call log. */
	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GLStandIn.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL11ExtensionPack.class }, new GLStandIn());
	}

	public static GLStandIn of(GL10 gl) {
		return (GLStandIn) Proxy.getInvocationHandler(gl);
	}

	/** The names of the GL calls made so far, oldest first. */
	public synchronized List<String> calls() {
		return new ArrayList<String>(calls);
	}

	public synchronized void clear() {
		calls.clear();
	}

	@Override
	public synchronized Object invoke(Object proxy, Method m, Object[] args) {
		String name = m.getName();
		if (m.getDeclaringClass() == Object.class) {
			return name.equals("equals") ? proxy == args[0] : name.equals("hashCode") ? hashCode() : "GLStandIn";
		}
		calls.add(name);
		if (name.equals("glGetString")) {
			return (Integer) args[0] == GL10.GL_EXTENSIONS ? "GL_OES_framebuffer_object" : "stand-in";
		}
		if (name.equals("glCheckFramebufferStatusOES")) {
			return GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES;
		}
		if (name.startsWith("glGen") && args.length == 3 && args[1] instanceof int[]) {
			int[] ids = (int[]) args[1];
			for (int i = 0; i < (Integer) args[0]; i++) {
				ids[(Integer) args[2] + i] = nextId++;
			}
		}
		Class<?> r = m.getReturnType();
		return r == boolean.class ? Boolean.FALSE : r == int.class ? Integer.valueOf(0) : null;
	}
}
