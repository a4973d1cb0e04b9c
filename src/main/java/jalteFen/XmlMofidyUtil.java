/*
 * Rewrites project files and template archives: the .template entry inside a zip, the name in
 * .project, the toolchain version and build paths in .cproject, and launch configurations together
 * with their file names. DOM methods parse with a factory from newDocumentBuilderFactory and JDOM
 * methods with a builder from newSaxBuilder, then serialize the whole document back. Methods
 * taking an IProject write through the workspace. Methods taking a File write to disk directly,
 * which suits files that are not yet in a workspace. The instance holds no state, and every method
 * works only on its arguments and the files they name.
 */
package jalteFen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.util.Util;
import org.jdom2.Attribute;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlMofidyUtil {

	/**
	 * Shared instance handed out by getInstance; it has no fields, so every caller gets identical
	 * behaviour.
	 */
	private static XmlMofidyUtil xmlUtil;

	/**
	 * Creates the instance on the first call and returns the stored one on later calls.
	 */
	public static XmlMofidyUtil getInstance() {
		if (xmlUtil == null) {
			synchronized (XmlMofidyUtil.class) {

				xmlUtil = new XmlMofidyUtil();

			}
		}
		return xmlUtil;
	}

	// 解析时不加载外部实体
	private static DocumentBuilderFactory newDocumentBuilderFactory() throws Exception {
		// A new factory is built on each call, so each DOM parse gets its own configured builder.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		return factory;
	}

	// 解析时不加载外部实体
	private static SAXBuilder newSaxBuilder() {
		// JDOM counterpart used by modifyNewCProjectWithProject and both modifyLaunchContent
		// methods.
		SAXBuilder saxBuilder = new SAXBuilder();
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		saxBuilder.setExpandEntities(false);
		return saxBuilder;
	}

	/**
	 * Concatenates the text of every entry whose full name is exactly .template, so an entry such
	 * as dir/.template is skipped. An archive without such an entry yields an empty string. Bytes
	 * are decoded with the platform default charset.
	 */
	public String getChipContent(File zip) throws Exception {
		StringBuffer stringBuffer = new StringBuffer();
		ZipFile zipFile = new ZipFile(zip.getAbsolutePath());
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			String filename = entry.getName();

			if (filename.equals(".template")) {

				InputStream inputStream = zipFile.getInputStream(entry);
				// The entry is decoded whole, so a character split between two reads stays whole.
				stringBuffer.append(new String(inputStream.readAllBytes()));
			}
		}
		zipFile.close();
		return stringBuffer.toString();
	}

	/**
	 * Copies every entry of origin into target in archive order, keeping only the entry names and
	 * rewriting the .template entry on the way. The target file is created or overwritten.
	 */
	public void modifyChipContent(File origin, File target, String oldVendor, String oldTc, String oldSeries,
			String newVendor, String newTc, String newSeries) throws Exception {
		ZipFile zipFile = new ZipFile(origin.getAbsolutePath());
		Enumeration<? extends ZipEntry> entries = zipFile.entries();

		ZipOutputStream zipOutput = new ZipOutputStream(new FileOutputStream(target));

		while (entries.hasMoreElements()) {
			ZipEntry zipEntry = entries.nextElement();
			String filename = zipEntry.getName();
			if (filename.equals(".template")) {
				// putNextEntry also closes the entry written before it, which is why no closeEntry
				// appears inside the loop.
				zipOutput.putNextEntry(new ZipEntry(".template"));

				InputStream inputStream = zipFile.getInputStream(zipEntry);

				// The whole entry is read first, so keys on either side of a read boundary are
				// all found.
				byte[] buffer = inputStream.readAllBytes();
				// The decoding here and the getBytes below both use the default charset, so the
				// rewritten text is re-encoded the same way it was read.
				String content = new String(buffer);
				// The template is rewritten only when it contains the old Vendor key, and Toolchain
				// and Series are replaced only alongside it. replaceAll treats the old values
				// as regular expressions and the new ones as replacement strings, so '.', '$'
				// or '\' keep their regex meaning.
				if (content.contains("Vendor=" + oldVendor)) {
					// Every occurrence is replaced, and matching works by prefix: with old Vendor
					// A and new Vendor B, Vendor=A becomes Vendor=B and Vendor=AX becomes
					// Vendor=BX.
					buffer = content.replaceAll("Vendor=" + oldVendor, "Vendor=" + newVendor).replaceAll("Toolchain=" + oldTc, "Toolchain=" + newTc)
							.replaceAll("Series=" + oldSeries, "Series=" + newSeries).getBytes();
				}
				// Without the old Vendor key, the entry is written with its original bytes.
				zipOutput.write(buffer);
			} else {
				zipOutput.putNextEntry(new ZipEntry(zipEntry.getName()));

				InputStream inputStream = zipFile.getInputStream(zipEntry);

				int len;
				byte[] buffer = new byte[1024];

				// read returns -1 at the end of the entry, so the 1024-byte buffer streams entries
				// of any size.
				while ((len = inputStream.read(buffer)) > 0) {
					zipOutput.write(buffer, 0, len);
				}
			}

		}
		// Closes the last entry; each earlier entry was closed by the putNextEntry that followed
		// it.
		zipOutput.closeEntry();

		zipOutput.close();
		zipFile.close();
	}


	/**
	 * 修改.project文件中name值为project name
	 * 
	 * @throws Exception
	 */
	public void modifyProjFile(IProject project, String newName) throws Exception {
		// The file is read straight from the project's location on disk but written back through
		// the workspace below.
		String dspPath = project.getLocation().toOSString() + File.separator + ".project";

		// 解析.project文件
		Document doc = newDocumentBuilderFactory().newDocumentBuilder().parse(new FileInputStream(dspPath));

		// A document with no child nodes is left untouched and nothing is written.
		if (doc.getChildNodes().getLength() == 0) {
			return;
		}
		// The document's first child is taken as the root. If a comment or processing instruction
		// comes before the root element, that node is searched instead, no name changes, and the
		// file is still rewritten.
		Node projDsp = doc.getChildNodes().item(0);
		NodeList childlist = projDsp.getChildNodes();
		// Only direct children are checked, and only the first name element changes; name elements
		// nested deeper keep their value.
		for (int i = 0; i < childlist.getLength(); i++) {
			Node child = childlist.item(i);
			if (child.getNodeName().equals("name")) {
				child.setTextContent(newName);
				break;
			}
		}
		// 保存修改调的Document
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		// With indentation on, the output layout may differ from the input, while setTextContent
		// replaces the name text whole.
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(stream);
		transformer.transform(source, result);
		String utfString = stream.toString("UTF-8");

		IFile projectFile = project.getFile(".project");
		// IFile.FORCE writes even when the workspace's view is out of sync with the file on disk,
		// and setContents keeps the resource tree in step with the new bytes.
		projectFile.setContents(new ByteArrayInputStream(utfString.getBytes("UTF-8")), IFile.FORCE, new NullProgressMonitor());
		stream.close();
	}
	/**
	 * 修改原生文件当project导入到工程时候没有时机.project修改name方法。
	 * targetFile 文件位置
	 * newName 修改名称
	 * @throws Exception
	 */
	public void onlyModifyProjectName(File targetFile,String newName) throws Exception {
		// Makes the same edit as modifyProjFile, for a .project file given by path that need not
		// belong to a workspace project.
		String dspPath = targetFile.getAbsolutePath();
		Document doc = newDocumentBuilderFactory().newDocumentBuilder().parse(new FileInputStream(dspPath));

		if (doc.getChildNodes().getLength() == 0) {
			return;
		}
		Node projDsp = doc.getChildNodes().item(0);
		NodeList childlist = projDsp.getChildNodes();
		for (int i = 0; i < childlist.getLength(); i++) {
			Node child = childlist.item(i);
			if (child.getNodeName().equals("name")) {
				child.setTextContent(newName);
				break;
			}
		}
		// 保存修改调的Document
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(stream);
		transformer.transform(source, result);
		byte[] arr = stream.toByteArray();
		stream.close();
		// Mode rws writes content and metadata synchronously. setLength(0) truncates the file
		// first, so a shorter document leaves no tail of the old bytes.
		RandomAccessFile randomAccessFile = new RandomAccessFile(targetFile, "rws");
		randomAccessFile.setLength(0);
		randomAccessFile.write(arr);
		randomAccessFile.close();
	}
	/**
	 * 修改.cproject文件中 Toolchain 版本号值，没有对应option节点时新增一个
	 * 
	 * @throws Exception
	 */
	public void modifyCProjFile(IProject project, int gccVersionTag) throws Exception {
		// The .cproject is read from the project location on disk and written back through the
		// workspace.
		String cprojPath = project.getLocation().toOSString() + File.separator + ".cproject";

		// 解析.cproject文件
		Document doc = newDocumentBuilderFactory().newDocumentBuilder().parse(new FileInputStream(cprojPath));

		if (doc.getChildNodes().getLength() == 0) {
			return;
		}
		// 查找所有toolChain，或查找value=riscv.option.target.rvGcc.<版本>节点然后修改其内容，即可修改Toolchain版本
		Node rvGccOptionNode = null;
		NodeList toolChainNodeList = doc.getElementsByTagName("toolChain");
		// The edit runs only when the whole document has exactly one toolChain element. With none
		// or several, nothing changes, but the file is still rewritten.
		if (toolChainNodeList.getLength() == 1) {
			Node toolChainNode = toolChainNodeList.item(0);
			// Only direct children of the toolChain are scanned. getAttributes returns null for
			// non-element nodes such as whitespace text, hence the null check.
			NodeList optionsNodeList = toolChainNode.getChildNodes();
			for(int optionIndex = 0; optionIndex < optionsNodeList.getLength(); optionIndex++) {
				Node optionNode = optionsNodeList.item(optionIndex);
				NamedNodeMap namedNodeMap = optionNode.getAttributes();
				if(namedNodeMap != null) {
					for(int j = 0; j < namedNodeMap.getLength(); j++) {
						String attrValue = namedNodeMap.item(j).getNodeValue();
						// The part after the last ".rvGcc." is replaced by the tag, whatever version
						// it held. For example, a value ending in target.rvGcc.12 with tag 8 becomes
						// one ending in target.rvGcc.8.
						if(namedNodeMap.item(j).getNodeName().equals("value") && attrValue.contains("riscv.option.target.rvGcc.")) {
							int index = attrValue.lastIndexOf(".rvGcc.");
							// Serves only as a flag that some option already held an rvGcc value;
							// every such value under the toolChain is rewritten.
							rvGccOptionNode = optionNode;
							namedNodeMap.item(j).setNodeValue(attrValue.substring(0, index) + ".rvGcc." + gccVersionTag);
						}
					}
				}
				
			}
			// When no option held an rvGcc value, a new option with a fixed id and superClass and
			// the tagged value is appended as the toolChain's last child.
			if(rvGccOptionNode == null) {
				Element newOptionElement = doc.createElement("option");
				newOptionElement.setAttribute("id", "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.rvGcc.536610708");
				newOptionElement.setAttribute("superClass", "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.rvGcc");
				newOptionElement.setAttribute("value", "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.rvGcc." + gccVersionTag);
				newOptionElement.setAttribute("valueType", "enumerated");
				toolChainNode.appendChild(newOptionElement);
			}
		}
		// 保存修改调的Document
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(stream);
		transformer.transform(source, result);
		String utfString = stream.toString("UTF-8");

		IFile projectFile = project.getFile(".cproject");
		projectFile.setContents(new ByteArrayInputStream(utfString.getBytes("UTF-8")), IFile.FORCE, new NullProgressMonitor());
		stream.close();
	}
	
	/**
	 * Builds the builder's buildPath; for example, name demo gives ${workspace_loc:/demo}/obj.
	 */
	public static String getRightBuildPath(String name) {
		StringBuilder builder = new StringBuilder();
		builder.append("${workspace_loc:/");
		builder.append(name);
		builder.append("}/obj");
		return builder.toString();
	}
	/**
	 * Builds the refresh workspacePath; for example, name demo gives /demo.
	 */
	public static String getRightRefreshPolicy(String name) {
		StringBuilder builder = new StringBuilder();
		builder.append("/");
		builder.append(name);
		return builder.toString();
	}
	/**
	 *  修改.cproject中builder的buildPath及refreshScope的workspacePath
	 **/
	public void modifyNewCProjectWithProject(File targetFile,String newName) throws Exception {
		// Rewrites the .cproject at targetFile on disk. The release builder must be found,
		// otherwise an exception is thrown before anything is written. The refresh resource's
		// workspacePath changes only if that element exists.
		SAXBuilder saxBuilder = newSaxBuilder();
		org.jdom2.Document document = null;
		String path = targetFile.getAbsolutePath();
		document = saxBuilder.build(new FileInputStream(path));
		org.jdom2.Element root = document.getRootElement();
		org.jdom2.Element builderElement = getBuilderElement(root);
		if(builderElement == null) {
			throw new Exception(Messages.XmlMofidyUtil_6);
		}
		builderElement.setAttribute("buildPath", getRightBuildPath(newName));
		org.jdom2.Element refreshElement = getRefreshElement(root);
		if(refreshElement != null) {
			refreshElement.setAttribute("workspacePath", getRightRefreshPolicy(newName));
		}
		
		// Raw format with a two-space indent; TRIM_FULL_WHITE drops text that is only whitespace,
		// so the old layout is replaced by the new indentation.
		Format format = Format.getRawFormat();
		format.setIndent("  ");
		format.setTextMode(Format.TextMode.TRIM_FULL_WHITE);
		XMLOutputter xmlOutput = new XMLOutputter(format,XmlBuildUtil.XMLOUTPUT_PROJECT);
		// Opening a FileOutputStream on the path truncates the file, so the document must already
		// be fully built in memory by this point.
		OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
		xmlOutput.output(document, writer);
		writer.close();
	}
	/**
	 * 在项目创建之后直接修改launch文件内容，并按项目名称重命名。
	 */
	public void modifyLaunchContent(IProject project, String launchFilePath) throws Exception {
		// Edits a launch file so that it points at the given project, then renames it to
		// <project>.launch in the same directory. A missing file is ignored.
		File launchFile = new File(launchFilePath);
		if(!launchFile.exists()){
			return;
		}
		org.jdom2.Document document = null;
		SAXBuilder saxBuilder = newSaxBuilder();
		document = saxBuilder.build(new FileInputStream(launchFilePath));
		org.jdom2.Element root = document.getRootElement();
		// getChildren returns only direct children of the root, so attributes nested deeper are
		// not edited.
		List<org.jdom2.Element> listStringAttribute = root.getChildren("stringAttribute"); //$NON-NLS-1$
		for(org.jdom2.Element ele : listStringAttribute) {
			// Each stringAttribute must carry a key attribute, because the null from
			// getAttributeValue would make equals throw. For project demo, File.separator makes
			// the value obj/demo.elf on Unix-like systems and obj\demo.elf on Windows.
			if(ele.getAttributeValue("key").equals("org.eclipse.cdt.launch.PROGRAM_NAME")) { //$NON-NLS-1$ //$NON-NLS-2$
				StringBuilder builder = new StringBuilder();
				builder.append("obj");
				builder.append(File.separator);
				builder.append(project.getName());
				builder.append(".elf");
				ele.setAttribute("value", builder.toString());
			}
			if(ele.getAttributeValue("key").equals("org.eclipse.cdt.launch.PROJECT_ATTR")) { //$NON-NLS-1$ //$NON-NLS-2$
				ele.setAttribute("value", project.getName());
			}
			if(ele.getAttributeValue("key").equals("org.eclipse.cdt.dsf.gdb.DEBUG_NAME")) { //$NON-NLS-1$ //$NON-NLS-2$
				String value = ele.getAttributeValue("value");
				// Off Windows, a debugger name ending in .exe loses it, so gdb.exe becomes gdb;
				// replace removes every .exe in the value, not just the suffix.
				if(value != null && !value.isEmpty() && !Util.isWindows() &&  value.endsWith(".exe")) {
					ele.setAttribute("value", value.replace(".exe", ""));
				}
			}
		}
		List<org.jdom2.Element> listListAttribute = root.getChildren("listAttribute"); //$NON-NLS-1$
		for(org.jdom2.Element ele : listListAttribute) {
			// Every listEntry value under the mapped resource paths becomes /<project>, for
			// example /demo.
			if(ele.getAttributeValue("key").equals("org.eclipse.debug.core.MAPPED_RESOURCE_PATHS")) { //$NON-NLS-1$ //$NON-NLS-2$
				List<org.jdom2.Element> listEntry = ele.getChildren("listEntry"); //$NON-NLS-1$
				for(org.jdom2.Element eleEntry : listEntry) {
					Attribute attr = eleEntry.getAttribute("value"); //$NON-NLS-1$
					if(attr != null) {
						StringBuilder builder = new StringBuilder();
						builder.append("/");
						builder.append(project.getName());
						attr.setValue(builder.toString());
					}
				}
			}
		}
		Format format = Format.getRawFormat();
		format.setIndent("  ");
		format.setTextMode(Format.TextMode.TRIM_FULL_WHITE);
		XMLOutputter xmlOutput = new XMLOutputter(format,XmlBuildUtil.XMLOUTPUT_PROJECT);
		// FileOutputStream truncates the launch file before the edited document is written.
		OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(launchFilePath), "UTF-8"); //$NON-NLS-1$
		xmlOutput.output(document, writer);
		writer.close();
		
		// The copy followed by the delete moves the file. When <project>.launch already exists,
		// the edited file keeps its old name and nothing is deleted.
		File newLaunchFile = new File(launchFile.getParentFile().getAbsolutePath() + File.separator + project.getName() + ".launch");
		if(!newLaunchFile.exists()) {
			Files.copy(launchFile.toPath(), newLaunchFile.toPath());
			launchFile.delete();
		}
		
	}
	/***
	 * 剪切和copy后用到。
	 * @param targetFile
	 * @param newName
	 * @throws Exception
	 */
	public void modifyLaunchContent(File targetFile,String newName) throws Exception {
		// Used after a cut or copy: replaces the old project name throughout the launch file and
		// in its file name.
		org.jdom2.Document document = null;
		SAXBuilder saxBuilder = newSaxBuilder();
		// The old name is the part of the file name before " obj.launch", so demo obj.launch gives
		// demo. A file name without that text makes indexOf return -1, and substring then throws.
		int pos = targetFile.getName().indexOf(" obj.launch");
		String name = targetFile.getName().substring(0, pos);
		
		document = saxBuilder.build(new FileInputStream(targetFile));
		org.jdom2.Element root = document.getRootElement();
		List<org.jdom2.Element> listStringAttribute = root.getChildren("stringAttribute"); //$NON-NLS-1$
		for(org.jdom2.Element ele : listStringAttribute) {
			if(ele.getAttributeValue("key").equals("org.eclipse.cdt.launch.PROGRAM_NAME")) { //$NON-NLS-1$ //$NON-NLS-2$
				String value = ele.getAttributeValue("value");
				// Every occurrence of the old name is replaced, including occurrences inside
				// longer words; with old name demo and new name demo2, obj/demo.elf becomes
				// obj/demo2.elf.
				ele.setAttribute("value", value.replace(name, newName));
			}
			if(ele.getAttributeValue("key").equals("org.eclipse.cdt.launch.PROJECT_ATTR")) { //$NON-NLS-1$ //$NON-NLS-2$
				String value = ele.getAttributeValue("value");
				ele.setAttribute("value",value.replace(name, newName));
			}
		}
		List<org.jdom2.Element> listListAttribute = root.getChildren("listAttribute"); //$NON-NLS-1$
		for(org.jdom2.Element ele : listListAttribute) {
			if(ele.getAttributeValue("key").equals("org.eclipse.debug.core.MAPPED_RESOURCE_PATHS")) { //$NON-NLS-1$ //$NON-NLS-2$
				List<org.jdom2.Element> listEntry = ele.getChildren("listEntry"); //$NON-NLS-1$
				for(org.jdom2.Element eleEntry : listEntry) {
					Attribute attr = eleEntry.getAttribute("value"); //$NON-NLS-1$
					if(attr != null) {
						String value = attr.getValue();
						attr.setValue(value.replace(name, newName));
					}
				}
			}
		}
		Format format = Format.getRawFormat();
		format.setIndent("  ");
		format.setTextMode(Format.TextMode.TRIM_FULL_WHITE);
		XMLOutputter xmlOutput = new XMLOutputter(format,XmlBuildUtil.XMLOUTPUT_PROJECT);
		OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(targetFile), "UTF-8"); //$NON-NLS-1$
		xmlOutput.output(document, writer);
		writer.close();
		String launchFilePath = targetFile.getAbsolutePath();
		// Only the part after the last separator is renamed, so a directory whose name contains
		// the old name stays as it is: demo obj.launch becomes demo2 obj.launch.
		int lastIndex = launchFilePath.lastIndexOf(File.separator);
		String before = launchFilePath.substring(0,lastIndex + 1);
		String after = launchFilePath.substring(lastIndex + 1);
		File file2 = new File(before + after.replace(name, newName));
		// Files.move throws where the rename fails, e.g. when the new name is taken.
		Files.move(targetFile.toPath(), file2.toPath());
	}
	/**
	 * 查找.cproject中builder节点
	 * @param root
	 * @return
	 */
	private org.jdom2.Element getBuilderElement(org.jdom2.Element root) {
		// Descends a fixed path from the root to the builder: settings storage, release
		// configuration, build system, root folder, toolchain, then builder. The first missing
		// step returns null.
		org.jdom2.Element storageModule = getChild(root, "storageModule", "moduleId", "org.eclipse.cdt.core.settings");
		if(storageModule == null) {
			return null;
		}
		org.jdom2.Element configuration = getChild(storageModule, "cconfiguration", "id", "ilg.gnumcueclipse.managedbuild.cross.riscv.config.elf.release");
		if(configuration == null) {
			return null;
		}
		org.jdom2.Element buildSystem = getChild(configuration, "storageModule", "moduleId", "cdtBuildSystem");
		if(buildSystem == null) {
			return null;
		}
		org.jdom2.Element config = getChild(buildSystem, "configuration", "parent", "ilg.gnumcueclipse.managedbuild.cross.riscv.config.elf.release");
		if(config == null) {
			return null;
		}
		org.jdom2.Element folderInfo = getChild(config, "folderInfo", "name", "/");
		if(folderInfo == null) {
			return null;
		}
		org.jdom2.Element toolChain = getChild(folderInfo, "toolChain", "name", "RISC-V Cross GCC");
		if(toolChain == null) {
			return null;
		}
		org.jdom2.Element builder = getChild(toolChain, "builder", "superClass", "ilg.gnumcueclipse.managedbuild.cross.riscv.builder");
		if(builder == null) {
			return null;
		}
		return builder;
	}
	/**
	 * 查找refresh Scope位置。
	 * @param root
	 * @return
	 */
	private org.jdom2.Element getRefreshElement(org.jdom2.Element root) {
		// Descends from refreshScope storage to the obj configuration and then to its PROJECT
		// resource, returning null when any step is absent.
		org.jdom2.Element storageModule = getChild(root, "storageModule", "moduleId", "refreshScope");
		if(storageModule == null) {
			return null;
		}
		org.jdom2.Element configuration = getChild(storageModule, "configuration", "configurationName", "obj");
		if(configuration == null) {
			return null;
		}
		org.jdom2.Element resource = getChild(configuration, "resource", "resourceType", "PROJECT");
		if(resource == null) {
			return null;
		}
		return resource;
	}
	/**
	 * Picks a child by tag. A single child with that tag is returned without checking the
	 * attribute. Among several, the first whose attribute value starts with value wins, so a
	 * release configuration id followed by a numeric suffix matches the bare release id. No match
	 * gives null.
	 */
	private org.jdom2.Element getChild(org.jdom2.Element parent,String tag,String attribute,String value) {
		List<org.jdom2.Element> elements = parent.getChildren(tag);
		if(elements == null || elements.size() == 0) {
			return null;
		}
		if(elements.size() == 1) {
			return elements.get(0);
		}
		for(org.jdom2.Element element : elements) {
			Attribute attr = element.getAttribute(attribute);
			if(attr != null && attr.getValue().startsWith(value)) {
				return element;
			}
		}
		return null;
	}
}
