// Stand-in for a part of the host: JPEG from camera frames, which Robolectric lacks.
package standin;

import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for a part of the host: Robolectric 4.18.1 has no YuvImage.nativeCompressToJpeg, so
 * compressToJpeg would write nothing. This shadow turns NV21/YUY2 frames into JPEG in plain Java,
 * as the device does. robolectric.properties installs it for the tests and the start.
 */
@Implements(YuvImage.class)
public class ShadowYuvImageJpeg {
    @Implementation
    protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height,
            int[] offsets, int[] strides, int quality, OutputStream stream, byte[] tempStorage) {
        if (format != ImageFormat.NV21 && format != ImageFormat.YUY2) return false;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int Y, U, V;
                if (format == ImageFormat.NV21) {
                    Y = yuv[offsets[0] + y * strides[0] + x] & 0xff;
                    int c = offsets[1] + (y / 2) * strides[1] + (x & ~1);
                    V = yuv[c] & 0xff;
                    U = yuv[c + 1] & 0xff;
                } else {
                    int base = offsets[0] + y * strides[0] + (x / 2) * 4;
                    Y = yuv[base + (x & 1) * 2] & 0xff;
                    U = yuv[base + 1] & 0xff;
                    V = yuv[base + 3] & 0xff;
                }
                double yy = 1.164 * (Y - 16), u = U - 128, v = V - 128;
                int r = clamp(yy + 1.596 * v), g = clamp(yy - 0.392 * u - 0.813 * v), b = clamp(yy + 2.017 * u);
                img.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }
        try {
            ImageWriter w = ImageIO.getImageWritersByFormatName("jpeg").next();
            ImageWriteParam p = w.getDefaultWriteParam();
            p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            p.setCompressionQuality(Math.max(0, Math.min(100, quality)) / 100f);
            ImageOutputStream ios = ImageIO.createImageOutputStream(stream);
            w.setOutput(ios);
            w.write(null, new IIOImage(img, null, null), p);
            ios.flush();
            w.dispose();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static int clamp(double d) {
        return d < 0 ? 0 : d > 255 ? 255 : (int) d;
    }
}
