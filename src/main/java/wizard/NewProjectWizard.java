/*
 * Runs the new-project wizard that imports a project from a zip template. The vendor list is built
 * when the wizard is initialized, by scanning template folders under the install location. The
 * single NewWizardPage collects vendor, series, name, location and template. performFinish rejects
 * duplicate names or folders and can pack a user-defined template into a zip first. It then copies
 * the page values into fields and runs the import through createProject in a forked progress
 * dialog, deletes a user-defined zip and switches perspective.
 */
package wizard;

import importOperation.ImportUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
* 点击 new-》other 弹出此窗口
* create a new project
*/

public class NewProjectWizard extends Wizard implements INewWizard {
	protected static final String[] toolchainNames = {"RISC-V GCC 8" , "RISC-V GCC 12"};
	private String vendor;
	private String series;
	private String name;
	private String location;
	private String link;
	private String zipTemplatePath;
	/**
	 * Filled by makeupVendorList: WCH first, then other install vendors, Others last, then vendors
	 * from Specific_Chip_Folder whose names are not yet present; e.g. entries [A, Others, wch]
	 * give [wch, A, Others].
	 */
	private ArrayList<File> vendorlist = new ArrayList<File>();
	
	/**
	 * Not reassigned in this class, so every import is given 8.
	 */
	private static int gccVersionTag = 8;

	private NewWizardPage firstPage;

	public NewProjectWizard() {
		setWindowTitle(Messages.NewProjectWizard_9);
		setNeedsProgressMonitor(true);
		// Shows Back and Next even though addPages adds only one page.
		setForcePreviousAndNextButtons(true);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		makeupVendorList();
	}
	public void makeupVendorList(){
		// Cleared first so that a repeated call rebuilds the list instead of appending duplicates.
		vendorlist.clear();
		//读取template下所有的文件夹
		String installPath = Platform.getInstallLocation().getURL().getFile();
		File fileWizardRoot = new File(installPath + "template" + File.separator + "wizard");
		// When template/wizard is absent the method returns here, before the Specific_Chip_Folder
		// scan, leaving the list empty.
		if (!fileWizardRoot.exists() || !fileWizardRoot.isDirectory())
			return;
			//获得wizard文件夹下的所有文件夹
			File fileOthers = null;
			// The WCH and Others names are matched ignoring case, and entries are not filtered to
			// directories; listFiles gives no guaranteed order, so the middle entries keep
			// whatever order the file system returns.
			for(int i = 0;i < fileWizardRoot.listFiles().length; i++){
				File afile = fileWizardRoot.listFiles()[i];
				//WCH放在最前，Others文件夹放在最后添加
				if( afile.getName().equalsIgnoreCase("WCH") ) {
					vendorlist.add(0, afile);
				} else if (afile.getName().equalsIgnoreCase("Others")) {
					fileOthers = afile;
				} else {
					vendorlist.add(afile);	
				} 
			} 
			if(fileOthers != null) vendorlist.add(fileOthers);
		//读取SpecificChipFolder下所有的文件夹的template内的文件夹
		File fileCustomDir = new File(Platform.getInstallLocation().getURL().getFile() + "Specific_Chip_Folder");
		// Only existence is checked; each entry one level down must itself be a directory to be
		// searched.
		if (!fileCustomDir.exists())
			return;
		//wch-riscv specVsion 下的每个文件夹
		for (File fileCustomV: fileCustomDir.listFiles()){
			if (fileCustomV.isDirectory()){
				for (File fileComponent:fileCustomV.listFiles()){
					String strComponentWizard = fileComponent.getAbsolutePath()+File.separator+ "template"+ File.separator + "wizard";
					File fComponentWizard =  new File(strComponentWizard);
					if(fComponentWizard.isDirectory() && fComponentWizard.exists()){

						for(File fComponentVendor: fComponentWizard.listFiles()){//得到每个厂商 文件夹，若没有被列入数组，则添加到总的数组中。

							boolean bContainsSameName = false;
							for (int i = 0; i< vendorlist.size();i++){
								// Unlike the install-level match, this comparison is
								// case-sensitive, so a component vendor "wch" is added even though
								// "WCH" is already listed.
								if(vendorlist.get(i).getName().equals(fComponentVendor.getName())){
									bContainsSameName=true;
									break;
								}
							}
							if(!bContainsSameName)//若相同名称的文件夹没有被加入，则添加。
								vendorlist.add(fComponentVendor);
						}

					}
				}
			}
		}
	}
	@Override
	public void addPages() {
		firstPage = new NewWizardPage();
		firstPage.setErrorMessage(Messages.NewWizardPage_11);
		// Finish stays disabled and the error is shown until the page itself marks the page
		// complete.
		firstPage.setPageComplete(false);
		addPage(firstPage);
	}


	@Override
	public boolean performFinish() {
		
		// Emptied at the start of every finish attempt, including ones that later return false.
		vendorlist.clear();
		//让导入的名称和位置唯一；
		String projectLocation = null;
		// With no location, the default is the workspace root in the system's form. An empty
		// location is rejected instead.
		if(firstPage.getLocation()==null )
		     projectLocation =ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString()+ File.separator+firstPage.getName(); 
		 else {
			 if(firstPage.getLocation().isEmpty()) {
				//Project需要放在某个位置，其位置不能为空
	    	    	MessageDialog.openWarning(this.getShell() , Messages.NewProjectWizard_1 , Messages.NewProjectWizard_6);
				return false;
			 }
			projectLocation =firstPage.getLocation()+File.separator+firstPage.getName();
		 }
		 // Project names are compared case-sensitively with every project already in the
		 // workspace.
		 IProject[] existingProjects =ResourcesPlugin.getWorkspace().getRoot().getProjects();
		 
		 for (IProject prj : existingProjects) {
				if(prj.getName().equals(firstPage.getName())){
					//工程已经存在
					MessageDialog.openWarning(this.getShell() , Messages.NewProjectWizard_7 , Messages.NewProjectWizard_2);
					return false;
				}
		 }
		 
		 // Catches a folder on disk that the workspace does not know about; the page then gets its
		 // current name back through updateProjName.
		 if (new File(projectLocation).exists()){
				//项目列表中该名称工程不存在，但该位置下有同名文件夹
				MessageDialog.openWarning(this.getShell() , Messages.NewProjectWizard_1  ,Messages.NewProjectWizard_2);
				firstPage.updateProjName(firstPage.getName());
				return false;
		 }

		if(firstPage.isSelfDefine())//用户定义  
		{
			try {
				String templateFolderPath = Platform.getInstallLocation().getURL().getFile() + "template"; //template根目录
				
				// getPages()[0] is the same object as firstPage, so the folder is
				// template/wizard/<project name> and the zip is expected beside it as <project
				// name>.zip.
				if (getPages().length == 1) {
					NewWizardPage newWizardPage = (NewWizardPage)getPages()[0];

					String projPath = templateFolderPath + File.separator + "wizard" + File.separator + getPages()[0].getName();//工程模板目录
					
					if (new File(projPath+".zip").exists()) {
						boolean ret = MessageDialog.openQuestion(this.getShell(), Messages.NewProjectWizard_10, Messages.NewProjectWizard_11);
						// Answering No keeps the wizard open and leaves the existing zip
						// untouched.
						if(!ret)
							return false;
					}

					File projDir = new File(projPath);
					if (!projDir.exists())//目录不存在则创建
						projDir.mkdirs();
					

					File projDescriptionFile = new File(projPath + File.separator + ".project");
					if (projDescriptionFile.exists())
						projDescriptionFile.delete();
					// The folder's .project is always replaced by the shared one from the template
					// root; the next step likewise takes .cproject from
					// template/<toolchain>.cproject.
					Files.copy(new File(templateFolderPath + File.separator + ".project").toPath(), projDescriptionFile.toPath());
					

					File projCProjFile = new File(projPath + File.separator + ".cproject");
					if (projCProjFile.exists())
						projCProjFile.delete();
					Files.copy(new File(templateFolderPath + File.separator + newWizardPage.getSelfDefineToolchain() + ".cproject").toPath(), projCProjFile.toPath());
					
					
					// Any failure in the copying or compression lands in the catch below.
					FileTool.compress(projPath, "zip");//压缩工程
				} 
			} catch (Exception e) {
				// Without its template the project cannot be made: the wizard stays open.
				e.printStackTrace();
				MessageDialog.openWarning(this.getShell() , Messages.NewProjectWizard_7 , e.getMessage());
				return false;
			}
		}

		zipTemplatePath = firstPage.getSelectedTemplate();//获取路径

	
		// The page's selected template is rejected here before any import work starts.
		if( !ProjectUtil.isValidTemplate(zipTemplatePath) ){
			//压缩包无效，提示
			MessageDialog.openWarning(this.getShell() , Messages.NewProjectWizard_7 , Messages.NewProjectWizard_8);
			return false;
		}
			
		vendor 		= firstPage.getVendor();
		series 		= firstPage.getSeries();
		name 		= firstPage.getName();
		location 	= firstPage.getLocation();
		link = firstPage.getDebuggerLink();

		if(ProjectUtil.isSpecificDirectoryExist(location + File.separator + name)){
			boolean ret = MessageDialog.openQuestion(this.getShell(), Messages.NewProjectWizard_4, Messages.NewProjectWizard_3);
			// Answering No keeps the wizard open.
			if(!ret) return false;
		}	
		

		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				// The task has 10 units and shows the project name in its message.
				monitor.beginTask(NLS.bind(Messages.NewProjectWizard_18, name), 10);

				// The page values were copied into fields beforehand, but isbCreateDir is still
				// read from the page inside this worker-thread run.
				createProject(
					firstPage.isbCreateDir(), 
					gccVersionTag,
					vendor, series, name, location, link, zipTemplatePath, monitor);
				monitor.done();
			}
		};

		// A null parent shell, and the user cannot cancel the import.
		ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(null);
		progressMonitorDialog.setCancelable(false);
		// Errors of the import itself are shown by createProject; a run that fails otherwise or is
		// interrupted keeps the wizard open.
		try {
			// With fork set to true, the runnable runs off the UI thread while the dialog keeps
			// the UI responsive; the call blocks until the runnable ends.
			progressMonitorDialog.run(true, true, runnable);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			MessageDialog.openWarning(this.getShell() , Messages.NewProjectWizard_14 , e.getTargetException().getMessage());
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
		
		
		// 删除用户定义的工程的压缩包
		if(firstPage.isSelfDefine()){
			// The zip packed earlier for a user-defined project is removed after the import; the
			// result of delete is not checked.
			File createZipFile = new File(zipTemplatePath);
			createZipFile.delete();
		}
		
		// 使用自定义的视图
		IWorkbenchWindow window= PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			IWorkbenchPage page= window.getActivePage();
			if (page != null) {
			
				IPerspectiveRegistry reg= PlatformUI.getWorkbench().getPerspectiveRegistry();
				// The perspective is switched only when a workbench window with an active page
				// exists.
				IPerspectiveDescriptor finalPersp= reg.findPerspectiveWithId("intro.Perspectives"); //$NON-NLS-1$
				page.setPerspective(finalPersp);
			}
		}
		
		// Returning true closes the wizard; this also happens after an import error, because
		// createProject reports the error and does not rethrow it.
		return true;
	}



	/**
		导入工程，设置相关配置
	*/
	void createProject(	boolean bCreateDir, int gccVersionTag,
		String vendor, String series, String name, String location, String link, String zipTemplatePath, IProgressMonitor monitor){
		try {


			// Exceptions are shown as a warning with their message, not rethrown. The import runs
			// in the progress dialog's worker thread, so the warning opens on the UI thread.
			ImportUtil.importProjectFromZip(bCreateDir, gccVersionTag, vendor, series, name, location,link, zipTemplatePath, monitor);

		} catch (Exception e) {
			e.printStackTrace();
			//导入工程发生异常
			PlatformUI.getWorkbench().getDisplay().syncExec(() -> MessageDialog.openWarning(this.getShell() , Messages.NewProjectWizard_14 , e.getMessage()));
		}
	}
	
	/**
	 * Returns the live list, so callers see the clear done by performFinish and any later rebuild.
	 */
	public ArrayList<File> getVendorlist() {
		return vendorlist;
	}
}
