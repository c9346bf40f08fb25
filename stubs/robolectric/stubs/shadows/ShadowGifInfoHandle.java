// Robolectric shadow standing in for android-gif-drawable's native decoder (pl_droidsonroids_gif).
package stubs.shadows;

import android.content.res.AssetFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileDescriptor;
import java.io.InputStream;
import java.nio.ByteBuffer;

import pl.droidsonroids.gif.GifError;
import pl.droidsonroids.gif.GifIOException;

// Nothing is loaded and every open fails with a GifIOException, so GifImageView and friends fall
// back to the platform drawable (the first frame of the GIF).
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {
	@Implementation
	protected static void __staticInitializer__() {
	}

	// Fails before the descriptor is touched (closing it needs java.io opened to Robolectric).
	@Implementation
	protected void __constructor__(AssetFileDescriptor afd) throws GifIOException {
		throw openFailed();
	}

	@Implementation
	protected static int createTempNativeFileDescriptor() throws GifIOException {
		throw openFailed();
	}

	@Implementation
	protected static int extractNativeFileDescriptor(FileDescriptor fd, boolean closeOriginalDescriptor) throws GifIOException {
		throw openFailed();
	}

	@Implementation
	protected static long openNativeFileDescriptor(int fd, long offset) throws GifIOException {
		throw openFailed();
	}

	@Implementation
	protected static long openByteArray(byte[] bytes) throws GifIOException {
		throw openFailed();
	}

	@Implementation
	protected static long openDirectByteBuffer(ByteBuffer buffer) throws GifIOException {
		throw openFailed();
	}

	@Implementation
	protected static long openStream(InputStream stream) throws GifIOException {
		throw openFailed();
	}

	@Implementation
	protected static long openFile(String filePath) throws GifIOException {
		throw openFailed();
	}

	private static GifIOException openFailed() {
		return ReflectionHelpers.callConstructor(GifIOException.class,
				ClassParameter.from(int.class, GifError.OPEN_FAILED.getErrorCode()),
				ClassParameter.from(String.class, "no native GIF decoder"));
	}
}
