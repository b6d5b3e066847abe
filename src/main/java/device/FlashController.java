/*
 * When the class loads, it looks up the hardware service and its setFlashlightEnabled(boolean)
 * method by reflection on hidden platform classes. If any step fails, flashMethod is null. invoke
 * calls a method reflectively and returns null on any exception, including one the method itself
 * throws.
 */
package device;

import android.os.IBinder;

import java.lang.reflect.Method;

public final class FlashController {

	// the hardware service and its setFlashlightEnabled(boolean), where the platform has them
	public static Object service;
	public static Method flashMethod;

	static {
		try {
			Object binder = Class.forName("android.os.ServiceManager").getMethod("getService", String.class)
					.invoke(null, "hardware");
			Object hardware = Class.forName("android.os.IHardwareService$Stub").getMethod("asInterface", IBinder.class)
					.invoke(null, binder);
			flashMethod = hardware.getClass().getMethod("setFlashlightEnabled", boolean.class);
			service = hardware;
		} catch (Exception e) {
			flashMethod = null;
		}
	}

	public static Object invoke(Method method, Object target, Object[] args) {
		try {
			return method.invoke(target, args);
		} catch (Exception e) {
			return null;
		}
	}
}
