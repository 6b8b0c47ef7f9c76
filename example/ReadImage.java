import com.cytania.reader.ImageReader;
import com.cytania.reader.ReaderFactory;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Opens an image file through ReaderFactory, prints what the reader found and
 * writes one image's pixels to a PNG file.
 * <p>
 * java -cp target/classes example/ReadImage.java IN [INDEX] [OUT.png]
 */
public class ReadImage {
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: ReadImage IN [INDEX] [OUT.png]");
            System.exit(2);
        }
        int index = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        ImageReader reader = ReaderFactory.createReader(args[0]);
        int width = reader.getWidth(index);
        int height = reader.getHeight(index);
        System.out.println("reader: " + reader.getClass().getName());
        System.out.println("images: " + reader.getImageCount());
        System.out.println("image " + index + ": " + width + " x " + height + ", "
                + reader.getChannelCount(index) + " channels");
        if (args.length > 2) {
            int[] pixels = (int[]) reader.getAsArray(index, true);
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, width, height, pixels, 0, width);
            ImageIO.write(image, "png", new File(args[2]));
            System.out.println("written: " + args[2]);
        }
    }
}
