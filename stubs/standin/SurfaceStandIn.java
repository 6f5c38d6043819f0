package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in for the device's display surface behind a SurfaceView (its SurfaceHolder).
 * Robolectric's holder hands out no canvas, so a view that draws its own surface shows nothing;
 * this one hands out a canvas on a bitmap of the surface's size, the screen, which a test can
 * read. Everything else (callbacks, format, size) it takes and ignores.
 */
public final class SurfaceStandIn implements InvocationHandler {

	private final Bitmap screen;

	private SurfaceStandIn(int w, int h) {
		screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	}

	public static SurfaceHolder create(int w, int h) {
		return (SurfaceHolder) Proxy.newProxyInstance(SurfaceStandIn.class.getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, new SurfaceStandIn(w, h));
	}

	/** What the surface shows: the last posted canvas. */
	public static Bitmap screen(SurfaceHolder holder) {
		return ((SurfaceStandIn) Proxy.getInvocationHandler(holder)).screen;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (name.startsWith("lock")) {
			return new Canvas(screen);
		}
		if (name.equals("getSurfaceFrame")) {
			return new Rect(0, 0, screen.getWidth(), screen.getHeight());
		}
		Class<?> type = method.getReturnType();
		return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
	}
}
