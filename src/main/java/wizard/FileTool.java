package wizard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileTool {

	/**
	 * Packs the folder dir into dir.zip, the folder's files at the zip's root: the import puts the
	 * zip's root at the project's root. Only "zip" is known.
	 */
	public static void compress(String dir, String format) throws IOException {
		if (!"zip".equals(format)) //$NON-NLS-1$
			throw new IllegalArgumentException(format);
		File root = new File(dir);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dir + "." + format))) { //$NON-NLS-1$
			add(zip, root, "");
		}
	}

	private static void add(ZipOutputStream zip, File folder, String prefix) throws IOException {
		for (File file : folder.listFiles()) {
			if (file.isDirectory()) {
				add(zip, file, prefix + file.getName() + "/"); //$NON-NLS-1$
			} else {
				zip.putNextEntry(new ZipEntry(prefix + file.getName()));
				Files.copy(file.toPath(), zip);
				zip.closeEntry();
			}
		}
	}
}
