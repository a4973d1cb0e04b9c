package testrunner;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;

/** Files and projects that the tests make. */
public final class TestFiles {

	private TestFiles() {
	}

	public static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** A new open project of the workspace. */
	public static IProject project(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		return project;
	}

	/** Waits for the project refreshes that an import or a launch update schedules (build.RefreshUtil). */
	public static void settle() throws Exception {
		Thread.sleep(600);
		for (Job job : Job.getJobManager().find(null)) {
			if (job.getName().equals("Update Resource") || job.getName().equals("Refresh")) {
				job.join();
			}
		}
	}
}
