/*
 * Each widget listener copies its value into a plain field, and the getters read only those
 * fields. The choices cascade: vendorChanged refills the series combo and calls seriesChanged,
 * which refills the templates and calls templateChanged, which refills the debug links and ends in
 * validate. The lists vendorDirs, seriesDirs and templateZips run parallel to their combos, so a
 * combo's selection index picks the folder or zip behind it. createControl starts the chain by
 * calling vendorChanged, so every combo is filled before the page is shown.
 */
package wizard;

import autoStart.AutoStartAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import misalia.Debugger;
import misalia.MCU;
import misalia.VendorComponent;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The new project wizard's one page: project name and location, then vendor, series, MCU template
 * (template/wizard/<vendor>/<core>/<series>/<OS type>/<MCU>.zip) and debug link, or a self-defined
 * project with a toolchain. The getters return fields that the widgets update, because
 * NewProjectWizard reads some of them off the UI thread.
 */
public class NewWizardPage extends WizardPage {
	private String name = "";
	/**
	 * Defaults to the workspace root's file-system location, read when the page is constructed.
	 */
	private String location = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
	private boolean bCreateDir = true;
	private String vendor = "";
	private String series = "";
	/**
	 * Null while no template zip is selected; validate blocks the page on null unless the project
	 * is self-defined.
	 */
	private String template;
	private String link = "";
	private boolean selfDefine;
	/**
	 * Matches comboToolchain.select(0), so the field and the combo agree before any selection
	 * event.
	 */
	private String toolchain = NewProjectWizard.toolchainNames[0];

	// Folders and zips behind the items of the combos, in the same order
	private File[] vendorDirs = new File[0];
	/**
	 * Item i of comboSeries and of comboTemplate stands for element i here; each list is cleared
	 * together with its combo.
	 */
	private ArrayList<File> seriesDirs = new ArrayList<File>();
	private ArrayList<File> templateZips = new ArrayList<File>();

	Text textName;
	Text textLocation;
	Button btnCreateDir;
	Combo comboVendor;
	Combo comboSeries;
	Combo comboTemplate;
	Combo comboLink;
	Button btnSelfDefine;
	Combo comboToolchain;

	NewWizardPage() {
		super("NewWizardPage"); //$NON-NLS-1$
		setTitle(Messages.NewWizardPage_1);
		setDescription(Messages.NewWizardPage_0);
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(3, false));
		setControl(container);

		textName = new Text(container, SWT.BORDER);
		row(container, Messages.NewWizardPage_2, textName);
		// The name is trimmed and checked on every keystroke.
		textName.addModifyListener(e -> {
			name = textName.getText().trim();
			validate();
		});

		new Label(container, SWT.NONE).setText(Messages.NewWizardPage_3);
		textLocation = new Text(container, SWT.BORDER);
		textLocation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		textLocation.setText(location);
		textLocation.addModifyListener(e -> {
			location = textLocation.getText().trim();
			validate();
		});
		Button btnBrowse = new Button(container, SWT.PUSH);
		btnBrowse.setText(Messages.NewWizardPage_4);
		btnBrowse.addListener(SWT.Selection, e -> {
			DirectoryDialog dialog = new DirectoryDialog(getShell());
			dialog.setFilterPath(location);
			String path = dialog.open();
			// A cancelled dialog returns null and keeps the field; setText fires the modify
			// listener, which updates location and validates.
			if (path != null)
				textLocation.setText(path);
		});

		// The empty label fills the first column, so the checkbox lines up under the fields.
		new Label(container, SWT.NONE);
		btnCreateDir = new Button(container, SWT.CHECK);
		btnCreateDir.setLayoutData(span(2));
		btnCreateDir.setText(Messages.NewWizardPage_5);
		btnCreateDir.setSelection(bCreateDir);
		btnCreateDir.addListener(SWT.Selection, e -> bCreateDir = btnCreateDir.getSelection());

		comboVendor = row(container, Messages.NewWizardPage_6, new Combo(container, SWT.READ_ONLY));
		comboSeries = row(container, Messages.NewWizardPage_7, new Combo(container, SWT.READ_ONLY));
		comboTemplate = row(container, Messages.NewWizardPage_8, new Combo(container, SWT.READ_ONLY));
		comboLink = row(container, Messages.NewWizardPage_9, new Combo(container, SWT.READ_ONLY));
		comboVendor.addListener(SWT.Selection, e -> vendorChanged());
		comboSeries.addListener(SWT.Selection, e -> seriesChanged());
		comboTemplate.addListener(SWT.Selection, e -> templateChanged());
		// The link is not validated, so a change only updates the field.
		comboLink.addListener(SWT.Selection, e -> link = comboLink.getText());

		btnSelfDefine = new Button(container, SWT.CHECK);
		btnSelfDefine.setText(Messages.NewWizardPage_10);
		comboToolchain = new Combo(container, SWT.READ_ONLY);
		comboToolchain.setLayoutData(span(2));
		comboToolchain.setItems(NewProjectWizard.toolchainNames);
		comboToolchain.select(0);
		comboToolchain.setEnabled(false);
		comboToolchain.addListener(SWT.Selection, e -> toolchain = comboToolchain.getText());
		// Toggling swaps which of the two combos is enabled; the chosen template is kept, and
		// validate runs again because self-define lifts the template requirement.
		btnSelfDefine.addListener(SWT.Selection, e -> {
			selfDefine = btnSelfDefine.getSelection();
			comboToolchain.setEnabled(selfDefine);
			comboTemplate.setEnabled(!selfDefine);
			validate();
		});

		// A copy: the wizard clears its list when Finish is pressed
		vendorDirs = ((NewProjectWizard) getWizard()).getVendorlist().toArray(new File[0]);
		String[] vendorNames = new String[vendorDirs.length];
		for (int i = 0; i < vendorDirs.length; i++)
			vendorNames[i] = vendorDirs[i].getName();
		comboVendor.setItems(vendorNames);
		// With no vendors, select(0) is ignored by SWT, the selection index stays -1, and the
		// cascade leaves vendor and series empty and template null.
		comboVendor.select(0);
		vendorChanged();
	}

	private static GridData span(int columns) {
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = columns;
		return gd;
	}

	/** A label and a control over the two other columns. */
	private static <T extends Control> T row(Composite container, String label, T control) {
		Label labelControl = new Label(container, SWT.NONE);
		labelControl.setText(label);
		// The label is created after its control, so moveAbove puts it first in the grid's order,
		// in the column before the control.
		labelControl.moveAbove(control);
		control.setLayoutData(span(2));
		return control;
	}

	/** Sub-folders of a folder, sorted by name. */
	private static File[] folders(File dir) {
		// listFiles gives null when the folder cannot be read; that is treated as having no
		// sub-folders.
		File[] files = dir.listFiles(File::isDirectory);
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}

	/** Lists the series of the vendor: <vendor>/<ARM|RISC-V>/<series>. */
	private void vendorChanged() {
		int index = comboVendor.getSelectionIndex();
		// This folder name is later matched against VendorComponent.getVendor in templateChanged.
		vendor = index < 0 ? "" : vendorDirs[index].getName();
		seriesDirs.clear();
		comboSeries.removeAll();
		if (index >= 0) {
			// The series of both core folders go into one flat list, so a series name found under
			// both cores shows twice.
			for (File core : folders(vendorDirs[index])) {
				for (File seriesDir : folders(core)) {
					seriesDirs.add(seriesDir);
					comboSeries.add(seriesDir.getName());
				}
			}
		}
		// Selects the first series, or nothing when the list is empty; seriesChanged then handles
		// both cases.
		comboSeries.select(0);
		seriesChanged();
	}

	/** Lists the templates of the series: <series>/<OS type>/<MCU>.zip, shown as <OS type>/<MCU>. */
	private void seriesChanged() {
		int index = comboSeries.getSelectionIndex();
		series = index < 0 ? "" : seriesDirs.get(index).getName();
		templateZips.clear();
		comboTemplate.removeAll();
		if (index >= 0) {
			for (File os : folders(seriesDirs.get(index))) {
				// Only files ending in .zip count; a zip os1/m1.zip shows as "os1/m1".
				File[] zips = os.listFiles((dir, fileName) -> fileName.endsWith(".zip")); //$NON-NLS-1$
				Arrays.sort(zips);
				for (File zip : zips) {
					templateZips.add(zip);
					comboTemplate.add(os.getName() + "/" + mcuName(zip)); //$NON-NLS-1$
				}
			}
		}
		comboTemplate.select(0);
		templateChanged();
	}

	private static String mcuName(File zip) {
		// Cuts off the four characters of ".zip": "m1.zip" gives "m1".
		return zip.getName().substring(0, zip.getName().length() - ".zip".length()); //$NON-NLS-1$
	}

	/** Lists the debuggers that the vendor's manifest gives the chosen MCU. */
	private void templateChanged() {
		int index = comboTemplate.getSelectionIndex();
		// The zip's absolute path is what getSelectedTemplate returns for a project that is not
		// self-defined.
		template = index < 0 ? null : templateZips.get(index).getAbsolutePath();
		comboLink.removeAll();
		for (VendorComponent vendorComponent : AutoStartAction.getVendorComponentList()) {
			// Only the manifest whose vendor equals the folder name counts, and only an MCU whose
			// name equals the zip name exactly adds its debuggers.
			if (index >= 0 && vendorComponent.getVendor().equals(vendor)) {
				for (MCU mcu : vendorComponent.getMcuList()) {
					if (mcu.getName().equals(mcuName(templateZips.get(index)))) {
						for (Debugger debugger : mcu.getDebuggerList())
							comboLink.add(debugger.getName());
					}
				}
			}
		}
		// The first debugger is preselected; with none, nothing is selected and link takes the
		// combo's text.
		comboLink.select(0);
		link = comboLink.getText();
		validate();
	}

	private void validate() {
		String error = null;
		// The empty-name check runs first, so an empty name shows NewWizardPage_11 and not the
		// workspace's message.
		IStatus status = ResourcesPlugin.getWorkspace().validateName(name, IResource.PROJECT);
		if (name.isEmpty())
			error = Messages.NewWizardPage_11;
		else if (!status.isOK())
			error = status.getMessage();
		else if (!selfDefine && template == null)
			error = Messages.NewWizardPage_12;
		// A null error clears the message; the page is complete only when there is no error.
		setErrorMessage(error);
		setPageComplete(error == null);
	}

	/** Called when a folder of this name is already at the location. */
	public void updateProjName(String projName) {
		// The message stays until the next validate, which any field change triggers.
		setErrorMessage(NLS.bind(Messages.NewWizardPage_13, projName));
		setPageComplete(false);
	}

	/** The project name. */
	@Override
	public String getName() {
		// Overrides WizardPage.getName, which would otherwise give the page name "NewWizardPage".
		return name;
	}

	public String getLocation() {
		return location;
	}

	public boolean isbCreateDir() {
		return bCreateDir;
	}

	public String getVendor() {
		return vendor;
	}

	public String getSeries() {
		return series;
	}

	/**
	 * The chosen template zip; for a self-defined project, the zip that the wizard makes of
	 * template/wizard/<name>.
	 */
	public String getSelectedTemplate() {
		// The path comes from the current name: name "demo" gives
		// <install>/template/wizard/demo.zip, whatever template is selected.
		if (selfDefine)
			return Platform.getInstallLocation().getURL().getFile() + "template" + File.separator + "wizard" //$NON-NLS-1$ //$NON-NLS-2$
					+ File.separator + name + ".zip"; //$NON-NLS-1$
		return template;
	}

	public String getDebuggerLink() {
		return link;
	}

	public boolean isSelfDefine() {
		return selfDefine;
	}

	/** A name of NewProjectWizard.toolchainNames, naming template/<toolchain>.cproject. */
	public String getSelfDefineToolchain() {
		// Changes only on a selection in comboToolchain; until then it is the first toolchain
		// name.
		return toolchain;
	}
}
