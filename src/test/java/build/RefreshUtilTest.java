/*
 * Tests that RefreshUtil.refreshWorkspace makes files created outside the workspace API visible in
 * every open project, including inside nested folders, while a closed project does not stop the
 * refresh.
 */
package build;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testrunner.TestFiles.project;

import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

public class RefreshUtilTest {

	@Test
	public void filesAddedOnDiskAppearInEveryOpenProject() throws Exception {
		IProject closed = project("refreshA");
		IProject first = project("refreshB");
		IProject second = project("refreshC");
		try {
			// a closed project on the way is passed over
			closed.close(null);
			// Files written through java.nio bypass the workspace, and the assertion below
			// confirms they stay unseen until a refresh.
			Files.writeString(first.getLocation().toFile().toPath().resolve("main.c"), "int main;");
			Files.createDirectories(second.getLocation().toFile().toPath().resolve("src"));
			Files.writeString(second.getLocation().toFile().toPath().resolve("src/app.c"), "int app;");
			assertFalse(first.getFile("main.c").exists());

			RefreshUtil.refreshWorkspace();

			assertTrue(first.getFile("main.c").exists());
			// The file under a new src folder shows that folders created on disk are picked up
			// too, not only top-level files.
			assertTrue(second.getFile("src/app.c").exists());
		} finally {
			for (IProject project : new IProject[] { closed, first, second }) {
				project.delete(true, true, null);
			}
		}
	}
}
