package wizard;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class ProjectUtil {

	/** A template is a zip holding a .project at its root. */
	public static boolean isValidTemplate(String zipPath) {
		if (zipPath == null || !new File(zipPath).isFile())
			return false;
		try (ZipFile zip = new ZipFile(zipPath)) {
			return zip.getEntry(".project") != null; //$NON-NLS-1$
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean isSpecificDirectoryExist(String path) {
		return new File(path).isDirectory();
	}
}
