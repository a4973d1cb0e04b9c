/*
 * Builds a project property page for choosing a vendor, an MCU and a debug link, which are read
 * from and saved to the project's MRSTemplate. The vendor list is loaded in initializeDialogUnits,
 * which PreferencePage calls before createContents, so initControls can build the combos from it.
 * initControls fills the combos from the vendor, prjMcu and link fields. The listeners refill the
 * MCU and link items as the selection changes, and updateControlStatus decides whether the page is
 * valid. performApply saves the choice, calls AutoStartAction.updateLaunchContent and
 * MRSUtils.updateProjectTc, then reloads the fields and combos; performDefaults clears the fields
 * and rebuilds the combos.
 */
package misalia;

import autoStart.AutoStartAction;
import autoStart.MRSTemplate;
import autoStart.MRSUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.views.properties.PropertySheet;
import org.eclipse.ui.views.properties.PropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class DebuggerPage extends PropertyPage {

	private static final String NEWLINE = System.getProperty("line.separator", "\n");

	/**
	 * This is the only link offered while the vendor is "Others", so the link combo is never empty
	 * then and validation passes without an MCU.
	 */
	private static final String[] OTHER_LINK_ARR = {"Others"};
	/**
	 * Holds the vendor names in list order plus a trailing "Others". initControls builds it, and
	 * the listeners look up the selected index in it.
	 */
	private String[] vendorArr;

	private Combo comboVendor;
	private Combo comboMcu;
	private Combo comboLink;

	/**
	 * Set only in createContents, when the page element adapts to a project.
	 */
	private IProject project;

	/**
	 * These are the saved settings the combos are filled from, and a null or empty vendor means
	 * none is set. performApply replaces them with the applied choice, and performDefaults clears
	 * them.
	 */
	private String vendor;
	private String link;
	private String prjMcu;

	/**
	 * Holds the vendor components with their MCUs and each MCU's debuggers.
	 */
	private ArrayList<VendorComponent> list;

	// names of the MCU zips in the same series as the project MCU
	private ArrayList<String> listZipName = new ArrayList<>();

	public DebuggerPage() {
		setDescription(Messages.DebuggerPage_01);
	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#initializeDialogUnits(org.eclipse.swt.widgets.Control)
	 */
	@Override
	protected void initializeDialogUnits(Control testControl) {
		list = AutoStartAction.getVendorComponentList();

		super.initializeDialogUnits(testControl);
	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {

		// Only a project element gets controls; for any other element no fields are set and no
		// controls are built.
		IResource resource = Adapters.adapt(getElement(), IResource.class);
		if (resource instanceof IProject) {
			project = (IProject) resource;
		} else {
			return null;
		}

		MRSTemplate mrsTemplate = MRSTemplate.getTemplateFromProject( project);

		vendor = mrsTemplate.getVendor();
		link = mrsTemplate.getLink();
		prjMcu = mrsTemplate.getMcu();
		// The same-series zip names must be collected before initControls, which uses them as the
		// MCU items.
		if( prjMcu != null && ! prjMcu.isEmpty())
			parseSameSeriesItems();

		final Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);

		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parent.getFont());

		// vendor combo
		Label labelVendor = new Label(composite, SWT.NONE);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		labelVendor.setLayoutData(gd);
		labelVendor.setText(Messages.DebuggerPage_2);

		comboVendor = new Combo(composite, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		// Fixed width hints keep the three combos the same size. The vendor combo starts disabled,
		// and initControls enables it only when no vendor is stored.
		gd.widthHint = 130;
		comboVendor.setLayoutData(gd);
		comboVendor.setEnabled(false);

		// MCU combo
		Label labelMcu = new Label(composite, SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		labelMcu.setLayoutData(gd);
		labelMcu.setText(Messages.DebuggerPage_0);

		comboMcu = new Combo(composite, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.widthHint = 130;
		comboMcu.setLayoutData(gd);

		// debug link combo
		Label labelLink = new Label(composite, SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		labelLink.setLayoutData(gd);
		labelLink.setText(Messages.DebuggerPage_1);

		comboLink = new Combo(composite, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.widthHint = 130;
		comboLink.setLayoutData(gd);

		initControls();

		addListeners();

		return null;
	}

	/**
	 * Adds selection listeners to the vendor, MCU and link combos.
	 */
	private void addListeners() {
		comboVendor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String newVendor = comboVendor.getText();
				// Re-selects the item that matches the text. A text missing from vendorArr gives
				// -1, which Combo.select ignores as out of range.
				int index = Arrays.asList(vendorArr).indexOf(newVendor);
				comboVendor.select(index);

				// Choosing "Others" empties the MCU combo and offers only the "Others" link, which
				// updateControlStatus accepts without an MCU.
				switch(newVendor) {
					case "Others":{
						comboMcu.setItems(new String[0]);
						comboMcu.select(-1);

						comboLink.setItems(OTHER_LINK_ARR);
						comboLink.select(0);
						updateControlStatus();
						return;
					}
				}

				// Takes the first component with the chosen vendor name. If none matches, the MCU
				// and link combos keep their current items.
				VendorComponent vendorComponent = null;
				for(VendorComponent ele : list) {
					if(ele.getVendor().equals(newVendor)) {
						vendorComponent = ele;
						break;
					}
				}

				if(vendorComponent != null) {
					ArrayList<MCU> mculist = vendorComponent.getMcuList();

					String[] strMcuArr = new String[mculist.size()];

					String[] strLinkArr = null;
					for(int i = 0; i < mculist.size(); i++) {
						MCU mcu = mculist.get(i);
						strMcuArr[i] = mcu.getName();
					}

					comboMcu.setItems(strMcuArr);
					// The first MCU is chosen automatically and its debuggers become the link
					// items. For example, with MCUs A and B, A is selected and A's debugger names
					// are listed with the first one selected.
					comboMcu.select(0);

					// Every MCU whose name equals the first name is matched, so with duplicate
					// names the last one's debuggers are used.
					for(int i = 0; i < mculist.size(); i++) {
						MCU mcu = mculist.get(i);
						if(mcu.getName().equals(strMcuArr[0])) {
							ArrayList<Debugger> debuggerList = mcu.getDebuggerList();
							strLinkArr = new String[debuggerList.size()];
							for(int j = 0; j < debuggerList.size(); j++) {
								strLinkArr[j] = debuggerList.get(j).getName();
							}
						}
					}

					comboLink.setItems(strLinkArr);
					comboLink.select(0);
				}

				updateControlStatus();
			}
		});

		comboMcu.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String newVendor = comboVendor.getText();
				// Refills only the link combo, from the debuggers of the MCU named in the MCU
				// combo; the vendor is re-selected as in the vendor listener.
				String newPrjMcu = comboMcu.getText();

				int index = Arrays.asList(vendorArr).indexOf(newVendor);
				comboVendor.select(index);

				switch(newVendor) {
					case "Others":{
						comboLink.setItems(OTHER_LINK_ARR);
						comboLink.select(0);
						updateControlStatus();
						return;
					}
				}

				VendorComponent vendorComponent = null;
				for(VendorComponent ele : list) {
					if(ele.getVendor().equals(newVendor)) {
						vendorComponent = ele;
						break;
					}
				}

				if(vendorComponent != null) {
					ArrayList<MCU> mculist = vendorComponent.getMcuList();

					String[] strLinkArr = null;

					for(int i = 0; i < mculist.size(); i++) {
						MCU mcu = mculist.get(i);
						if(mcu.getName().equals(newPrjMcu)) {
							ArrayList<Debugger> debuggerList = mcu.getDebuggerList();
							strLinkArr = new String[debuggerList.size()];
							for(int j = 0; j < debuggerList.size(); j++) {
								strLinkArr[j] = debuggerList.get(j).getName();
							}
						}
					}

					// If no MCU of the vendor has that name, the link items stay as they were.
					if(strLinkArr != null) {
						comboLink.setItems(strLinkArr);
						comboLink.select(0);
					}
				}

				updateControlStatus();
			}
		});

		comboLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A link change only re-validates the page.
				updateControlStatus();
			}
		});
	}

	/**
	 * Fills the vendor, MCU and link combos from the current settings.
	 */
	private void initControls() {
		// Builds every vendor name followed by "Others". For example, vendors X and Y give {X, Y,
		// Others}.
		vendorArr = new String [list.size() + 1];

		for ( int i = 0; i < list.size(); i ++) {
			VendorComponent vendorComponent = list.get(i);
			vendorArr[i] = vendorComponent.getVendor();
		}
		vendorArr[ list.size()] = "Others";

		comboVendor.setItems(vendorArr);
		// With no stored vendor, all three combos are enabled and the MCU and link combos are
		// emptied, so the user must choose everything.
		if( vendor == null || vendor.isEmpty()) {
			comboVendor.select(-1);
			comboVendor.setEnabled( true);

			comboMcu.setItems(new String[0]);
			comboMcu.select( -1);
			comboMcu.setEnabled( true);

			comboLink.setItems(new String[0]);
			comboLink.select( -1);
			comboLink.setEnabled( true);
		} else {
			// A stored vendor missing from vendorArr selects nothing, and the lookup below then
			// finds no component, so the MCU and link combos are left untouched.
			int index = Arrays.asList(vendorArr).indexOf(vendor);
			comboVendor.select(index);

			// For "Others" only the link combo is set, and the MCU combo keeps whatever items it
			// already has.
			switch(vendor) {
				case "Others":{
					comboLink.setItems(OTHER_LINK_ARR);
					comboLink.select(0);
					return;
				}
			}

			VendorComponent vendorComponent = null;
			for(VendorComponent ele : list) {
				if(ele.getVendor().equals(vendor)) {
					vendorComponent = ele;
					break;
				}
			}

			if(vendorComponent != null) {
				ArrayList<MCU> mculist = vendorComponent.getMcuList();

				String[] strMcuArr = new String[mculist.size()];

				String[] strLinkArr = null;
				// One pass collects all MCU names and, for any MCU equal to prjMcu, its debugger
				// names.
				for(int i = 0; i < mculist.size(); i++) {
					MCU mcu = mculist.get(i);
					strMcuArr[i] = mcu.getName();

					if(mcu.getName().equals(prjMcu)) {
						ArrayList<Debugger> debuggerList = mcu.getDebuggerList();
						strLinkArr = new String[debuggerList.size()];
						for(int j = 0; j < debuggerList.size(); j++) {
							strLinkArr[j] = debuggerList.get(j).getName();
						}
					}
				}

				// When the project MCU is one of the vendor's MCUs, the combo lists the zips found
				// beside its template zip instead of the vendor's MCUs, so only same-series MCUs
				// are offered.
				if(prjMcu != null && Arrays.asList(strMcuArr).contains(prjMcu)) {
					comboMcu.setItems(listZipName.toArray(new String[0]));
					comboMcu.select(listZipName.indexOf(prjMcu));
				} else {
					comboMcu.setItems(strMcuArr);
					// Otherwise the vendor's full MCU list is shown, and a null or unlisted prjMcu
					// selects nothing.
					if(prjMcu == null) {
						index = -1;
					} else {
						index = Arrays.asList(strMcuArr).indexOf(prjMcu);
					}
					comboMcu.select(index);
				}

				// The stored link is selected by name. strLinkArr is null when no MCU matched
				// prjMcu, and the link combo then keeps its items with nothing selected.
				if(strLinkArr != null) {
					comboLink.setItems(strLinkArr);
					index = Arrays.asList(strLinkArr).indexOf(link);
					comboLink.select(index);
				} else {
					comboLink.select(-1);
				}
			}
		}
	}

	/**
	 * Chooses the ARM template folder for names starting with CH32F or equal to CH563 or CH579,
	 * and RISC-V for every other name. Matching is case-sensitive.
	 */
	private boolean isARMCore(String strPrjMcu) {
		if(strPrjMcu.startsWith("CH32F") || strPrjMcu.equals("CH563") || strPrjMcu.equals("CH579")) {
			return true;
        } else {
			return false;
		}
	}

	@Override
	public boolean performOk() {
		// The page closes, even when performApply stopped on invalid input, unless saving the
		// settings or updating the launch failed and performApply shows the error.
		performApply();
		return !isValid() || getErrorMessage() == null;
	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#performApply()
	 */
	@Override
	public void performApply() {

		// Invalid selections stop the apply before anything is written, and the error message set
		// by updateControlStatus stays on the page.
		if (!updateControlStatus())
			return;

		String 	newVendor = comboVendor.getText();
		String 	newPrjMcu = comboMcu.getText();
		String 	newLink = comboLink.getText();

		// The template is read again from the project, and only the vendor, MCU, link and MCU type
		// are changed on it before saving.
		MRSTemplate mrsTemplate = MRSTemplate.getTemplateFromProject( project);
		mrsTemplate.setVendor( newVendor);
		mrsTemplate.setMcu( newPrjMcu);
		mrsTemplate.setLink( newLink);

		// Two types are saved as series names: CH32V003 is stored as CH32V00x and CH565/9 as
		// CH56x. Every other type is stored as mcuToType returns it.
		String mcuType = MRSUtils.mcuToType( newPrjMcu);
		// store series names instead of single-chip types
		if(mcuType.equals("CH32V003")) {
			mrsTemplate.setMcuType("CH32V00x");
		}
		else if(mcuType.equals("CH565/9")) {
			mrsTemplate.setMcuType("CH56x");
		}
		else {
			mrsTemplate.setMcuType(mcuType);
		}
		// A failed save is shown on the page and ends the apply before the launch update.
		try {
			MRSTemplate.saveDownloadSettings( project, mrsTemplate);
		} catch (IOException e1) {
			e1.printStackTrace();
			setErrorMessage(e1.toString());
			return;
		}

		// These steps share one try, so a failure skips the steps after it and is shown on the page.
		try {
			AutoStartAction.updateLaunchContent( project, newVendor, newLink);
			updateProperty();

			MRSUtils.updateProjectTc( project);
		} catch (Exception e) {
			e.printStackTrace();
			setErrorMessage(e.toString());
		}

		// The fields and combos are reset to the applied values even when the launch step failed,
		// because that catch does not return.
		vendor = newVendor;
		prjMcu = newPrjMcu;
		link = newLink;
		// Collects the same-series zips for the new MCU again, before initControls rebuilds the
		// MCU combo from them.
		parseSameSeriesItems();

		initControls();

	}

	/**
	 * Validates the combo selections and updates the page state.
	 * 
	 * @return false if failed
	 */
	private boolean updateControlStatus() {
		String strVendor = comboVendor.getText();
		String strLink = comboLink.getText();
		String strPrjMcu = comboMcu.getText();

		// Checks the vendor, then the MCU, then the link, and reports only the first one missing.
		// The MCU may be empty only when the vendor is "Others".
		if(strVendor == null || strVendor.isEmpty()) {
			setErrorMessage(Messages.DebuggerPage_5);
			setValid(false);
			return false;
		}

		if(!strVendor.equals("Others")) {
			if(strPrjMcu == null || strPrjMcu.isEmpty()) {
				setErrorMessage(Messages.DebuggerPage_4);
				setValid(false);
				return false;
			}
		}
		if(strLink == null || strLink.isEmpty()) {
			setErrorMessage(Messages.DebuggerPage_3);
			setValid(false);
			return false;
		}

		// Clearing the message here also removes any save or launch error left from an earlier
		// apply.
		setErrorMessage(null);
		setValid(true);
		return true;
	}

	/**
	 * Reset UI elements to defaults
	 */
	@Override
	protected void performDefaults() {
		// With the fields cleared, initControls takes its no-vendor branch, which enables and
		// empties all the combos. Nothing is written until the settings are applied.
		vendor = null;
		prjMcu = null;
		link = null;

		setErrorMessage(null);
		setValid(true);

		initControls();
	}
	/**
	 * Joins the text of every zip entry whose name, once slashes become backslashes, occurs inside
	 * the given relative path. For example, the path a\b.ld matches both the entry a/ and the
	 * entry a/b.ld, and the directory entry adds no text. The reader decodes with the platform
	 * default charset.
	 */
	public String getLDContent(File zip,String LDPath_Relative) throws Exception {
		StringBuffer LDContent = new StringBuffer();
		ZipFile zipFile = new ZipFile(zip.getAbsolutePath());
		for (Enumeration<? extends ZipEntry> entry = zipFile.entries(); entry.hasMoreElements();) {
			ZipEntry zipEnt = entry.nextElement();
			String entName = zipEnt.getName();
			if (LDPath_Relative.replace("/", "\\").contains(entName.replace("/", "\\"))) {
				// Read as characters, so a character whose bytes straddle two chunks stays whole.
				InputStreamReader entry_is = new InputStreamReader(zipFile.getInputStream(zipEnt));
				char[] cache = new char[1024];
				int count = -1;
				while ((count = entry_is.read(cache)) > -1) {
					String cacheStr = new String(cache, 0, count);
					LDContent.append(cacheStr);
				}
			}
		}
		zipFile.close();
		return LDContent.toString();
	}
	/*
	 * Finds the zip of the project MCU and collects the names of all zips beside it.
	 * Searched locations:
	 * 1) template\wizard\vendor\core\series\OSType\zip
	 * 2) Specific_Chip_Folder\vendor\component\template\core\series\OSType\zip
	 * 3) Specific_Chip_Folder\vendor\component\template\core\series\OSType\Product\zip
	 */
	private void parseSameSeriesItems(){
		File fParentTc, fParentSeries, fParentOSType, fParentComponent, fParentComponentV;
		File targetZip = null;

		// Cleared first, so a search that finds nothing leaves the list empty instead of holding
		// the previous MCU's series.
		listZipName.clear();

		// The path is the install location's URL path followed by template, wizard, the vendor,
		// and then ARM or RISC-V as chosen by isARMCore.
		fParentTc = new File( Platform.getInstallLocation().getURL().getFile() + "template" + File.separator + "wizard" + File.separator
				+ vendor + File.separator + (isARMCore(prjMcu) ? "ARM" : "RISC-V"));

		if(fParentTc.exists()&&fParentTc.isDirectory()) {
			for (File temp : fParentTc.listFiles()) {
				if( temp.isDirectory()) {
					fParentSeries = temp;
					for (File temp2: fParentSeries.listFiles()) {
						fParentOSType = temp2;
						if(fParentOSType.isDirectory()) {
							for (File temp3: fParentOSType.listFiles()) {
								// Break only leaves the innermost loop, so the search goes on and
								// a later match replaces targetZip.
								if(temp3.isFile()&&temp3.getName().equals(prjMcu+".zip")) {
									targetZip = temp3;
									break;
								}
							}
						}
					}
				}
			}
		}
		// The chip folder is searched only when the wizard tree has no file named prjMcu.zip. Each
		// component folder under the vendor has its own template tree.
		if(targetZip==null) {
			fParentComponentV = new File( Platform.getInstallLocation().getURL().getFile() + "Specific_Chip_Folder" +File.separator
					+ vendor);

			if(fParentComponentV.exists()&&fParentComponentV.isDirectory()) {
				for(File temp:fParentComponentV.listFiles()) {
					if(temp.isDirectory()) {
						fParentComponent=temp;
						String strComponentTc =fParentComponent.getAbsolutePath()+ File.separator + "template"  + File.separator  + (isARMCore(prjMcu) ? "ARM" : "RISC-V");
						File fileComponentTc = new File(strComponentTc);

						if(fileComponentTc.exists() && fileComponentTc.isDirectory()) {
							for (File temp_Series : fileComponentTc.listFiles()) {
								if(temp_Series.isDirectory()) {
									fParentSeries=temp_Series;
									for (File temp_OSType: fParentSeries.listFiles()) {
										if(temp_OSType.isDirectory()){
											fParentOSType=temp_OSType;
											for (File temp_MCU: fParentOSType.listFiles()) {
												if(temp_MCU.isFile() && temp_MCU.getName().equals(prjMcu+".zip")) {
													targetZip = temp_MCU;
													// Here too the break ends only the loop it is in, so
													// a later match, including one inside a Product
													// folder, replaces targetZip.
													break;
												}
												else if (temp_MCU.isDirectory() &&temp_MCU.getName().equals("Product")) {
													for (File temp_Product: temp_MCU.listFiles()) {
														if(temp_Product.isFile() && temp_Product.getName().equals(prjMcu+ ".zip")) {
															targetZip = temp_Product;
															break;
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

		}
		if (targetZip != null) {
			// The series list is every .zip in the matched zip's folder with its four-character
			// extension cut, so X.zip becomes X. The order is whatever listFiles returns, which is
			// not defined.
			for (File filetemp : targetZip.getParentFile().listFiles()) {
				if(filetemp.getName().endsWith(".zip")) {
					String strZipName = filetemp.getName().substring(0,filetemp.getName().length()-4);
					listZipName.add(strZipName);
				}
			}
		}

	}
	/**
	 * Replaces the whole content of the file only if it already exists, so a missing file is not
	 * created.
	 */
	private void writeLD(File LDFile,String LDContent) throws IOException {
		if(LDFile.exists()) {
			FileWriter fw = new FileWriter(LDFile,false);
			fw.write(LDContent);
			fw.flush();
			fw.close();
		}
	}
	// refresh the property view
	private void updateProperty() throws PartInitException {
		// Uses the active window's active page, and showView opens the Properties view or brings
		// it forward by its id.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		String PROPERTY_VIEW_ID = "org.eclipse.ui.views.PropertySheet";
		IViewPart viewPart = page.findView(PROPERTY_VIEW_ID);

		// The view shows a plain or a tabbed page, whichever the selection's part supplies; a
		// newly opened view refreshes a plain page, an already open one a tabbed page.
		if(viewPart==null) {
			try {
				PropertySheet pv = (PropertySheet) page.showView(PROPERTY_VIEW_ID);
				if(pv.getCurrentPage() instanceof PropertySheetPage) {
				PropertySheetPage page_PropertySheet =(PropertySheetPage) pv.getCurrentPage();
				page_PropertySheet.refresh();
				}
			}catch(PartInitException e) {
				// A view that cannot be opened is ignored here, while in the other branch
				// showView's PartInitException reaches the catch in performApply.
				return;
			}

		}else {
			PropertySheet pv = (PropertySheet) page.showView(PROPERTY_VIEW_ID);
			if(pv.getCurrentPage() instanceof TabbedPropertySheetPage) {
			TabbedPropertySheetPage page_PropertySheet = (TabbedPropertySheetPage) pv.getCurrentPage();
			page_PropertySheet.refresh();
			}
		}
	}
}
