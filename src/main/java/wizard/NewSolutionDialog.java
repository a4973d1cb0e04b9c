/*
 * A modal title-area dialog that asks for the path of a new solution file, plus OpenOCD, build
 * tools and ARM and RISC-V toolchain settings. createDialogArea builds four collapsible form
 * sections. Each tool field starts with a value read from one of four configuration-scope
 * preference stores, and each Browse button replaces a field with a chosen file or folder.
 * okPressed refuses to close while the solution path is empty, then copies every field into plain
 * string fields that the getters expose after the dialog has closed. Nothing here writes back to
 * the preference stores.
 */
package wizard;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class NewSolutionDialog extends TitleAreaDialog {
	private static final String EMPTY_STR = "";
	/**
	 * Pixel width hints for the label column and the text column of every three-column section
	 * grid; buttons get no hint and size to their text.
	 */
	private static final int LABEL_LEN = 130;
	private static final int TEXT_LEN = 410;

	private final String headerTitle;
	private final String message;

	private String title;
	/**
	 * Starts as an empty string so getFilePath never returns null, even after Cancel; the tool
	 * fields below have no initializer and stay null unless OK succeeds.
	 */
	private String filePath = "";

	private String buildToolsPath;
	private String armTcPath;
	private String rvTcPath;
	private String openocdPath;
	private String openocdName;

	private Label label;
	private Text text;
	private Text textBuildTools;
	private Text textARM;
	private Text textRV;
	private Text textOpenocdName;
	private Text textOpenocdPath;

	private Button btnBrowse;
	private Button btnBrowseBuildTools;
	private Button btnBrowseARM;
	private Button btnBrowseRV;
	private Button btnBrowseOpenocd;

	/**
	 * Each store is bound to one plugin qualifier in configuration scope and is only read, to
	 * prefill the matching text fields when the dialog area is built.
	 */
	ScopedPreferenceStore scopedPreferenceStoreOpenOCD = new ScopedPreferenceStore(
			ConfigurationScope.INSTANCE, "ilg.gnumcueclipse.debug.gdbjtag.openocd");
	ScopedPreferenceStore scopedPreferenceStoreBuildTools = new ScopedPreferenceStore(
			ConfigurationScope.INSTANCE, "ilg.gnumcueclipse.managedbuild.cross");
	ScopedPreferenceStore scopedPreferenceStoreARM = new ScopedPreferenceStore(
			ConfigurationScope.INSTANCE, "ilg.gnumcueclipse.managedbuild.cross.arm");
	ScopedPreferenceStore scopedPreferenceStoreRiscv = new ScopedPreferenceStore(
			ConfigurationScope.INSTANCE, "ilg.gnumcueclipse.managedbuild.cross.riscv");

	/**
	 * Passes the same message key as both window title and header title, and a second key as the
	 * header message.
	 */
	public NewSolutionDialog(final Shell parentShell) {
		this(parentShell, Messages.NewSolutionDialog_0, Messages.NewSolutionDialog_0,
				Messages.NewSolutionDialog_2);

		// This adds SWT.SHEET to the inherited shell style. It must run before the shell is
		// created to take effect, and only this constructor adds it.
		setShellStyle(getShellStyle() | SWT.SHEET);
	}

	/**
	 * Only stores the texts, because the shell and title area do not exist yet; configureShell
	 * applies the window title and createDialogArea applies the header title and message.
	 */
	public NewSolutionDialog(final Shell parentShell, final String title, final String headerTitle,
			final String message) {
		super(parentShell);

		this.title = title;
		this.headerTitle = headerTitle;
		this.message = message;
	}

	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// TitleAreaDialog builds its title area before calling createDialogArea, so the header
		// title and message can be set here.
		setTitle(headerTitle);
		setMessage(message);
		// Dialog.createDialogArea returns a Composite, which makes this cast hold; all four
		// sections are added to userComp inside it.
		final Composite parentComposite = (Composite) super.createDialogArea(parent);
		final Composite userComp = new Composite(parentComposite, SWT.SHADOW_IN);
		GridLayout layout = new GridLayout();
		// Margins and spacing are converted from dialog units, so they scale with the dialog font,
		// whose metrics Dialog sets up before this method runs.
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		userComp.setLayout(layout);
		userComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		userComp.setFont(parentComposite.getFont());

		{
			// Each section gets its own FormToolkit, and the dispose listener releases it together
			// with the section when the dialog closes.
			final FormToolkit toolkitSolution = new FormToolkit(parent.getDisplay());
			final Section sectionSolution = toolkitSolution.createSection(userComp,
					Section.DESCRIPTION | Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
			sectionSolution.addDisposeListener(e -> toolkitSolution.dispose());
			sectionSolution.setText("New Solution Path");
			GridData gd = new GridData(GridData.FILL_BOTH);
			gd.verticalIndent = 7;
			sectionSolution.setLayoutData(gd);
			sectionSolution.setLayout(new GridLayout());
			final Composite compositeSolution = toolkitSolution.createComposite(sectionSolution);
			compositeSolution.setLayoutData(new GridData(GridData.FILL_BOTH));
			// Three columns per row: label, text, button. Every row has to fill all three cells,
			// or the next widgets shift into the wrong columns.
			compositeSolution.setLayout(new GridLayout(3, false));
			sectionSolution.setClient(compositeSolution);

			label = toolkitSolution.createLabel(compositeSolution, "New Solution Path:", SWT.NONE);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.widthHint = LABEL_LEN;
			label.setLayoutData(gd);

			// Read-only, so the path can only come from the Browse file dialog; okPressed rejects
			// the dialog while this stays empty.
			text = toolkitSolution.createText(compositeSolution, EMPTY_STR, SWT.BORDER | SWT.READ_ONLY);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.widthHint = TEXT_LEN;
			text.setLayoutData(gd);

			btnBrowse = toolkitSolution.createButton(compositeSolution, Messages.NewSolutionDialog_4, SWT.PUSH);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			btnBrowse.setLayoutData(gd);
			btnBrowse.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// The SAVE style lets the user type the name of a file that does not exist
					// yet, and the filter lists only .wvsln files. open returns null on Cancel,
					// and the field then keeps its earlier value.
					FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
					fileDialog.setText(Messages.NewSolutionWizard_0);
					fileDialog.setFilterExtensions(new String[] { "*.wvsln" });
					fileDialog.setFilterNames(new String[] { "MRS Solotion(*.wvsln)" });
					String savePath = fileDialog.open();
					if (savePath != null) {
						text.setText(savePath);
						text.setToolTipText(savePath);
					}
				}
			});
		}

		{
			/* OpenOCD Path */
			final FormToolkit toolkitOpenOCD = new FormToolkit(parent.getDisplay());
			final Section sectionOpenOCD = toolkitOpenOCD.createSection(userComp,
					Section.DESCRIPTION | Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
			sectionOpenOCD.addDisposeListener(e -> toolkitOpenOCD.dispose());
			sectionOpenOCD.setText("OpenOCD");
			GridData gd = new GridData(GridData.FILL_BOTH);
			gd.verticalIndent = 7;
			sectionOpenOCD.setLayoutData(gd);
			sectionOpenOCD.setLayout(new GridLayout());
			final Composite compositeOpenOCD = toolkitOpenOCD.createComposite(sectionOpenOCD);
			compositeOpenOCD.setLayoutData(new GridData(GridData.FILL_BOTH));
			compositeOpenOCD.setLayout(new GridLayout(3, false));
			sectionOpenOCD.setClient(compositeOpenOCD);
			Label labelOpenocdName = toolkitOpenOCD.createLabel(compositeOpenOCD, "OpenOCD Name:", SWT.NONE);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.widthHint = LABEL_LEN;
			labelOpenocdName.setLayoutData(gd);

			// Unlike the path fields this one is editable, prefilled from the executable.name key.
			// Its tooltip is set once from the initial text and is not updated as the user types.
			textOpenocdName = toolkitOpenOCD.createText(compositeOpenOCD,
					scopedPreferenceStoreOpenOCD.getString("executable.name"), SWT.BORDER);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.widthHint = TEXT_LEN;
			textOpenocdName.setLayoutData(gd);
			textOpenocdName.setToolTipText(textOpenocdName.getText());

			// The name row has no Browse button, so this blank label takes the third cell and
			// keeps the Path row aligned in the three-column grid.
			Label empty = toolkitOpenOCD.createLabel(compositeOpenOCD, EMPTY_STR, SWT.NONE);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			empty.setLayoutData(gd);

			Label labelOpenocd = toolkitOpenOCD.createLabel(compositeOpenOCD, "OpenOCD Path:", SWT.NONE);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.widthHint = LABEL_LEN;
			labelOpenocd.setLayoutData(gd);

			// Prefilled from the install.folder key and read-only, so only the directory chooser
			// below can change it.
			textOpenocdPath = toolkitOpenOCD.createText(compositeOpenOCD,
					scopedPreferenceStoreOpenOCD.getString("install.folder"), SWT.BORDER | SWT.READ_ONLY);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.widthHint = TEXT_LEN;
			textOpenocdPath.setLayoutData(gd);
			textOpenocdPath.setToolTipText(textOpenocdPath.getText());

			btnBrowseOpenocd = toolkitOpenOCD.createButton(compositeOpenOCD, Messages.NewSolutionDialog_4, SWT.PUSH);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			btnBrowseOpenocd.setLayoutData(gd);
			btnBrowseOpenocd.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// DirectoryDialog.open returns null on Cancel, so the field and its tooltip
					// are only replaced when a folder was actually chosen.
					DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
					directoryDialog.setText(Messages.NewSolutionWizard_0);
					String path = directoryDialog.open();

					if (path != null) {
						textOpenocdPath.setText(path);
						textOpenocdPath.setToolTipText(path);
					}
				}
			});
		}

		{
			/* Build Tools */
			final FormToolkit toolkitBuildTools = new FormToolkit(parent.getDisplay());
			final Section sectionBuildTools = toolkitBuildTools.createSection(userComp,
					Section.DESCRIPTION | Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
			sectionBuildTools.addDisposeListener(e -> toolkitBuildTools.dispose());
			sectionBuildTools.setText("Build Tool");
			GridData gd = new GridData(GridData.FILL_BOTH);
			gd.verticalIndent = 7;
			sectionBuildTools.setLayoutData(gd);
			sectionBuildTools.setLayout(new GridLayout());
			final Composite compositeBuildTools = toolkitBuildTools.createComposite(sectionBuildTools);
			compositeBuildTools.setLayoutData(new GridData(GridData.FILL_BOTH));
			compositeBuildTools.setLayout(new GridLayout(3, false));
			sectionBuildTools.setClient(compositeBuildTools);
			Label labelBuildTools = toolkitBuildTools.createLabel(compositeBuildTools, "Build Tools Path:",
					SWT.NONE);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.widthHint = LABEL_LEN;
			labelBuildTools.setLayoutData(gd);

			// Prefilled from the buildTools.path key of the build-tools store; if that key has no
			// value the field starts empty and is copied out as such on OK.
			textBuildTools = toolkitBuildTools.createText(compositeBuildTools,
					scopedPreferenceStoreBuildTools.getString("buildTools.path"), SWT.BORDER | SWT.READ_ONLY);

			textBuildTools.setToolTipText(textBuildTools.getText());
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.widthHint = TEXT_LEN;
			textBuildTools.setLayoutData(gd);

			btnBrowseBuildTools = toolkitBuildTools.createButton(compositeBuildTools, Messages.NewSolutionDialog_4,
					SWT.PUSH);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			btnBrowseBuildTools.setLayoutData(gd);
			btnBrowseBuildTools.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
					directoryDialog.setText(Messages.NewSolutionWizard_0);
					String path = directoryDialog.open();

					if (path != null) {
						textBuildTools.setText(path);
						textBuildTools.setToolTipText(path);
					}
				}
			});
		}

		{
			/* Toolchain */
			final FormToolkit toolkitToolchain = new FormToolkit(parent.getDisplay());
			final Section sectionToolchain = toolkitToolchain.createSection(userComp,
					Section.DESCRIPTION | Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
			sectionToolchain.addDisposeListener(e -> toolkitToolchain.dispose());
			sectionToolchain.setText("Toolchain");
			GridData gd = new GridData(GridData.FILL_BOTH);
			gd.verticalIndent = 7;
			sectionToolchain.setLayoutData(gd);
			sectionToolchain.setLayout(new GridLayout());
			final Composite compositeToolchain = toolkitToolchain.createComposite(sectionToolchain);
			compositeToolchain.setLayoutData(new GridData(GridData.FILL_BOTH));
			compositeToolchain.setLayout(new GridLayout(3, false));
			sectionToolchain.setClient(compositeToolchain);

			Label labelARM = toolkitToolchain.createLabel(compositeToolchain, "ARM Toolchain:", SWT.NONE);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			// widthHint is assigned after gd is attached, which still takes effect because the
			// layout reads this same GridData object when it runs.
			labelARM.setLayoutData(gd);
			gd.widthHint = LABEL_LEN;

			// Prefilled from a key of the ARM store. The RISC-V field below reads a key of the
			// RISC-V store and follows the same pattern.
			textARM = toolkitToolchain.createText(compositeToolchain,
					scopedPreferenceStoreARM.getString("toolchain.path.962691777"),
					SWT.BORDER | SWT.READ_ONLY);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.widthHint = TEXT_LEN;
			textARM.setLayoutData(gd);
			textARM.setToolTipText(textARM.getText());

			btnBrowseARM = toolkitToolchain.createButton(compositeToolchain, Messages.NewSolutionDialog_4,
					SWT.PUSH);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			btnBrowseARM.setLayoutData(gd);
			btnBrowseARM.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
					directoryDialog.setText(Messages.NewSolutionWizard_0);
					String path = directoryDialog.open();

					if (path != null) {
						textARM.setText(path);
						textARM.setToolTipText(path);
					}
				}
			});

			Label labelRV = toolkitToolchain.createLabel(compositeToolchain, "RISC-V Toolchain:", SWT.NONE);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			labelRV.setLayoutData(gd);
			gd.widthHint = LABEL_LEN;

			textRV = toolkitToolchain.createText(compositeToolchain,
					scopedPreferenceStoreRiscv.getString("toolchain.path.512258282"),
					SWT.BORDER | SWT.READ_ONLY);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.widthHint = TEXT_LEN;
			textRV.setLayoutData(gd);
			textRV.setToolTipText(textRV.getText());

			btnBrowseRV = toolkitToolchain.createButton(compositeToolchain, Messages.NewSolutionDialog_4,
					SWT.PUSH);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			btnBrowseRV.setLayoutData(gd);
			btnBrowseRV.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
					directoryDialog.setText(Messages.NewSolutionWizard_0);
					String path = directoryDialog.open();

					if (path != null) {
						textRV.setText(path);
						textRV.setToolTipText(path);
					}
				}
			});
		}

		// Hides the help control that TitleAreaDialog would otherwise offer.
		setHelpAvailable(false);

		// Runs after all sections exist so that every widget, including those created by the form
		// toolkits, gets the dialog font.
		Dialog.applyDialogFont(parentComposite);
		return parentComposite;
	}

	@Override
	protected void okPressed() {
		// Only the solution path is required; the tool fields may be empty and are copied
		// unchanged. Returning before super.okPressed keeps the dialog open.
		if (text.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), Messages.NewSolutionDialog_13,
					Messages.NewSolutionDialog_14);
			return;
		}

		// The copies must happen before super.okPressed, because that closes the dialog and
		// disposes the widgets, after which getText would fail.
		filePath = text.getText();

		buildToolsPath = textBuildTools.getText();
		armTcPath = textARM.getText();
		rvTcPath = textRV.getText();

		openocdPath = textOpenocdPath.getText();
		openocdName = textOpenocdName.getText();

		super.okPressed();
	}

	/**
	 * Meant to be read after open has returned. It holds the path chosen in the file dialog, or an
	 * empty string if OK was never accepted.
	 */
	public String getFilePath() {
		return filePath;
	}

	@Override
	public void setMessage(String newMessage) {
		super.setMessage(newMessage);
	}

	/**
	 * This and the other tool getters return null unless okPressed got past the empty-path check.
	 */
	public String getBuildToolsPath() {
		return buildToolsPath;
	}

	public String getArmTcPath() {
		return armTcPath;
	}

	public String getRvTcPath() {
		return rvTcPath;
	}

	public String getOpenocdPath() {
		return openocdPath;
	}

	public String getOpenocdName() {
		return openocdName;
	}
}
