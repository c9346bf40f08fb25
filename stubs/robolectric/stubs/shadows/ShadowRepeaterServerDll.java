// Robolectric shadow standing in for the native relay library (RepeaterServerDll).
package stubs.shadows;

import com.prinera.repeaterserverdll.RepeaterServerDll;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.ServerSocket;

// A relay handle per New and a free local port per CreatPort.
@Implements(value = RepeaterServerDll.class, isInAndroidSdk = false)
public class ShadowRepeaterServerDll {
	private static long sLastHandle;

	@Implementation
	protected static long RepeaterLocal_New(String boardIp, int serverPort) {
		return ++sLastHandle;
	}

	@Implementation
	protected static int RepeaterLocal_CreatPort(long obj, String clientIp, int port, int type) {
		return freePort();
	}

	@Implementation
	protected static int RepeaterLocal_CreatPort1(long obj, String clientIp, int port, int type, int shareTwoWayRelay) {
		return freePort();
	}

	private static int freePort() {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		} catch (IOException e) {
			return 0;
		}
	}
}
