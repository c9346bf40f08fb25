// Robolectric shadow standing in for the system media store's MediaStore.Images.Media.insertImage(path): Robolectric's
// legacy graphics write no real JPEG, so the file is read back with BitmapFactory instead of ImageDecoder.
package stubs.shadows;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileNotFoundException;

@Implements(MediaStore.Images.Media.class)
public class ShadowImagesMedia {
	@Implementation
	protected static String insertImage(ContentResolver cr, String imagePath, String name, String description) throws FileNotFoundException {
		Bitmap bmp = BitmapFactory.decodeFile(imagePath);
		if (bmp == null) throw new FileNotFoundException(imagePath);
		return MediaStore.Images.Media.insertImage(cr, bmp, name, description);
	}
}
