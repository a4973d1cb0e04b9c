/*
 * Loads the user-visible strings of the new-project and new-solution wizards from a message
 * bundle, using Eclipse's NLS mechanism. When the class is first loaded, the static initializer
 * gives each public static String field the value of the bundle key with the same name. Other
 * classes then read the fields directly, for example as dialog titles and texts.
 */
package wizard;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Resolved by NLS as the properties resource wizard/messages on the class path, with
	 * locale-specific variants taking precedence.
	 */
	private static final String BUNDLE_NAME = "wizard.messages"; //$NON-NLS-1$
	/**
	 * Each field name is a key in the bundle, so renaming a field means renaming its key in the
	 * properties files too; the numeric suffixes carry no order.
	 */
	public static String NewProjectWizard_0;
	public static String NewProjectWizard_1;
	public static String NewProjectWizard_12;
	public static String NewProjectWizard_13;
	public static String NewProjectWizard_14;
	public static String NewProjectWizard_18;
	public static String NewProjectWizard_2;
	public static String NewProjectWizard_3;
	public static String NewProjectWizard_4;
	public static String NewProjectWizard_5;
	public static String NewProjectWizard_7;
	public static String NewProjectWizard_8;
	public static String NewProjectWizard_9;
	public static String NewProjectWizard_10;
	public static String NewProjectWizard_11;
	public static String NewProjectWizard_6;
	public static String NewSolutionDialog_0;
	public static String NewSolutionDialog_13;
	public static String NewSolutionDialog_14;
	public static String NewSolutionDialog_2;
	public static String NewSolutionDialog_4;
	public static String NewSolutionWizard_0;
	public static String NewSolutionWizard_1;
	public static String NewSolutionWizard_2;
	public static String NewWizardPage_0;
	public static String NewWizardPage_1;
	public static String NewWizardPage_2;
	public static String NewWizardPage_3;
	public static String NewWizardPage_4;
	public static String NewWizardPage_5;
	public static String NewWizardPage_6;
	public static String NewWizardPage_7;
	public static String NewWizardPage_8;
	public static String NewWizardPage_9;
	public static String NewWizardPage_10;
	public static String NewWizardPage_11;
	public static String NewWizardPage_12;
	public static String NewWizardPage_13;
	public static String NewWizardPage_14;
	public static String NewWizardPage_15;
	public static String NewWizardPage_16;
	public static String NewWizardPage_17;
	public static String NewWizardPage_18;
	public static String NewWizardPage_19;
	public static String NewWizardPage_20;
	public static String NewWizardPage_21;
	public static String NewWizardPage_22;
	public static String NewWizardPage_23;
	public static String NewWizardPage_24;
	public static String NewWizardPage_25;
	public static String NewWizardPage_26;
	public static String NewWizardPage_27;
	public static String NewWizardPage_28;
	public static String NewWizardPage_29;
	public static String NewWizardPage_30;
	public static String NewWizardPage_31;
	public static String NewWizardPage_32;
	public static String NewWizardPage2_2;
	public static String NewWizardPage2_3;
	public static String NewWizardPage2_4;
	public static String NewWizardPage2_5;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so that the class is never instantiated; only its static fields are meant to be
	 * used.
	 */
	private Messages() {
	}
}
