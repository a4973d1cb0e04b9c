/*
 * A wizard page with a read-only combo that offers the compiler names from
 * NewProjectWizard.toolchainNames, and three radio buttons for the kind of build output. The page
 * always reports itself complete and never enables Next, so the wizard can finish from it
 * directly. getTcIndex reads the chosen compiler back and needs createControl to have run first.
 */
package wizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class NewWizardToolchainPage extends WizardPage {
	private Combo comboTc;

	/**
	 * The page name and the description use the same message key; the title uses a different one.
	 */
	protected NewWizardToolchainPage() {
		super(Messages.NewWizardPage_32);

		setTitle(Messages.NewWizardPage_1);
		setDescription(Messages.NewWizardPage_32);
	}

	@Override
	@SuppressWarnings("unused")
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		final Composite container = new Composite(parent, SWT.SHADOW_IN);
		setControl(container);
		GridLayout layout = new GridLayout(3, false);
		container.setLayout(layout);

		Label buildTcLabel = new Label(container, SWT.NONE);
		buildTcLabel.setText("Compiler:");
		final GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		buildTcLabel.setLayoutData(gd);

		// Read-only, so only listed names can be picked. select(0) preselects the first entry;
		// with an empty name array nothing is selected.
		comboTc = new Combo(container, SWT.SHADOW_IN | SWT.READ_ONLY);
		comboTc.setItems(NewProjectWizard.toolchainNames);
		comboTc.select(0);
		final GridData gridData2 = new GridData(GridData.FILL_HORIZONTAL);
		gridData2.horizontalSpan = 2;
		comboTc.setLayoutData(gridData2);

		// The three radio buttons share one parent, which makes them a single mutually exclusive
		// group, and they fill one three-column row. None is selected at start.
		final Button buttonTargetElf = new Button(container, SWT.RADIO);
		buttonTargetElf.setText("Executable");
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		buttonTargetElf.setLayoutData(gridData);

		final Button buttonTargetSo = new Button(container, SWT.RADIO);
		buttonTargetSo.setText("Shared Library");
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		buttonTargetSo.setLayoutData(gridData);

		final Button buttonTargetLib = new Button(container, SWT.RADIO);
		buttonTargetLib.setText("Static Library");
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		buttonTargetLib.setLayoutData(gridData);

		initControls();
		addListeners();
	}

	private void addListeners() {
	}

	private void initControls() {
	}

	/**
	 * Keeps the Next button disabled while this page is shown.
	 */
	public boolean canFlipToNextPage() {
		return false;
	}

	/**
	 * Always true, so the wizard can finish from this page without any further input.
	 */
	public boolean isPageComplete() {
		return true;
	}

	/**
	 * Returns the position in NewProjectWizard.toolchainNames, or -1 when nothing is selected.
	 * comboTc is null until createControl has run.
	 */
	public int getTcIndex() {
		return comboTc.getSelectionIndex();
	}
}
