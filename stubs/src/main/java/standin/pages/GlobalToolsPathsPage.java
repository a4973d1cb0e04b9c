/* Stand-in for the GNU MCU Eclipse global tools paths preference page: only what the mcuide plug-in relies on. */
package standin.pages;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Edits the configuration-scope tool locations of the build and debug plug-ins: the RISC-V and ARM
 * toolchain folders, the build tools folder and the OpenOCD folder and executable name. Each field
 * reads and writes its own plug-in's node.
 */
public class GlobalToolsPathsPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	private final Map<FieldEditor, ScopedPreferenceStore> stores = new LinkedHashMap<FieldEditor, ScopedPreferenceStore>();

	public GlobalToolsPathsPage() {
		super(GRID);
		setDescription("The tool locations shared by every workspace of this installation.");
	}

	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected void createFieldEditors() {
		add(new DirectoryFieldEditor("toolchain.path.512258282", "RISC-V toolchain folder:", getFieldEditorParent()),
				"ilg.gnumcueclipse.managedbuild.cross.riscv");
		add(new DirectoryFieldEditor("toolchain.path.962691777", "ARM toolchain folder:", getFieldEditorParent()),
				"ilg.gnumcueclipse.managedbuild.cross.arm");
		add(new DirectoryFieldEditor("buildTools.path", "Build tools folder:", getFieldEditorParent()),
				"ilg.gnumcueclipse.managedbuild.cross");
		add(new DirectoryFieldEditor("install.folder", "OpenOCD folder:", getFieldEditorParent()),
				"ilg.gnumcueclipse.debug.gdbjtag.openocd");
		add(new StringFieldEditor("executable.name", "OpenOCD executable:", getFieldEditorParent()),
				"ilg.gnumcueclipse.debug.gdbjtag.openocd");
	}

	private void add(FieldEditor editor, String node) {
		stores.put(editor, new ScopedPreferenceStore(ConfigurationScope.INSTANCE, node));
		addField(editor);
	}

	@Override
	protected void initialize() {
		// The page gives every field one store; each field is moved to its own node here.
		super.initialize();
		for (Map.Entry<FieldEditor, ScopedPreferenceStore> entry : stores.entrySet()) {
			entry.getKey().setPreferenceStore(entry.getValue());
			entry.getKey().load();
		}
	}

	@Override
	public boolean performOk() {
		super.performOk();
		try {
			for (ScopedPreferenceStore store : stores.values()) {
				store.save();
			}
		} catch (IOException e) {
			setErrorMessage(e.getMessage());
			return false;
		}
		return true;
	}
}
