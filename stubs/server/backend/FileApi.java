// Part of the stand-in of the app's backend server (stubs/server): image uploads (in place of the Upyun image host) and serving them.
package backend;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * POST /upload/ 以请求体为图片原始字节, 解出宽高后存下; GET /files/名字 取回
 * (名字!版本 是又拍云的缩略图写法, 如 !appsharesmall, 取回原图).
 */
public class FileApi {

	public static void register(Router router, final Store store) {
		// 图片字节 -> {"url": ".../files/<名字>", "image_width": "w", "image_height": "h"}
		router.addRaw("/upload/", call -> {
			ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(call.body));
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext()) {
				throw new Fail(400, "不是图片");
			}
			ImageReader reader = readers.next();
			reader.setInput(in);
			int width, height;
			try {
				reader.read(0);
				width = reader.getWidth(0);
				height = reader.getHeight(0);
			} catch (IOException e) {
				throw new Fail(400, "图片无法解码");
			}
			String name = store.saveFile(reader.getOriginatingProvider().getFileSuffixes()[0], call.body);
			Map<String, String> reply = new LinkedHashMap<String, String>();
			reply.put("url", call.base + "/files/" + name);
			reply.put("image_width", String.valueOf(width));
			reply.put("image_height", String.valueOf(height));
			return reply;
		});
		router.add("/files/", call -> {
			// Text after "!" is dropped, so a thumbnail-version URL gets the stored original
			// bytes, unlike Upyun, which serves the image processed by that version.
			byte[] bytes = store.file(call.rest.split("!")[0]);
			if (bytes == null) {
				throw new Fail(404, "没有这个文件");
			}
			return bytes;
		});
	}
}
