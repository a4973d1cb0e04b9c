/*
 * Creates workspace projects in the Eclipse platform, either from a zipped template or from an
 * existing folder on disk, and then rewrites the project's metadata files. The zip path creates
 * and opens an empty project and copies the archive into it. It rewrites .template, whose result
 * decides whether the launch configuration is updated, then adds .wvproj and selects the project
 * in the Project Explorer. The folder path validates the folder, picks the project name from
 * .wvproj or .project, and adjusts .cproject and .launch before registering the folder. It either
 * reuses, replaces or creates the project. Standalone helpers unpack archives, keeping every entry
 * inside the target folder, and percent-encode strings.
 */
package importOperation;

import autoStart.AutoStartAction;
import autoStart.MRSUtils;

import jalteFen.XmlMofidyUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.eclipse.ui.internal.navigator.NavigatorContentService;
import org.eclipse.ui.internal.navigator.resources.plugin.WorkbenchNavigatorPlugin;
import org.eclipse.ui.internal.wizards.datatransfer.ZipLeveledStructureProvider;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.INavigatorContentService;
import org.eclipse.ui.wizards.datatransfer.FileSystemStructureProvider;
import org.eclipse.ui.wizards.datatransfer.ImportOperation;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@SuppressWarnings("restriction")
public class ImportUtil {
	
	/**
	 * Platform line separator, with "\n" as fallback; rewritten .launch and .template lines are
	 * joined with it, so their line endings follow the running platform.
	 */
	private static final String NEWLINE = System.getProperty("line.separator","\n");
	
	/**
	 * If a folder-imported project name contains any of these characters, the import stops before
	 * any project file is changed.
	 */
	public static final char[] FORBIDDEN_CHAR ={'=',',','#', '*', '&', '(', ')', '{', '}'};
	/**
	 * Characters that encodeURIComponent copies unchanged; every other character is replaced by
	 * the percent-encoded form of its UTF-8 bytes.
	 */
	private static final String ALLOWED_CHARS = 
	    "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.!~*'()";
	
    /**
	 * Import Template packaged in a zip file.
	 * 
	 * @param link
	 *            debug link written to the .template file.
	 * @param zipTemplatePath
	 *            The path of Template packaged in a zip file
	 * @param vendor
	 *            Vendor which the Template belong to
	 * @throws Exception
	 *             IO errors such as template does not exist
	 */
	public static IProject importProjectFromZip(boolean bCreateDir, int gccVersionTag, String vendor, String series, String newProjectName, String newProjectLocation,
			String link, String zipTemplatePath, IProgressMonitor monitor) throws Exception {
		
		IProject newProject = null;
		
		File file = new File(zipTemplatePath);
		// The archive is checked before anything is created, so a missing template leaves the
		// workspace untouched.
		if(!file.exists()) {
			throw new Exception(Messages.ImportUtil_5);
		}
		
		// create an empty project
		IWorkspace workspace = org.eclipse.core.resources.ResourcesPlugin.getWorkspace();
		final IProjectDescription newProjectDescription = workspace.newProjectDescription(newProjectName);
		newProject = workspace.getRoot().getProject(newProjectName);
        URI uri = null;
        // Location example: newProjectLocation "D:\ws" and name "demo" give "D:\ws\demo" when
        // bCreateDir is true, and "D:\ws" itself when it is false; a null location puts the
        // project under the workspace root, as root + separator + name.
        if (newProjectLocation != null) {
        	if (bCreateDir) {
        		uri = URIUtil.toURI(newProjectLocation + File.separator + newProjectName);
        	} else {
        		uri = URIUtil.toURI(newProjectLocation);
        	}
		} else {
			uri = URIUtil.toURI(ResourcesPlugin.getWorkspace().getRoot().getLocation().toString() + File.separator + newProjectName);
		}
        newProjectDescription.setLocationURI(uri);
        // The project is created and opened before the import because the import writes resources
        // into it; progress adds up to 1+1+5+1+1 = 9 units across this method.
        newProject.create(newProjectDescription, null);
        monitor.worked(1);
        newProject.open(null);
        monitor.worked(1);
		// Answering "ALL" to every overwrite prompt replaces existing files without asking the
		// user.
		IOverwriteQuery overwriteQuery = new IOverwriteQuery() {
			@Override
			public String queryOverwrite(String file) {
				return "ALL";
			}
		};
		
        ZipFile zipFile = new ZipFile(zipTemplatePath);
		try {
			@SuppressWarnings("deprecation")
			ZipLeveledStructureProvider provider = new ZipLeveledStructureProvider(zipFile);
			ImportOperation operation =
					new ImportOperation(newProject.getFullPath(), provider.getRoot(), provider,
							overwriteQuery);
			// Without container structure, the archive root's contents land directly in the
			// project root instead of under recreated parent folders.
			operation.setCreateContainerStructure(false);
			operation.run(new SubProgressMonitor(monitor, 5));
		} finally {
			// Closing in finally releases the archive even when the import throws.
			zipFile.close();
		}
		// isSame is true when the Link value already in .template equals the new link; only when
		// they differ is the launch content updated below.
		boolean isSame = modifyTmpInfoFile(newProject, vendor, series, link, zipTemplatePath);
		createWvprojFile(newProject);
		// update the project, cproject and launch files
		XmlMofidyUtil.getInstance().modifyProjFile(newProject, newProjectName);
		XmlMofidyUtil.getInstance().modifyCProjFile(newProject, gccVersionTag);
		// The launch file path handed over here is the project folder followed by a file named
		// just ".launch".
		XmlMofidyUtil.getInstance().modifyLaunchContent(newProject, newProject.getLocation().toOSString()+File.separator+".launch");
		if(!isSame) {
			AutoStartAction.updateLaunchContent(newProject, vendor, link);
		}
		monitor.worked(1);
		MRSUtils.updateProjectTc(newProject);
        // A deep refresh makes the workspace see the files written directly through java.io above.
        newProject.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
        setProjActive(newProject);
        monitor.worked(1);
        
        return newProject;
	}
	
	/**
	 * Import an existing project from a folder.
	 * 
	 * @param projLoc
	 *            Path of the project
	 * @throws Exception
	 *             IO errors such as project does not exist
	 */
	public static void importProjectFromFolder(String projLoc, IProgressMonitor monitor, String solutionPath) throws Exception {
	    // A null or empty location is rejected before the file system is touched.
	    if(projLoc==null || projLoc.isEmpty()) {
	    	throw new Exception(Messages.ImportUtil_11);
	    }
	    
	    // check if the location have .project file
        File file = new File(projLoc);
        if(!file.exists() || !file.isDirectory()){
        	throw new Exception(NLS.bind(Messages.ImportUtil_14, projLoc));
        }
        // The five scans only look at the folder's top level; .project and .cproject match in any
        // letter case, while the other suffixes are case-sensitive.
        File[] files = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.equalsIgnoreCase(".project");
            }
        });
        File[] cprojectFiles = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.equalsIgnoreCase(".cproject");
            }
        });
        File[] wvprojFiles = file.listFiles(new FilenameFilter() {
        	@Override
        	public boolean accept(File dir, String name) {
        		return name.endsWith(".wvproj");
        	}
		});
        File[] templateFiles = file.listFiles(new FilenameFilter() {
        	@Override
        	public boolean accept(File dir, String name) {
        		return name.endsWith(".template");
        	}
		});
        File[] launchFiles = file.listFiles(new FilenameFilter() {
        	@Override
        	public boolean accept(File dir, String name) {
        		return name.endsWith(".launch");
        	}
		});
        // listFiles returns null when the folder cannot be listed, which is reported the same way
        // as a missing .project.
        if(files==null || files.length==0) {
	    	throw new Exception(Messages.ImportUtil_0);
	    }

        IProject newProject = null;
	    // A root directory has no parent and is rejected.
	    if(file.getParentFile() == null) {
	    	throw new Exception(Messages.ImportUtil_3);
	    }
	    
	    File projFile = null;
	    String projectName = null;
	    // More than one match is possible only where names differ by case, for example ".project"
	    // and ".Project", and that also aborts.
	    if(files.length == 1) {
	    	projFile = files[0];
	    } else {
	    	throw new Exception(Messages.ImportUtil_4);
	    }
	    
	    //get name of node
	    Node node = null;
    	
    	// These features stop the parser from loading external entities and external DTDs, so only
    	// the .project file itself is read.
    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    	// do not resolve external entities or DTDs
    	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc =  builder.parse(new InputSource(new FileInputStream(projFile)));
		// The first <name> element in document order is taken as the name node.
		NodeList nodeList = doc.getElementsByTagName("name");
		if(nodeList.getLength()>0) {
			node = nodeList.item(0);
		}
		
	    // Name precedence: a single .wvproj file gives its base name, for example "demo.wvproj"
	    // gives "demo"; with none, the .project name text is used; two or more .wvproj files abort
	    // the import.
	    if(wvprojFiles.length == 0) {
	    	projectName = node.getTextContent();
	    } else {
	    	if(wvprojFiles.length == 1) {
	    		int index = wvprojFiles[0].getName().indexOf(".wvproj");
	    		projectName = wvprojFiles[0].getName().substring(0, index);
	    	} else {
	    		throw new Exception(Messages.ImportUtil_4);
	    	}
	    }
	    
	    for(char ch: FORBIDDEN_CHAR) {
			if(projectName.indexOf(ch) != -1){
				throw new Exception(NLS.bind(Messages.AutoStartLoop_WarningInfo, ch));
			}
		}
	    
	    if(node.getTextContent().equals(projectName)) {
	    	node.setTextContent(projectName);
	    }
	    
	    // .cproject is rewritten only when exactly one is present.
	    if(cprojectFiles.length ==1 && cprojectFiles[0].getName().endsWith(".cproject")){
		    modifyCprojContent(cprojectFiles[0], projectName);
	    }
	    
	    // An empty .template is created when none exists.
	    if(templateFiles.length == 0) {
	    	File fTemplate = new File(file + File.separator + ".template");
	    	fTemplate.createNewFile();
	    }
        // replace ilg.gnumcueclipse ids in the launch file and rename it after the project
	    if(launchFiles.length == 1 && launchFiles[0].getName().endsWith(".launch")) {
	    	// The whole launch file is read as UTF-8 and one id prefix is replaced on every line.
	    	// It is written back with NEWLINE after each line, so a trailing separator is always
	    	// added.
	    	BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(launchFiles[0]), "utf-8"));
	    	String line = null;
	    	StringBuffer sb = new StringBuffer();
	    	while((line = br.readLine()) != null) {
	    		line = line.replace("ilg.gnumcueclipse", "com.mounriver");
	    		sb.append(line + NEWLINE);
	    	}
	    	BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(launchFiles[0]), "utf-8"));
	    	bw.write(sb.toString());
	    	bw.flush();
	    	br.close();
	    	bw.close();
	    	// The launch file is renamed to the project name, for example "old.launch" to
	    	// "demo.launch", by copying and then deleting; if the target already exists, the
	    	// original stays as it is.
	    	File newLaunchFile = new File(launchFiles[0].getParentFile().getAbsolutePath() + File.separator + projectName+".launch");
	    	if(!newLaunchFile.exists()) {
	    		Files.copy(launchFiles[0].toPath(), newLaunchFile.toPath());
	    		launchFiles[0].delete();
	    	}
	    }
	    
	    // create an empty project
		IWorkspace workspace = org.eclipse.core.resources.ResourcesPlugin.getWorkspace();
		final IProjectDescription newProjectDescription = workspace.newProjectDescription(projectName);
		newProject = workspace.getRoot().getProject(projectName);
		
		if(newProject.exists()){
			// The location in the system's form, e.g. "C:\work\p", is compared to projLoc ignoring
			// case. A match means the same folder is already registered, so it is only reopened.
			if(newProject.getLocation().toOSString().equalsIgnoreCase(projLoc)){
				// A project outside a solution is also selected in the Project Explorer.
				if(solutionPath == null){
					setProjActive(newProject);
				}
				newProject.open(null);
				// On reopen, a .wvproj is added only if the folder had none.
				if(wvprojFiles.length == 0){
					createWvprojFile(newProject);
				}
				return;
			} else {
				// If the user agrees, only the workspace registration is removed and the files on
				// disk are kept. The recursive call then scans the folder again and, finding no
				// project of that name, creates a fresh one.
				boolean bRes = MessageDialog.openQuestion(null,
						Messages.ImportUtil_1,
						Messages.ImportUtil_2);
				if(bRes) {
					newProject.delete(IResource.NEVER_DELETE_PROJECT_CONTENT, new NullProgressMonitor());
					importProjectFromFolder(projLoc, monitor, solutionPath);
					return;
				} else {
					return;
				}	
			}
		} else {
			// The location is set to projLoc itself, so the project uses the folder in place
			// rather than a copy under the workspace.
			newProjectDescription.setLocationURI(URIUtil.toURI(projLoc));
			newProject.create(newProjectDescription, null);
		}
        
		IOverwriteQuery overwriteQuery = new IOverwriteQuery() {
			@Override
			public String queryOverwrite(String file) {
				return "ALL";
			}
		};
		
		// The folder is imported into its own project through the file-system provider, with every
		// overwrite answered "ALL".
		ImportOperation operation =
				new ImportOperation(newProject.getFullPath(), file,
						FileSystemStructureProvider.INSTANCE, overwriteQuery);
						
		operation.setCreateContainerStructure(false);
		operation.run(monitor);
		operation = null;
		file = null;
		// A standalone project is selected and opened. A project inside a solution is opened and
		// the solution path is stored as the persistent property projectAttr/solution.
		if(solutionPath == null){
			setProjActive(newProject);
			newProject.open(null);
		} else {
			newProject.open(null);
			newProject.setPersistentProperty(new QualifiedName("projectAttr", "solution"), solutionPath);
		}
		
		// Runs after the import and open, so the project file and the launch file it edits are
		// already present.
		syncLoadProject(newProject, projectName);
		
		//if not exist .wvproj build it
		if(wvprojFiles.length == 0) {
			createWvprojFile(newProject);
		}
	}
	
	/**
	 * Selects the project in the Project Explorer of the first workbench window. syncExec runs
	 * this on the UI thread and blocks the caller until it finishes. If the view is not open,
	 * nothing happens; if it cannot be adapted to a content service, a log entry is written
	 * instead.
	 */
	private static void setProjActive(final IProject newProject) {
		// select the project in the Project Explorer
		Display.getDefault().syncExec(new Runnable() {
			@SuppressWarnings("restriction")
			@Override
			public void run() {
				IWorkbenchWindow[] ws = PlatformUI.getWorkbench().getWorkbenchWindows();
				if (ws.length > 0) {
					IWorkbenchPart part = ws[0].getActivePage().findView(
							"org.eclipse.ui.navigator.ProjectExplorer");
					if (part != null) {
						NavigatorContentService ncs = (NavigatorContentService)Adapters.adapt(part, INavigatorContentService.class);
						if (ncs != null) {
							CommonViewer viewer = (CommonViewer)ncs.getViewer();
							// A one-segment tree path selects the project as a top-level node.
							TreePath paths[] = new TreePath[] {
								new TreePath(new IProject[] {newProject})
							};
							TreeSelection treeSelection = new TreeSelection(paths);
							viewer.setSelection(treeSelection);
							viewer.refresh();
						} else {
							WorkbenchNavigatorPlugin.log("Could not acquire INavigatorContentService from part (\"" //$NON-NLS-1$
												+ part.getTitle() + "\").", null); //$NON-NLS-1$
						}
					}
				}
			}
		});
	}
	
	/**
	 * Unzip the file
	 * 
	 * @param zipFile
	 *            File which will be unzip.
	 * @param unZipPath
	 *            Path of the unzip file
	 * @throws IOException
	 *             where the archive cannot be read or a file cannot be written
	 */
	public static void unZipFile(File zipFile, String unZipPath) throws IOException {

		// Progress is printed to standard output, not to a log.
		System.out.print("unZipFile-->" + zipFile.getAbsolutePath() + " To "
				+ unZipPath + "\r\n");

		InputStream is = null;
		OutputStream os = null;
		ZipFile zip = null;
		File file = null;
		String outPath = "";

		// The target folder is created first, because it is the base for the containment check.
		File pathFile = new File(unZipPath);
		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}

		try {
			zip = new ZipFile(zipFile);

			for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements();) {
				ZipEntry entry = en.nextElement();
				String zipEntryName = entry.getName();

				// The regex "\\*" matches literal asterisks, so each '*' in an entry name becomes
				// '/', for example "a*b.txt" becomes "a/b.txt".
				outPath = (unZipPath + "/" + zipEntryName).replaceAll("\\*","/");

				// Entries whose resolved path leaves the target folder, such as "../x.txt", are
				// skipped.
				if (!isInsideDir(pathFile, new File(outPath))) {
					continue;
				}

				is = zip.getInputStream(entry);

				// 判断路径是否存在,不存在则创建文件路径
				file = new File(outPath.substring(0, outPath.lastIndexOf('/')));

				if (!file.exists()) {

					file.mkdirs();
				}
				// 判断文件全路径是否为文件夹,如果是上面已经上传,不需要解压
				if (new File(outPath).isDirectory()) {
					continue;
				}

				os = new FileOutputStream(outPath);

				// Copies in 1 KB chunks until read returns no more bytes.
				byte[] buffer = new byte[1024];
				int len;
				while ((len = is.read(buffer)) > 0) {
					os.write(buffer, 0, len);
				}
				os.close();
				// Nulling after close keeps the finally block from closing the same stream twice.
				os = null;
			}

		} finally {
			// The finally block closes the archive, the last entry stream, and any output stream
			// left open when a copy threw.
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The appended separator
	 * stops "/base2" from matching base "/base", while the base itself still counts as inside.
	 */
	private static boolean isInsideDir(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}
	
	/**
	 * 转换字符串，对于特殊的字符，统统替换成%+ASCII码的样子
	 * 
	 * @param s
	 * @return Converted String
	 */
	public static String encodeURIComponent(String s) {
		
		// Null and empty input are returned unchanged.
		if(s == null || s.equalsIgnoreCase("")){
			return s;
		}

	    int length = s.length();
	    
	    // Capacity length*3 covers one "%XX" per character.
	    StringBuilder result = new StringBuilder(length * 3);
	    try {
		    for (int i = 0; i < length; i++) {
		      String subStr = s.substring(i, i + 1);
		      if(ALLOWED_CHARS.indexOf(subStr) == -1)
		      {
		    	  // Example: a space becomes byte 0x20 and then "%20", and "é" becomes UTF-8 bytes
		    	  // C3 A9 and then "%C3%A9".
		    	  byte[] b = subStr.getBytes("utf-8");
		    	  String hex = getHex( b );
		    	  result.append(hex);
		      }else{
		    	  result.append(subStr);
		      }
		    }
	    } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// UTF-8 is always available in Java, so this fallback returns the input unencoded.
			return s;
		}
		
		return result.toString();
	}
	
	private static String getHex(byte[] buf) {
		
		StringBuilder hex = new StringBuilder(buf.length * 3);
	   
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xff turns the signed byte into 0..255, so (byte)0xA9 = -87 becomes 169
            // and then "A9"; values below 16 get a leading zero, so 10 becomes "%0A".
            int n = buf[ i ] & 0xff;
            hex.append( "%" );
            if( n < 0x10 ) hex.append( "0" );
            hex.append( Long.toString( n, 16 ).toUpperCase() );
        }
        return hex.toString();
  }
	
	/**
	 * Updates the project file with the name, then hands the first .launch file found in the
	 * project folder to the launch modifier; listFiles gives no defined order.
	 */
	private static void syncLoadProject(IProject project, String projectName) throws Exception {
		XmlMofidyUtil.getInstance().modifyProjFile(project, projectName);		
		File file = new File(project.getLocation().toOSString());
		if(file.exists() && file.isDirectory()){
			File launchFile = null;
			for(File f : file.listFiles()){
				if(f.getName().endsWith(".launch")){
					launchFile = f;
					break;
				}
			}
			if(launchFile != null){
				XmlMofidyUtil.getInstance().modifyLaunchContent(project, launchFile.getAbsolutePath());
			}	
		}
	}
	
	//模板项目中的.template文件需要根据从型号列表中选择的芯片信息更改
	private static boolean modifyTmpInfoFile(IProject project, String vendor, String series, String link, String zipTemplatePath) throws Exception {
		// Starts empty and stays so unless a Link= line is found; it is compared with link on
		// return.
		String previousLink = "";
		String mcuKey = "MCU=";
		String targetPath_win = "Target Path=obj\\";
		String targetPath_lin = "Target Path=obj/";
		String vendorKey = "Vendor=";
		String linkKey = "Link=";
		String hex = ".hex";
		String bin = ".bin";
		
		String mcuName;
		String sourceName;
		String desc = "";
		File sourceFile = new File(zipTemplatePath);
		sourceName = sourceFile.getName();
		// Drops the last four characters, the archive extension, so "chipA.zip" gives MCU name
		// "chipA".
		mcuName = sourceName.substring(0, sourceName.length()-4);
		
		//query from chip info to use Description
		String strFileContent = XmlMofidyUtil.getInstance().getChipContent(sourceFile);
		
		// A description is taken only when splitting yields exactly two parts. The text is cut at
		// the first character that is followed by a newline, and that character is dropped, so
		// "Description=Fast chip\r\nX" gives "Fast chip".
		String arr[] = strFileContent.split("Description=");
		
		if(arr.length == 2) {
			desc = arr[1].split(".\n")[0];
		}
		
		//modify .template
		String filename = project.getLocation().toOSString() + File.separator + ".template";
		File file = new File(filename);
		FileWriter out = null;
		if(file.exists()){
			FileReader fr = new FileReader( file );
			BufferedReader br = new BufferedReader( fr );
			StringBuilder sb = new StringBuilder();
			String fileInput = "";
			boolean hasMcu;
			boolean hasTarget_Path;
			boolean hasVendor;
			boolean hasLink;
			hasMcu = hasTarget_Path = hasVendor = hasLink = false;
 			// Known keys are rewritten line by line while every other line is copied unchanged.
 			// Target Path keeps ".hex" if the old line ended with it and ".bin" otherwise, so
 			// "Target Path=obj\old.hex" with project "demo" becomes "Target Path=obj\demo.hex".
 			while((fileInput = br.readLine()) != null) {
				if(fileInput.startsWith(mcuKey)){
					fileInput = mcuKey + mcuName;
					hasMcu = true;
				}
				if(fileInput.startsWith(targetPath_win)){
					fileInput = targetPath_win + project.getName() + (fileInput.endsWith(hex) ? hex : bin);
					hasTarget_Path = true;
				}
				if(fileInput.startsWith(targetPath_lin)){
					fileInput = targetPath_lin + project.getName() + (fileInput.endsWith(hex) ? hex : bin);
					hasTarget_Path = true;
				}
				if(fileInput.startsWith(vendorKey)){
					fileInput = vendorKey + vendor;
					hasVendor = true;
				}
				if(fileInput.startsWith(linkKey)){
					// The old link is captured before the line is replaced, because it decides the
					// return value.
					previousLink = fileInput.substring(linkKey.length());
					fileInput = linkKey + link;
					hasLink = true;
				}
				sb.append(fileInput + NEWLINE);
			}
 			// Any key not found in the file is appended at the end; a missing target path gets the
 			// Windows-style ".hex" form.
 			if(!hasMcu) {
 				sb.append(mcuKey + mcuName + NEWLINE);
 			}
 			if(!hasTarget_Path) {
 				sb.append(targetPath_win + project.getName() + hex + NEWLINE);
 			}
 			
 			if(!hasVendor) {
 				sb.append(vendorKey + vendor + NEWLINE);
 			}
 			if(!hasLink) {
 				sb.append(linkKey + link + NEWLINE);
 			}
			out = new FileWriter(file);
			out.write(sb.toString());
			br.close();
			fr.close();
			
 		}else{
			// A new file starts with a blank line and a fixed list of keys. Only MCU, Vendor,
			// Link, Series and Description are filled in, and no separator follows Description.
			file.createNewFile();
			out = new FileWriter(file);
			String firstLine = NEWLINE;
			out.write(firstLine + "MCU=" + mcuName + NEWLINE +  
			"Mcu Type=" + NEWLINE + 
			"Address=" + NEWLINE +  
			"Target Path=" + NEWLINE + 
			"Erase All=" + NEWLINE + 
			"Program=" + NEWLINE + 
			"Verify=" + NEWLINE + 
			"Reset=" + NEWLINE + 
			vendorKey + vendor + NEWLINE + 
			linkKey + link + NEWLINE + 
			"Toolchain=" + NEWLINE + 
			"Series=" + series + NEWLINE + 
			"Description=" + desc);
		}
		if(out != null){
			out.flush();
			out.close();
		}
		// With no Link line, previousLink is still its initial value when it is compared here.
		return previousLink.equals(link);
	}
	
	/**
	 * Replaces any existing <project>.wvproj with 202 random bytes, each from 0 to 199, so every
	 * call writes new content.
	 */
	private static void createWvprojFile(IProject project) throws Exception {
		String filename = project.getLocation().toOSString() + File.separator + project.getName() + ".wvproj";
		File file = new File(filename);
		if(file.exists()){
			file.delete();
		}
		file.createNewFile();
		FileOutputStream outputStream = new FileOutputStream(file);
		Random random = new Random();
		int value;
		for(int i=0; i<202; i++){
			value = random.nextInt(200);
			outputStream.write(new byte[]{(byte)value});
		}
		outputStream.close();
	}
	
	private static void modifyCprojContent(File cprjFile, String projectName) throws Exception {
	    // A missing .cproject is skipped silently.
	    if(!cprjFile.exists()){
	        return;
	    }
        // Uses the same parser hardening as the .project read: no external entities and no
        // external DTD.
        DocumentBuilderFactory factoryCproject = DocumentBuilderFactory.newInstance();
        // do not resolve external entities or DTDs
        factoryCproject.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factoryCproject.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factoryCproject.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder builderCproject;

        builderCproject = factoryCproject.newDocumentBuilder();
        
        Document docCproject = builderCproject.parse(new FileInputStream(cprjFile));

        // 读取节点
        Node nodeCproject = docCproject.getElementsByTagName("cproject").item(0);
        NodeList nodeList = nodeCproject.getChildNodes();
       
        for(int i = 0; i< nodeList.getLength(); i++){
            Node nodeStorageModule = nodeList.item(i);
            NamedNodeMap namedNodeMap = nodeStorageModule.getAttributes();
            if(namedNodeMap != null){
                Node nodeModuleId = namedNodeMap.getNamedItem("moduleId");
                if(nodeModuleId != null){
                    String nodeName = nodeModuleId.getNodeValue();
                    if(nodeName.equals("refreshScope")){
                        nodeCproject.removeChild(nodeStorageModule);
                        // Only the first storage module with moduleId "refreshScope" is removed.
                        // The break is needed because removal shifts the live NodeList, so later
                        // indexes would skip a node.
                        break;
                    }
                }
                    
            }

        }
        
        // The document is serialized to memory as indented UTF-8 first, so the file is changed
        // only after the transform succeeds.
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        // get Transformer
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");

        DOMSource domsource = new DOMSource(docCproject);
        StreamResult xmlresult = new StreamResult(ba);

        transformer.transform(domsource, xmlresult);
        
        byte[] bytes = ba.toByteArray();
        ba.close();
		
		// Mode "rws" writes content and metadata to storage synchronously; truncating to zero
		// first stops leftovers of a longer old file from remaining after the new bytes.
		RandomAccessFile raf = new RandomAccessFile(cprjFile, "rws");
		raf.setLength(0);
		raf.write(bytes);
		raf.close();
	}
	
} // public class ImportUtil
