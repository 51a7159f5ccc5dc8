/*
 * Uploads one real PNG through ImageUploadTask to the test backend and checks the UpyunBean list
 * handed to the callback. The bean's URL must lie under the backend's files path, and its width
 * and height must be the image's pixel size.
 */
package com.jalsaria.cosmetics.util;

import com.jalsaria.cosmetics.TestBackend;
import com.jalsaria.cosmetics.entity.Photo;
import com.jalsaria.cosmetics.entity.UpyunBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageUploadTaskTest extends TestBackend {

	@Test
	public void eachFileIsUploadedAndAnsweredWithItsUrlAndSize() throws Exception {
		TestBackend.start();
		File file = File.createTempFile("upload", ".png");
		// The image is 3 by 2 so that width and height differ; a swap would fail the expected "3"
		// and "2".
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", file);
		Photo photo = new Photo();
		photo.set_data(file.getPath());
		// The map is keyed by the same path that is set as the photo's data.
		Map<String, Photo> photos = new HashMap<String, Photo>();
		photos.put(file.getPath(), photo);

		// This array holder lets the callback pass the list back to the test; waitFor then polls
		// until it is set.
		final List<?>[] result = new List<?>[1];
		ImageUploadTask task = new ImageUploadTask();
		task.setCallback(new UpyunEditResultListener() {
			@Override
			public void onUpyunEditResult(List<UpyunBean> data, EditText et) {
				result[0] = data;
			}
		});
		task.execute(photos);
		TestBackend.waitFor(() -> result[0] != null);

		UpyunBean bean = (UpyunBean) result[0].get(0);
		assertTrue(bean.getUrl().startsWith("http://127.0.0.1:18080/files/"));
		assertEquals("3", bean.getImage_width());
		assertEquals("2", bean.getImage_height());
	}
}
