package ZalleTia;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Product properties (HelpURL, SKU) read from ZalleTia/product.properties on the class path.
 */
public class ProductInfo {
	private ProductInfo() {
	}

	/** The property's value; null when the file or the key is missing. */
	public static String getProperty(String name) {
		try (InputStream in = ProductInfo.class.getResourceAsStream("product.properties")) {
			if (in == null) return null;
			Properties props = new Properties();
			props.load(in);
			return props.getProperty(name);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
}
