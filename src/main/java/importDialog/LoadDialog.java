package importDialog;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for a project file (.wvproj, .project) or a solution file (.wvsln). OK is enabled only while
 * the field names an existing file of one of those kinds; getFilePath returns it after OK.
 */
public class LoadDialog extends TitleAreaDialog {
	private static final String[] EXTENSIONS = { ".wvproj", ".project", ".wvsln" };

	private Text text;
	private String filePath = "";

	public LoadDialog(Shell parentShell) {
		super(parentShell);
		setHelpAvailable(false);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.NewImportDialog_0);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.NewImportDialog_1);
		setMessage(Messages.NewImportDialog_2);
		Composite area = (Composite) super.createDialogArea(parent);
		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		new Label(composite, SWT.NONE).setText(Messages.NewImportDialog_3);
		text = new Text(composite, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 400;
		text.setLayoutData(gd);
		text.addModifyListener(e -> validate());

		Button browse = new Button(composite, SWT.PUSH);
		browse.setText(Messages.NewImportDialog_4);
		browse.addListener(SWT.Selection, e -> {
			FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
			fileDialog.setFilterExtensions(new String[] { "*.wvproj;*.project;*.wvsln" });
			String path = fileDialog.open();
			// A cancelled browse keeps what the field holds.
			if (path != null) {
				text.setText(path);
			}
		});
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		validate();
	}

	private void validate() {
		Button ok = getButton(IDialogConstants.OK_ID);
		if (ok == null) {
			return;
		}
		String path = text.getText().trim();
		boolean valid = false;
		for (String extension : EXTENSIONS) {
			valid |= path.endsWith(extension);
		}
		valid &= new File(path).isFile();
		// An empty field is not an error yet, only not enough to go on.
		setErrorMessage(valid || path.isEmpty() ? null : Messages.NewImportDialog_5);
		ok.setEnabled(valid);
	}

	@Override
	protected void okPressed() {
		filePath = text.getText().trim();
		super.okPressed();
	}

	public String getFilePath() {
		return filePath;
	}
}
