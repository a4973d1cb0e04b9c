package autoStart;

import java.io.File;

import misalia.FlashDescription;
import misalia.VendorComponent;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Project and product helpers shared by start-up, the debugger property page, the import
 * and the toolbar actions.
 */
public class MRSUtils {

	private static final String PROJECT_EXPLORER = "org.eclipse.ui.navigator.ProjectExplorer"; //$NON-NLS-1$

	private MRSUtils() {
	}

	/**
	 * Selects the first workspace project in the Project Explorer when nothing is selected there,
	 * so that the project-dependent toolbar actions have a project. Callable from any thread.
	 */
	public static void setActiveProj() {
		final IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		if (projects.length == 0 || !PlatformUI.isWorkbenchRunning()) {
			return;
		}
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
				if (windows.length == 0 || windows[0].getActivePage() == null) {
					return;
				}
				IWorkbenchPart part = windows[0].getActivePage().findView(PROJECT_EXPLORER);
				if (part instanceof CommonNavigator) {
					CommonNavigator navigator = (CommonNavigator) part;
					if (navigator.getCommonViewer().getSelection().isEmpty()) {
						navigator.selectReveal(new StructuredSelection(projects[0]));
					}
				}
			}
		});
	}

	/**
	 * The project's core is read from its .template ("Toolchain=ARM"); any other or no value is
	 * RISC-V, as in MRSTemplate.
	 */
	public static boolean isARM(IProject project) {
		return "ARM".equalsIgnoreCase(MRSTemplate.getTemplateFromProject(project).getToolchain()); //$NON-NLS-1$
	}

	/**
	 * The chip type of an MCU name: the flashMapping name (read at start-up) that the MCU name
	 * starts with, the longest where several do. A name "CH565/9" stands for CH565 and CH569. With
	 * no match the MCU name itself comes back.
	 */
	public static String mcuToType(String mcu) {
		if (mcu == null) {
			return ""; //$NON-NLS-1$
		}
		String type = mcu;
		int matched = 0;
		for (VendorComponent vendorComponent : AutoStartAction.getVendorComponentList()) {
			for (FlashDescription flashDescription : vendorComponent.getFlashDescriptionList()) {
				String name = flashDescription.getMcuType();
				if (name == null || name.isEmpty()) {
					continue;
				}
				String[] parts = name.split("/"); //$NON-NLS-1$
				for (String part : parts) {
					// "CH565/9": the part after a slash replaces as many last characters of the first
					String chip = parts[0].substring(0, Math.max(0, parts[0].length() - part.length())) + part;
					if (mcu.startsWith(chip) && chip.length() > matched) {
						type = name;
						matched = chip.length();
					}
				}
			}
		}
		return type;
	}

	/**
	 * Points the project's toolchain path (project-scope preference of the GNU MCU Eclipse build)
	 * at the install location's toolchain for the project's core.
	 */
	public static void updateProjectTc(IProject project) throws BackingStoreException {
		boolean arm = isARM(project);
		String toolchain = Platform.getInstallLocation().getURL().getFile() + "toolchain" + File.separator //$NON-NLS-1$
				+ (arm ? "arm-none-eabi-gcc" : "RISC-V Embedded GCC") + File.separator + "bin"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IEclipsePreferences node = new ProjectScope(project).getNode(arm ? "ilg.gnumcueclipse.managedbuild.cross.arm" //$NON-NLS-1$
				: "ilg.gnumcueclipse.managedbuild.cross.riscv"); //$NON-NLS-1$
		node.put(arm ? "toolchain.path.962691777" : "toolchain.path.512258282", new File(toolchain).getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
		node.flush();
	}

	/**
	 * The project of the resource selected in the Project Explorer, else of the active editor's
	 * file; null where there is neither. Runs on the UI thread.
	 */
	public static IProject getSelectedProject() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		if (page == null) {
			return null;
		}
		ISelection selection = page.getSelection(PROJECT_EXPLORER);
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			IResource resource = Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IResource.class);
			if (resource != null && resource.getProject() != null) {
				return resource.getProject();
			}
		}
		IEditorPart editor = page.getActiveEditor();
		if (editor != null) {
			IFile file = Adapters.adapt(editor.getEditorInput(), IFile.class);
			if (file != null) {
				return file.getProject();
			}
		}
		return null;
	}

	/**
	 * Whether the IDE runs as the product that this plug-in defines.
	 */
	public static boolean isMRSStandard() {
		IProduct product = Platform.getProduct();
		return product != null && product.getDefiningBundle() != null
				&& product.getDefiningBundle().equals(FrameworkUtil.getBundle(MRSUtils.class));
	}
}
