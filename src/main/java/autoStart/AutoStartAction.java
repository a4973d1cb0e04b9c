/*
 * At workbench startup, starts the auto-start loop, fills one static vendor list from XML
 * manifests under the installation directory, and makes each C/C++ project's first build
 * configuration active. Built-in manifests under Manifest are read first. Custom component
 * manifests under Specific_Chip_Folder are read second and are either merged into a built-in
 * vendor with the same folder name or added as new vendors. updateLaunchContent later walks that
 * list to find the project's vendor, MCU and debugger, derives OpenOCD, configuration-file and GDB
 * paths from them, and rewrites matching stringAttribute values in up to four launch files.
 * getVendorComponentList sorts the shared list in place each time it is read.
 */
package autoStart;

import build.RefreshUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import misalia.Debugger;
import misalia.FlashDescription;
import misalia.MCU;
import misalia.VendorComponent;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.internal.core.LaunchManager;
import org.eclipse.ui.IStartup;
import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Eclipse calls earlyStartup on this IStartup once the workbench has started; the public static
 * methods then work on the list that call fills.
 */
public class AutoStartAction implements IStartup{
	/** 厂商列表 */
	private static ArrayList<VendorComponent> vendorComponentList = new ArrayList<VendorComponent>();
	/**
	 * Default for attributes that are absent, so a switch on the type string falls to its default
	 * branch instead of throwing on null.
	 */
	private static final String EMPTY_STR = "";
	
	/**
	 * The loop is started before any parsing. A parse exception is caught and printed, which stops
	 * all further manifest parsing; a failure in the built-in pass also skips the custom pass. The
	 * project configuration step below still runs.
	 */
	public void earlyStartup() {
		// Start auto start loop
		AutoStartLoop.getInstance().start();
		
		// 解析配置文件-通用组件
		try {
			// Emptied first so the list reflects only this run's manifests and no vendor appears
			// twice from an earlier call.
			vendorComponentList.clear();
			parseGeneralComponents();
			// Must follow the built-in pass, because custom vendors are merged by name into the
			// entries that pass created.
			parseCustomComponents();
		    
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		// Projects whose CoreModel description is null, such as non-C/C++ projects, or that have
		// no configurations are skipped. The rest get configuration index 0 selected, whatever was
		// active before.
		IProject projs[] = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (int j = 0; j < projs.length; j++) {  
            IProject proj = projs[j];  
            ICProjectDescription des = CoreModel.getDefault()  
                    .getProjectDescription(proj);  
            if (des != null && des.getConfigurations().length > 0)  
                des.setActiveConfiguration(des.getConfigurations()[0]);  
        } 
		MRSUtils.setActiveProj();
	}
	
	// 禁止解析外部实体
	private static void disableExternalEntities(DocumentBuilderFactory factory) throws ParserConfigurationException {
		// Every factory in this class passes through here before a builder is made. As a result,
		// manifests and launch files are all parsed with external general and parameter entities
		// off, external DTD loading off, and entity references left unexpanded. A parser that does
		// not recognise one of these features throws ParserConfigurationException, which reaches
		// the caller.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
	}
	
	/**
	 * Reads <install>/Manifest/<vendor folder>/manifest_dbg.xml and turns it into one
	 * VendorComponent named after the folder. Each section is found with getElementsByTagName,
	 * which searches the whole document, and is read only when its tag occurs exactly once; a
	 * second copy of a tag makes that whole section be skipped. Any exception, such as a malformed
	 * file or a bad id number, propagates and ends the pass.
	 */
	private void parseGeneralComponents() throws Exception {
		// The string is joined without a separator, so it relies on the install location's file
		// path already ending in one.
		File fileManifest = new File (Platform.getInstallLocation().getURL().getFile() + "Manifest");
		// No Manifest folder means no built-in vendors; every custom vendor folder then creates a
		// new vendor.
		if(!fileManifest.exists()) return;
		for (File fileVendor : fileManifest.listFiles()) {
			// Only folders are vendors; a plain file beside them is passed over.
			if(!fileVendor.isDirectory()) continue;
			String vendorName = fileVendor.getName();
			// The filter matches only the exact name manifest_dbg.xml, so a vendor folder yields
			// at most one component, and a folder without that file yields none.
			for(File fileXml : fileVendor.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					if(name.equals("manifest_dbg.xml"))return true;
					return false;
				}
			})) {
				DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
				disableExternalEntities(factory);
	            DocumentBuilder builder=factory.newDocumentBuilder();
	            Document d=builder.parse(new InputSource(new FileInputStream(fileXml)));
	            // The component is added to the shared list before its contents are parsed, so if
	            // parsing throws later, a partly filled vendor stays in the list.
	            VendorComponent vendorComponent = new VendorComponent(vendorName, new ArrayList<MCU>(), new ArrayList<FlashDescription>());
	            vendorComponentList.add(vendorComponent);
	            
	            // 获取debug配置
		        ArrayList<Debugger> debuggerList = new ArrayList<Debugger>();
		        // This list is local to one manifest and is not stored on the vendor. It serves
		        // only as a lookup table for the arm and riscv configuration names copied into MCU
		        // debuggers further down.
		        NodeList nodeDebuggerListList = d.getElementsByTagName("debuggerlist");
		        if(nodeDebuggerListList.getLength() == 1) {//期望有且只有一个
		        	Node nodeDebuggerList = nodeDebuggerListList.item(0);
		        	NodeList nodelist = nodeDebuggerList.getChildNodes();
		        	// Child lists also hold whitespace text nodes, whose getAttributes returns
		        	// null; the null check passes over them.
		        	for(int nodeIndex = 0; nodeIndex < nodelist.getLength(); nodeIndex++) {
		        		Node nodeDebugger = nodelist.item(nodeIndex);
		        		NamedNodeMap namedNodeMap = nodeDebugger.getAttributes();
		        		// A debugger element must carry exactly one attribute, and it must be
		        		// name; one with any extra attribute is ignored along with its children.
		        		if(namedNodeMap != null && namedNodeMap.getLength() == 1) {//期望只有一个name
		        			Node node = namedNodeMap.item(0);
		        			if(node.getNodeName().equals("name")) {
		        				String debuggerName = node.getNodeValue();
		        				Debugger debugger = new Debugger(debuggerName);
		        				debuggerList.add(debugger);
		        				NodeList nodeConfigList = nodeDebugger.getChildNodes();
		        				for(int childIndex = 0; childIndex < nodeConfigList.getLength(); childIndex++) {
		        					Node nodeConfig = nodeConfigList.item(childIndex);
		        					NamedNodeMap namedNodeMap2 = nodeConfig.getAttributes();
		        					// A configuration child counts only with exactly two
		        					// attributes. For example, type="arm" value="a.cfg" sets the
		        					// ARM config name to a.cfg. A type other than arm or riscv is
		        					// ignored, and a later child of the same type overwrites an
		        					// earlier one.
		        					if(namedNodeMap2 != null && namedNodeMap2.getLength() == 2) {//期望有两个属性，type和value
		        						String type = EMPTY_STR;
		        						String value = EMPTY_STR;
		        						// A fixed bound of two holds only because the check above
		        						// guarantees exactly two attributes.
		        						for (int attrIndex = 0; attrIndex < 2; attrIndex++) {
		        							Node attr = namedNodeMap2.item(attrIndex);
		        							if(attr.getNodeName().equals("type")) {
		        								type = attr.getNodeValue();
		        							}
		        							if(attr.getNodeName().equals("value")) {
		        								value = attr.getNodeValue();
		        							}
		        						}
		        						switch (type) {
		        						case "arm":
		        							debugger.setArmConfigName(value);
		        							break;
		        						case "riscv":
		        							debugger.setRvConfigName(value);
		        							break;
		        						default:
		        							break;
		        						}
		        					}
		        				}
		        			}
		        		}
		        	}
		        }
		        
		     // 获取openocd exe名称
		        NodeList nodeOpenocdList = d.getElementsByTagName("openocd");
		        // Unlike custom manifests, any number of attributes is accepted here; only vendor
		        // and name are read and the rest are ignored.
		        if(nodeOpenocdList != null && nodeOpenocdList.getLength() == 1) {//期望有且只有一个
		        	Node nodeOpenocdExe = nodeOpenocdList.item(0);
		        	NamedNodeMap namedNodeMap = nodeOpenocdExe.getAttributes();
		        	if(namedNodeMap != null && namedNodeMap.getLength() > 0) {
		        		for (int attrIndex = 0; attrIndex < namedNodeMap.getLength(); attrIndex++) {
		        			Node node = namedNodeMap.item(attrIndex);
		        			
		        			String strNodeValue = node.getNodeValue();
		        			if(node.getNodeName().equals("vendor")) {//厂商
		        				vendorComponent.setOpenocdVendor(strNodeValue);
		        			}else if(node.getNodeName().equals("name")) {//名称
		        				vendorComponent.setOpenocdExeName(strNodeValue);
		        			}
		        		}
		        	}
		        }
		        // 获取arm-gdb exe名称
		        NodeList nodeArmGdbList = d.getElementsByTagName("arm-gdb");
		        // Same handling as the openocd element, filling the ARM GDB vendor and executable
		        // name.
		        if(nodeArmGdbList != null && nodeArmGdbList.getLength() == 1) {//期望有且只有一个
		        	Node nodeArmGdb = nodeArmGdbList.item(0);
		        	NamedNodeMap namedNodeMap = nodeArmGdb.getAttributes();
		        	if(namedNodeMap != null && namedNodeMap.getLength() > 0) {
		        		for (int attrIndex = 0; attrIndex < namedNodeMap.getLength(); attrIndex++) {
		        			Node node = namedNodeMap.item(attrIndex);
		        			
		        			String strNodeValue = node.getNodeValue();
		        			if(node.getNodeName().equals("vendor")) {//厂商
		        				vendorComponent.setArmGdbVendor(strNodeValue);
		        			}else if(node.getNodeName().equals("name")) {//名称
		        				vendorComponent.setArmGdbName(strNodeValue);
		        			}
		        		}
		        	}
		        }
		        // 获取riscv-gdb exe名称
		        NodeList nodeRiscvGdbList = d.getElementsByTagName("riscv-gdb");
		        // Same again for the RISC-V GDB vendor and executable name.
		        if(nodeRiscvGdbList != null && nodeRiscvGdbList.getLength() == 1) {//期望有且只有一个
		        	Node nodeRiscvGdb = nodeRiscvGdbList.item(0);
		        	NamedNodeMap namedNodeMap = nodeRiscvGdb.getAttributes();
		        	if(namedNodeMap != null && namedNodeMap.getLength() > 0) {
		        		for (int attrIndex = 0; attrIndex < namedNodeMap.getLength(); attrIndex++) {
		        			Node node = namedNodeMap.item(attrIndex);
		        			
		        			String strNodeValue = node.getNodeValue();
		        			if(node.getNodeName().equals("vendor")) {//厂商
		        				vendorComponent.setRiscvGdbVendor(strNodeValue);
		        			}else if(node.getNodeName().equals("name")) {//名称
		        				vendorComponent.setRiscvGdbName(strNodeValue);
		        			}
		        		}
		        	}
		        }
		        
		        // 获取芯片列表
		        NodeList nodeMcuListList = d.getElementsByTagName("mculist");
		        if(nodeMcuListList != null && nodeMcuListList.getLength() == 1) {//期望有且只有一个
		        	Node nodeMcuList = nodeMcuListList.item(0);
		        	NodeList childNodes = nodeMcuList.getChildNodes();
		        	
		        	for (int nodeIndex = 0; nodeIndex < childNodes.getLength(); nodeIndex++) {
		        		Node nodeMcu = childNodes.item(nodeIndex);
		        		NamedNodeMap namedNodeMap = nodeMcu.getAttributes();
		        		// Any element with at least one attribute is taken as an MCU, whereas
		        		// custom manifests demand exactly two.
		        		if(namedNodeMap != null && namedNodeMap.getLength() > 0) {//期望有两个属性，name和mcuconfig
		        			// When an attribute is absent the name stays empty and the config null,
		        			// and the MCU is still added.
		        			String mcuName = EMPTY_STR;
		        			String mcuConfig = null;
		        			for (int attrIndex = 0; attrIndex < namedNodeMap.getLength(); attrIndex++) {
		        				Node attr = namedNodeMap.item(attrIndex);
		        				if(attr.getNodeName().equals("name")) {
		        					mcuName = attr.getNodeValue();
		        				}
		        				if(attr.getNodeName().equals("mcuconfig")) {
		        					mcuConfig = attr.getNodeValue();
		        				}
		        			}
		        			MCU mcu = new MCU(mcuName, mcuConfig, new ArrayList<Debugger>());
		        			// Nothing removes duplicates, so two MCU elements with the same name
		        			// become two entries, and updateLaunchContent processes both.
		        			vendorComponent.getMcuList().add(mcu);
		        			
		        			NodeList childNodes2 = nodeMcu.getChildNodes();
		        			for(int childIndex = 0; childIndex < childNodes2.getLength(); childIndex++) {
		        				Node nodeDebugger = childNodes2.item(childIndex);
		        				NamedNodeMap namedNodeMap2 = nodeDebugger.getAttributes();
		        				// The single type attribute becomes the debugger's name. That name
		        				// is later matched against the link type passed to
		        				// updateLaunchContent and against the names in debuggerList.
		        				if(namedNodeMap2 != null && namedNodeMap2.getLength() == 1) {//期望只有一个type
		        					Node node2 = namedNodeMap2.item(0);
		        					if(node2.getNodeName().equals("type")) {
		        						String debuggerName = node2.getNodeValue();
		        						Debugger debugger = new Debugger(debuggerName);
		        						mcu.getDebuggerList().add(debugger);
		        						
		        						NodeList childNodes3 = nodeDebugger.getChildNodes();
		        						for (int commandIndex = 0; commandIndex < childNodes3.getLength(); commandIndex++) {
		        							Node nodeCommand = childNodes3.item(commandIndex);
		        							NamedNodeMap namedNodeMap3 = nodeCommand.getAttributes();
		        							// Command children are read like configuration
		        							// children: exactly two attributes are required, and
		        							// only the types reset, erase, program and verify set
		        							// anything.
		        							if(namedNodeMap3 != null && namedNodeMap3.getLength() == 2) {//期望有两个属性，type和value
		        								String type = EMPTY_STR;
		        								String value = EMPTY_STR;
		        								for (int attrIndex = 0; attrIndex < 2; attrIndex++) {
		        									Node attr = namedNodeMap3.item(attrIndex);
		        									if(attr.getNodeName().equals("type")) {
		        										type = attr.getNodeValue();
		        									}
		        									if(attr.getNodeName().equals("value")) {
		        										value = attr.getNodeValue();
		        									}
		        								}
		        								switch (type) {
		        								case "reset":
		        									debugger.setCmdReset(value);
		        									break;
		        								case "erase":
		        									debugger.setCmdErase(value);
		        									break;
		        								case "program":
		        									debugger.setCmdPrgram(value);
		        									break;
		        								case "verify":
		        									debugger.setCmdVerify(value);
		        									break;
		        								default:
		        									break;
		        								}
		        								//debugger的armConfigName、rvConfigName
		        								for (Debugger element:debuggerList) {
													// This copy sits inside the command loop, so a
													// debugger with no valid two-attribute command child
													// never receives ARM or RISC-V config names. When
													// debuggerList holds several entries with the same
													// name, the last one wins.
													if(debugger.getName().equals(element.getName())) {
														debugger.setArmConfigName(element.getArmConfigName());
														debugger.setRvConfigName(element.getRvConfigName());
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
		        
		        // 解析flash描述信息
		        NodeList nodeListFlashMapping = d.getElementsByTagName("flashMapping");
		        // One FlashDescription is added per element child of flashMapping. Element nodes
		        // always have a non-null attribute map, so even an element with no attributes adds
		        // an entry with default values.
		        if(nodeListFlashMapping != null && nodeListFlashMapping.getLength() == 1) {//期望有且只有一个
		        	Node nodeFlashMapping = nodeListFlashMapping.item(0);
		        	NodeList nodeListMcuType = nodeFlashMapping.getChildNodes();
		        	
		        	for (int nodeIndex = 0; nodeIndex < nodeListMcuType.getLength(); nodeIndex++) {
		        		Node nodeMcuType = nodeListMcuType.item(nodeIndex);
		        		NamedNodeMap namedNodeMapMcuType = nodeMcuType.getAttributes();
		        		if(namedNodeMapMcuType != null){
		        			FlashDescription flashDescription = new FlashDescription();
		        			if(namedNodeMapMcuType.getLength() > 0) {//期望有三个属性，name，id，armCore
		        				for (int attrIndex = 0; attrIndex < namedNodeMapMcuType.getLength(); attrIndex++) {
		        					Node attr = namedNodeMapMcuType.item(attrIndex);
		        					if(attr.getNodeName().equals("id")){
		        						// Integer.parseInt throws NumberFormatException on text
		        						// such as "0x10" or an empty id, and that aborts the whole
		        						// built-in pass.
		        						int mcuID = Integer.parseInt(attr.getNodeValue());
		        						flashDescription.setMcuID(mcuID);
		        					}
		        					if(attr.getNodeName().equals("name")) {
		        						String mcuType = attr.getNodeValue();
		        						flashDescription.setMcuType(mcuType);
		        					}
		        					if(attr.getNodeName().equals("armCore")) {
		        						String armCore = attr.getNodeValue();
		        						// Boolean.parseBoolean gives true only for "true" in any
		        						// letter case; "1" or "yes" give false.
		        						flashDescription.setbArm(Boolean.parseBoolean(armCore));
		        					}
		        				}
		        			}
		        			
		        			//获取各配置项属性
		        			NodeList nodeListSupport = nodeMcuType.getChildNodes();
		        			for (int childIndex = 0; childIndex < nodeListSupport.getLength(); childIndex++) {
		        				Node nodeSupport = nodeListSupport.item(childIndex);
		        				NamedNodeMap namedNodeMapSupport = nodeSupport.getAttributes();
		        				// Support children need at least one attribute. A missing type
		        				// leaves the empty string, so the entry is ignored; a missing
		        				// value makes a boolean flag false.
		        				if(namedNodeMapSupport != null && namedNodeMapSupport.getLength() > 0) {//期望有两个属性，type和value
		        					String type = EMPTY_STR;
		        					String value = EMPTY_STR;
		        					for (int attrIndex = 0; attrIndex < namedNodeMapSupport.getLength(); attrIndex++) {
		        						Node attr = namedNodeMapSupport.item(attrIndex);
		        						if(attr.getNodeName().equals("type")) {
		        							type = attr.getNodeValue();
		        						}
		        						if(attr.getNodeName().equals("value")) {
		        							value = attr.getNodeValue();
		        						}
		        					}
		        					switch (type) {
		        					case "program":
		        						flashDescription.setbSupportProgram(Boolean.parseBoolean(value));
		        						break;
		        					case "verify":
		        						flashDescription.setbSupportVerify(Boolean.parseBoolean(value));
		        						break;
		        					case "eraseCodeFlash":
		        						flashDescription.setbSupportEraseCodeFlash(Boolean.parseBoolean(value));
		        						break;
		        					case "resetRun":
		        						flashDescription.setbSupportResetRun(Boolean.parseBoolean(value));
		        						break;
		        					case "memoryAssign":
		        						flashDescription.setbSupportMemoryAssign(Boolean.parseBoolean(value));
		        						break;
		        					case "eraseAll":
		        						flashDescription.setbSupportEraseAll(Boolean.parseBoolean(value));
		        						break;
		        					case "debugInterfaceMode":
		        						flashDescription.setbSupportDebugInterfaceMode(Boolean.parseBoolean(value));
		        						break;
		        					case "readProtectOpts":
		        						flashDescription.setbSupportReadProtectOpts(Boolean.parseBoolean(value));
		        						break;
		        					case "address":
		        						// String.split drops trailing empty strings and keeps
		        						// spaces. So "0x0,0x8000" gives two entries, "a, b" gives
		        						// "a" and " b", and an empty value gives a single empty
		        						// entry.
		        						String[] arr = value.split(",");
		        						flashDescription.setAddressArr(arr);
		        						break;
		        					case "SPIPrintf":
		        						flashDescription.setbSupportSDIPrintf(Boolean.parseBoolean(value));
		        						break;
		        					default:
		        						break;
		        					}
		        				}
		        			}
		        			
		        			// Added only after both its attributes and all its support children
		        			// have been applied.
		        			vendorComponent.getFlashDescriptionList().add(flashDescription);
		        		}
		        	}
		        }
			}
		}
	}
	
	/**
	 * Reads components under <install>/Specific_Chip_Folder/<vendor folder> through add. A vendor
	 * folder whose name exactly matches a vendor already in the list has its custom MCUs appended
	 * to that vendor; otherwise a new vendor is created. Vendors created here never get
	 * vendor-level OpenOCD or GDB settings, because add stores tool links on each MCU instead.
	 */
	private void parseCustomComponents() throws Exception {
		File fileCustomDir = new File (Platform.getInstallLocation().getURL().getFile() + "Specific_Chip_Folder");
		if(!fileCustomDir.exists()) return;
		for (File fileCustomV : fileCustomDir.listFiles()) {
			// Only folders are vendors; a plain file beside them is passed over.
			if(!fileCustomV.isDirectory()) continue;
			boolean foundVendor = false;
			for (VendorComponent vendorComponent : vendorComponentList) {
				// Equality is exact and case-sensitive, and every matching vendor in the list
				// receives the component's MCUs, not just the first.
				if(fileCustomV.isDirectory() && fileCustomV.getName().equals(vendorComponent.getVendor())) {
					foundVendor = true;
					add(vendorComponent, fileCustomV);
				}
			}
			if(!foundVendor) {//如果自定义组件列表中的组件厂商未出现在内置组件列表中，那么把只有自定义组件的厂商加到内置的组件列表中
				VendorComponent vendorComponentNew = new VendorComponent(fileCustomV.getName(), new ArrayList<MCU>(), new ArrayList<FlashDescription>());
				vendorComponentList.add(vendorComponentNew);
				add(vendorComponentNew, fileCustomV);
			}
		}
	}
	
	/**
	 * Treats every entry in a vendor folder as a possible component; entries without
	 * Manifest/manifest_dbg.xml, including plain files, are skipped. For each manifest it reads
	 * debuggers as the built-in pass does, reads optional tool links, and appends its MCUs to the
	 * given vendor, each marked custom and tagged with the component folder name. No flashMapping
	 * section is read; the per-MCU flash id comes from a flash.mcuID file instead. Exceptions
	 * propagate up to earlyStartup.
	 */
	private void add(VendorComponent vendorComponent, File fileCustomV) throws Exception {
		for (final File fileComponent : fileCustomV.listFiles()) {
			String componentManifest = fileComponent.getAbsolutePath()+File.separator+"Manifest"+File.separator+"manifest_dbg.xml";
			File fComponentManifest = new File(componentManifest);
			if(fComponentManifest.exists()) {
				DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
				disableExternalEntities(factory);
				DocumentBuilder builder=factory.newDocumentBuilder();
				Document d=builder.parse(new InputSource(new FileInputStream(componentManifest)));
				
				// 获取debug配置
				ArrayList<Debugger> debuggerList = new ArrayList<Debugger>();
				NodeList nodeDebuggerListList = d.getElementsByTagName("debuggerlist");
				if(nodeDebuggerListList.getLength() == 1) {//期望有且只有一个
					Node nodeDebuggerList = nodeDebuggerListList.item(0);
					NodeList nodelist = nodeDebuggerList.getChildNodes();
					for(int nodeIndex = 0; nodeIndex < nodelist.getLength(); nodeIndex++) {
						Node nodeDebugger = nodelist.item(nodeIndex);
						NamedNodeMap namedNodeMap = nodeDebugger.getAttributes();
						if(namedNodeMap != null && namedNodeMap.getLength() == 1) {//期望只有一个name
							Node node = namedNodeMap.item(0);
							if(node.getNodeName().equals("name")) {
								String debuggerName = node.getNodeValue();
								Debugger debugger = new Debugger(debuggerName);
								debuggerList.add(debugger);
								NodeList nodeConfigList = nodeDebugger.getChildNodes();
								for(int childIndex = 0; childIndex < nodeConfigList.getLength(); childIndex++) {
									Node nodeConfig = nodeConfigList.item(childIndex);
									NamedNodeMap namedNodeMap2 = nodeConfig.getAttributes();
									if(namedNodeMap2 != null && namedNodeMap2.getLength() == 2) {//期望有两个属性，type和value
										String type = EMPTY_STR;
										String value = EMPTY_STR;
										for (int attrIndex = 0; attrIndex < 2; attrIndex++) {
											Node attr = namedNodeMap2.item(attrIndex);
											if(attr.getNodeName().equals("type")) {
												type = attr.getNodeValue();
											}
											if(attr.getNodeName().equals("value")) {
												value = attr.getNodeValue();
											}
										}
										switch (type) {
										case "arm":
											debugger.setArmConfigName(value);
											break;
										case "riscv":
											debugger.setRvConfigName(value);
											break;
										default:
											break;
										}
									}
								}
							}
						}
					}
				}
				
				// 获取openocd exe名称
				String openocd_vendor = EMPTY_STR;
				// Defaults of empty strings and version 0.0 mean a tool is linked to an MCU only
				// when a non-empty chip attribute was read.
				String openocd_name = EMPTY_STR;
				String openocd_component = EMPTY_STR;
				Version openocd_lowest = new Version("0.0");
				NodeList nodeOpenocdList = d.getElementsByTagName("openocd");
				if(nodeOpenocdList != null && nodeOpenocdList.getLength() == 1) {//期望有且只有一个
					Node nodeOpenocdExe = nodeOpenocdList.item(0);
					NamedNodeMap namedNodeMap = nodeOpenocdExe.getAttributes();
					// The element must have exactly four attributes; with only vendor and name,
					// for example, all four values stay at their defaults and no link is made. new
					// Version throws IllegalArgumentException for text that is not a valid OSGi
					// version, such as "1.x", while "1.2.3" parses.
					if(namedNodeMap != null && namedNodeMap.getLength() == 4) {
						for (int attrIndex = 0; attrIndex < 4; attrIndex++) {
							Node node = namedNodeMap.item(attrIndex);
							
							if(node.getNodeName().equals("vendor")) {//厂商
								openocd_vendor = node.getNodeValue();
							}else if(node.getNodeName().equals("name")) {//名称
								openocd_name = node.getNodeValue();
							}else if(node.getNodeName().equals("chip")) {//关联组件
								openocd_component = node.getNodeValue();
							}else if(node.getNodeName().equals("lowest")) {//最低版本
								openocd_lowest = new Version(node.getNodeValue());
							}
						}
					}
				}
				// 获取arm-gdb exe名称
				String arm_gdb_vendor = EMPTY_STR;
				String arm_gdb_name = EMPTY_STR;
				String arm_gdb_component = EMPTY_STR;
				Version arm_gdb_lowest = new Version("0.0");
				NodeList nodeArmGdbList = d.getElementsByTagName("arm-gdb");
				if(nodeArmGdbList != null && nodeArmGdbList.getLength() == 1) {//期望有且只有一个
					Node nodeArmGdbExe = nodeArmGdbList.item(0);
					NamedNodeMap namedNodeMap = nodeArmGdbExe.getAttributes();
					if(namedNodeMap != null && namedNodeMap.getLength() == 4) {
						for (int attrIndex = 0; attrIndex < 4; attrIndex++) {
							Node node = namedNodeMap.item(attrIndex);
							
							if(node.getNodeName().equals("vendor")) {//厂商
								arm_gdb_vendor = node.getNodeValue();
							}else if(node.getNodeName().equals("name")) {//名称
								arm_gdb_name = node.getNodeValue();
							}else if(node.getNodeName().equals("chip")) {//关联组件
								arm_gdb_component = node.getNodeValue();
							}else if(node.getNodeName().equals("lowest")) {//最低版本
								arm_gdb_lowest = new Version(node.getNodeValue());
							}
						}
					}
				}
				
				// 获取riscv-gdb exe名称
				String riscv_gdb_vendor = EMPTY_STR;
				String riscv_gdb_name = EMPTY_STR;
				String riscv_gdb_component = EMPTY_STR;
				Version riscv_gdb_lowest = new Version("0.0");
				NodeList nodeRiscvGdbList = d.getElementsByTagName("riscv-gdb");
				if(nodeRiscvGdbList != null && nodeRiscvGdbList.getLength() == 1) {//期望有且只有一个
					Node nodeRiscvGdbExe = nodeRiscvGdbList.item(0);
					NamedNodeMap namedNodeMap = nodeRiscvGdbExe.getAttributes();
					if(namedNodeMap != null && namedNodeMap.getLength() == 4) {
						for (int attrIndex = 0; attrIndex < 4; attrIndex++) {
							Node node = namedNodeMap.item(attrIndex);
							
							if(node.getNodeName().equals("vendor")) {//厂商
								riscv_gdb_vendor = node.getNodeValue();
							}else if(node.getNodeName().equals("name")) {//名称
								riscv_gdb_name = node.getNodeValue();
							}else if(node.getNodeName().equals("chip")) {//关联组件
								riscv_gdb_component = node.getNodeValue();
							}else if(node.getNodeName().equals("lowest")) {//最低版本
								riscv_gdb_lowest = new Version(node.getNodeValue());
							}
						}
					}
				}
				
				// 获取芯片列表
				NodeList nodeMcuListList = d.getElementsByTagName("mculist");
				if(nodeMcuListList != null && nodeMcuListList.getLength() == 1) {//期望有且只有一个
					Node nodeMcuList = nodeMcuListList.item(0);
					NodeList childNodes = nodeMcuList.getChildNodes();
					
					for (int nodeIndex = 0; nodeIndex < childNodes.getLength(); nodeIndex++) {
						Node nodeMcu = childNodes.item(nodeIndex);
						NamedNodeMap namedNodeMap = nodeMcu.getAttributes();
						// An MCU element here needs exactly two attributes, so one with only a
						// name, or with an extra attribute, is dropped along with its debuggers.
						if(namedNodeMap != null && namedNodeMap.getLength() == 2) {//期望有两个属性，name和mcuconfig
							String mcuName = EMPTY_STR;
							String mcuConfig = null;
							for (int attrIndex = 0; attrIndex < 2; attrIndex++) {
								Node attr = namedNodeMap.item(attrIndex);
								if(attr.getNodeName().equals("name")) {
									mcuName = attr.getNodeValue();
								}
								if(attr.getNodeName().equals("mcuconfig")) {
									mcuConfig = attr.getNodeValue();
								}
							}
							MCU mcu = new MCU(mcuName, mcuConfig, new ArrayList<Debugger>());
							// The custom flag and component name let updateLaunchContent choose
							// linked tools and Specific_Chip_Folder paths for this MCU.
							mcu.setCustomed(true);
							mcu.setCustomComponentName(fileComponent.getName());
							// Links are set only when the manifest named a chip; otherwise the MCU
							// keeps whatever link values it starts with.
							if(!openocd_component.isEmpty()) {
								mcu.setLinked_openocdChip(openocd_component);
								mcu.setLinked_openocdVendor(openocd_vendor);
								mcu.setLinked_openocdName(openocd_name);
								mcu.setLinked_openocdLowest(openocd_lowest);
							}
							if(!arm_gdb_component.isEmpty()) {
								mcu.setLinked_armGdbChip(arm_gdb_component);
								mcu.setLinked_armGdbVendor(arm_gdb_vendor);
								mcu.setLinked_armGdbName(arm_gdb_name);
								mcu.setLinked_armGdbLowest(arm_gdb_lowest);
							}
							if(!riscv_gdb_component.isEmpty()) {
								mcu.setLinked_riscvGdbChip(riscv_gdb_component);
								mcu.setLinked_riscvGdbVendor(riscv_gdb_vendor);
								mcu.setLinked_riscvGdbName(riscv_gdb_name);
								mcu.setLinked_riscvGdbLowest(riscv_gdb_lowest);
							}
							
							// flash.mcuID sits directly in the component folder, not under
							// Manifest, and is read again for each MCU of the same component.
							File[] fileFlashMcuID = fileComponent.listFiles(new FilenameFilter() {
								@Override
								public boolean accept(File dir, String name) {
									if(name.equals("flash.mcuID")) return true;
									return false;
								}
							});
							// listFiles with an exact-name filter returns at most one file, so
							// this is a presence check.
							if(fileFlashMcuID.length == 1) {
								BufferedReader br = null;
								try {
									br = new BufferedReader(new FileReader(fileFlashMcuID[0]));
									// Only the first line counts, and it is trimmed, so " 12 "
									// becomes 12. An empty file gives a null line and a
									// non-numeric line fails parsing. Both cases are caught and
									// printed, this code sets no flash id, and the MCU is still
									// added.
									String line = br.readLine();
									mcu.setFlash_mcuID(Integer.parseInt(line.trim()));
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									// The reader is closed even after a parse failure; an
									// IOException from close itself is not caught and propagates.
									if(br != null) {
										br.close();
									}
								}
							}
							
							// Appended only after its links and flash id are set.
							vendorComponent.getMcuList().add(mcu);
							
							NodeList childNodes2 = nodeMcu.getChildNodes();
							for(int childIndex = 0; childIndex < childNodes2.getLength(); childIndex++) {
								Node nodeDebugger = childNodes2.item(childIndex);
								NamedNodeMap namedNodeMap2 = nodeDebugger.getAttributes();
								if(namedNodeMap2 != null && namedNodeMap2.getLength() == 1) {//期望只有一个type
									Node node2 = namedNodeMap2.item(0);
									if(node2.getNodeName().equals("type")) {
										String debuggerName = node2.getNodeValue();
										Debugger debugger = new Debugger(debuggerName);
										mcu.getDebuggerList().add(debugger);
										
										NodeList childNodes3 = nodeDebugger.getChildNodes();
										for (int commandIndex = 0; commandIndex < childNodes3.getLength(); commandIndex++) {
											Node nodeCommand = childNodes3.item(commandIndex);
											NamedNodeMap namedNodeMap3 = nodeCommand.getAttributes();
											if(namedNodeMap3 != null && namedNodeMap3.getLength() == 2) {//期望有两个属性，type和value
												String type = EMPTY_STR;
												String value = EMPTY_STR;
												for (int attrIndex = 0; attrIndex < 2; attrIndex++) {
													Node attr = namedNodeMap3.item(attrIndex);
													if(attr.getNodeName().equals("type")) {
														type = attr.getNodeValue();
													}
													if(attr.getNodeName().equals("value")) {
														value = attr.getNodeValue();
													}
												}
												switch (type) {
												case "reset":
													debugger.setCmdReset(value);
													break;
												case "erase":
													debugger.setCmdErase(value);
													break;
												case "program":
													debugger.setCmdPrgram(value);
													break;
												case "verify":
													debugger.setCmdVerify(value);
													break;
												default:
													break;
												}
												//debugger的armConfigName、rvConfigName
												for (Debugger element:debuggerList) {
													// Works as in the built-in pass, but debuggerList
													// here comes only from this component's own
													// manifest. Config names are therefore never
													// borrowed from the built-in manifest of the same
													// vendor.
													if(debugger.getName().equals(element.getName())) {
														debugger.setArmConfigName(element.getArmConfigName());
														debugger.setRvConfigName(element.getRvConfigName());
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
	
	/**
	 * 按厂商和调试器类型更新工程的launch文件
	 * @param project
	 * @param vendor
	 * @param linktype
	 * @throws Exception
	 */
	public static void updateLaunchContent(IProject project, String vendor, String linktype) throws Exception {
		// The vendor name Others leaves every launch file untouched, and no refresh happens.
		if(vendor.equals("Others")) {
			return;
		}
		// The template supplies the MCU name matched below and the series used in the template
		// folder path. isARM chooses between ARM and RISC-V config names, folders and GDB.
		MRSTemplate mrsTemplate = MRSTemplate.getTemplateFromProject(project);
		boolean isARM = MRSUtils.isARM(project);
		
		// Every value starts empty, so a value never found selects the fallback branches when
		// launch attributes are written, instead of putting null into a path.
		String mcuConfigPath = "";
		String linkConfigPath = "";
		String openocdVendor = "";
		String openocdName = "";
		String armGdbVendor = "";
		String armGdbName = "";
		String riscvGdbVendor = "";
		String riscvGdbName = "";
		
		// These stay empty unless a matching MCU is custom and its manifest linked that tool to a
		// chip.
		String linked_openocdVendor = "";
		String linked_openocdName = "";
		String linked_openocdChip = "";
		Version linked_openocdLowest = new Version("0.0");
		String linked_armGdbVendor = "";
		String linked_armGdbName = "";
		String linked_armGdbChip = "";
		Version linked_armGdbLowest = new Version("0.0");
		String linked_riscvGdbVendor = "";
		String linked_riscvGdbName = "";
		String linked_riscvGdbChip = "";
		Version linked_riscvGdbLowest = new Version("0.0");
		
		// This call also re-sorts the shared list in place.
		ArrayList<VendorComponent> list = getVendorComponentList();
		for(VendorComponent vendorComponent : list) {
			// Neither loop breaks, so every vendor and MCU with a matching name is processed, and
			// later matches overwrite values from earlier ones.
			if(vendorComponent.getVendor().equals(vendor)) {
				// A null getter result keeps the empty default.
				if(vendorComponent.getOpenocdVendor()!=null) {
					openocdVendor = vendorComponent.getOpenocdVendor();
				}
				if(vendorComponent.getOpenocdExeName()!=null) {
					openocdName = vendorComponent.getOpenocdExeName();
				}
				if(vendorComponent.getArmGdbVendor() != null) {
					armGdbVendor = vendorComponent.getArmGdbVendor();
				}
				if(vendorComponent.getArmGdbName() != null) {
					armGdbName = vendorComponent.getArmGdbName();
				}
				if(vendorComponent.getRiscvGdbVendor() != null) {
					riscvGdbVendor = vendorComponent.getRiscvGdbVendor();
				}
				if(vendorComponent.getRiscvGdbName() != null) {
					riscvGdbName = vendorComponent.getRiscvGdbName();
				}
				ArrayList<MCU> mcuList = vendorComponent.getMcuList();
				for(MCU mcu : mcuList) {
					if(mcu.getName().equals(mrsTemplate.getMcu())) {
						// Linked values are only ever assigned here, so a later non-custom match
						// with the same name does not clear them.
						if(mcu.isCustomed()) {
							if(!mcu.getLinked_openocdChip().isEmpty()) {
								linked_openocdChip = mcu.getLinked_openocdChip();
								linked_openocdVendor = mcu.getLinked_openocdVendor();
								linked_openocdName = mcu.getLinked_openocdName();
								linked_openocdLowest = mcu.getLinked_openocdLowest();
							}
							if(!mcu.getLinked_armGdbChip().isEmpty()) {
								linked_armGdbChip = mcu.getLinked_armGdbChip();
								linked_armGdbVendor = mcu.getLinked_armGdbVendor();
								linked_armGdbName = mcu.getLinked_armGdbName();
								linked_armGdbLowest = mcu.getLinked_armGdbLowest();
							}
							if(!mcu.getLinked_riscvGdbChip().isEmpty()) {
								linked_riscvGdbChip = mcu.getLinked_riscvGdbChip();
								linked_riscvGdbVendor = mcu.getLinked_riscvGdbVendor();
								linked_riscvGdbName = mcu.getLinked_riscvGdbName();
								linked_riscvGdbLowest = mcu.getLinked_riscvGdbLowest();
							}
						}
						String mcuConfigName = mcu.getMcuConfig();
						// A project-local file wins over the template copy. For mcuconfig "x.cfg",
						// the project folder is checked first, then
						// <install>template/wizard/<vendor>/ARM or RISC-V/<series>/NoneOS/x.cfg.
						// If neither exists, mcuConfigPath keeps its previous value.
						if(mcuConfigName != null && !mcuConfigName.isEmpty()) {
							File fMcuConfigInPrj = new File(project.getLocation().toOSString()+File.separator+mcuConfigName);
							if(fMcuConfigInPrj.exists()) {
								mcuConfigPath = fMcuConfigInPrj.getAbsolutePath();
							}else {
								File fMcuCfgInTemplate = new File(Platform.getInstallLocation().getURL().getFile()+"template"+File.separator+"wizard"+File.separator+vendor +
										File.separator + (isARM?"ARM":"RISC-V") + File.separator + mrsTemplate.getSeries()+ File.separator+ "NoneOS" + File.separator +mcuConfigName);
								if(fMcuCfgInTemplate.exists()) {
									mcuConfigPath = fMcuCfgInTemplate.getAbsolutePath();
								}
							}
						}
						ArrayList<Debugger> debuggerList = mcu.getDebuggerList();
						for(Debugger debugger : debuggerList) {
							// Only debuggers whose name equals linktype exactly supply a link
							// configuration, and isARM picks which of their two config names is
							// used.
							if(debugger.getName().equals(linktype)) {
								String linkConfigName = null;
								if(isARM) {//armConfig
									linkConfigName = debugger.getArmConfigName();
								}else {//rvConfig
									linkConfigName = debugger.getRvConfigName();
								}
								
								String strLinkCfgPath = "";
								// Three bases are possible. A custom MCU without a linked chip
								// uses its own component's toolchain/OpenOCD/bin, and one with a
								// linked chip uses that chip's folder under the linked vendor. A
								// built-in MCU uses toolchain/OpenOCD, or toolchain/OpenOCD-X when
								// the vendor's openocd vendor is X. A null config name
								// concatenates as the text null, so the file check below fails.
								if(mcu.isCustomed()) {
									if(linked_openocdChip.isEmpty()) {
										strLinkCfgPath = Platform.getInstallLocation().getURL().getFile() + "Specific_Chip_Folder" + File.separator
											+ vendor + File.separator + mcu.getCustomComponentName() + File.separator + "toolchain" + File.separator + "OpenOCD"+ File.separator + "bin" + File.separator + linkConfigName;
									}else {
										strLinkCfgPath = Platform.getInstallLocation().getURL().getFile() + "Specific_Chip_Folder" + File.separator
											+ linked_openocdVendor + File.separator + linked_openocdChip + File.separator + "toolchain" + File.separator + "OpenOCD"+ File.separator + "bin" + File.separator + linkConfigName;
									}
								}else {
									strLinkCfgPath = Platform.getInstallLocation().getURL().getFile() + "toolchain" + File.separator
										+ (openocdVendor.isEmpty()?"OpenOCD":("OpenOCD-"+openocdVendor)) + File.separator + "bin" + File.separator + linkConfigName ;
								}
								File fLinkCfg = new File(strLinkCfgPath);
								// Only an existing regular file is accepted; otherwise
								// linkConfigPath keeps its earlier value, which may still be
								// empty.
								if(fLinkCfg.isFile() && fLinkCfg.exists()) {
									linkConfigPath = fLinkCfg.getAbsolutePath();
								}
							}
						}
					}
				}
			}
		}
		
		
		//1.获取文件
		File outsideObjLaunch = LaunchManager.LOCAL_LAUNCH_CONFIGURATION_CONTAINER_PATH.append(project.getName() + " obj.launch").toFile();
		File outsideElfLaunch = LaunchManager.LOCAL_LAUNCH_CONFIGURATION_CONTAINER_PATH.append(project.getName() + ".elf.launch").toFile();
		File builtinLaunch1 = new File(project.getLocation().toOSString()+File.separator+".launch");
		File builtinLaunch2 = new File(project.getLocation().toOSString()+File.separator+project.getName()+".launch");
		File[] fileArr = {outsideElfLaunch, outsideObjLaunch, builtinLaunch1, builtinLaunch2};
		
		//2.解析launch文件
		for(File f : fileArr) {
			if(f.exists()) {
				DocumentBuilderFactory launchFactory=DocumentBuilderFactory.newInstance();
				disableExternalEntities(launchFactory);
				Document docLaunch=launchFactory.newDocumentBuilder().parse(new FileInputStream(f));
				// Takes the document's first child as the root and scans only its direct children,
				// so attributes nested deeper are not changed.
				Node projDsp=docLaunch.getChildNodes().item(0);
				NodeList childlist=projDsp.getChildNodes();
				
				//3.修改配置项
				for(int childIndex = 0; childIndex < childlist.getLength(); childIndex++) {
					Node child = childlist.item(childIndex);
					if(child.getNodeName().equals("stringAttribute")) {
						NamedNodeMap namedNodeMap = child.getAttributes();
						// Attributes are read by position, with key expected first and value
						// second. The new text is set on the value attribute node itself, so the
						// DOM changes in place.
						if(namedNodeMap.item(0).getNodeName().equals("key") && namedNodeMap.item(1).getNodeName().equals("value")) {
							// For the server executable, the two vendor names matched literally
							// get fixed OpenOCD paths, with .exe only on Windows. Otherwise a
							// linked chip wins, then the vendor's openocd vendor, then the plain
							// OpenOCD folder. For example, openocd vendor X with no name gives
							// ${eclipse_home}toolchain/OpenOCD-X/bin/openocd.exe, with the
							// variable written as text.
							if(namedNodeMap.item(0).getNodeValue().equals("com.mounriver.debug.gdbjtag.openocd.gdbServerExecutable")) {
								//修改openocd.exe路径
								if(vendor.equals("WCH")) {
									namedNodeMap.item(1).
										setNodeValue("${eclipse_home}toolchain/OpenOCD/bin/openocd"+(Platform.getOS().equals(Platform.OS_WIN32)?".exe":""));
								}else if(vendor.equals("GD")) {
									namedNodeMap.item(1).
										setNodeValue("${eclipse_home}toolchain/OpenOCD-GD/bin/openocd"+(Platform.getOS().equals(Platform.OS_WIN32)?".exe":""));
								}else if(!linked_openocdChip.isEmpty()) {
									String linkedComponentPath = Platform.getInstallLocation().getURL().getFile() + "Specific_Chip_Folder" + File.separator + linked_openocdVendor + File.separator + linked_openocdChip;
									File fileLinkedComponentVersion = new File(linkedComponentPath + File.separator + "version.txt");
									String linkedComponentOpenOCDPath = linkedComponentPath + File.separator + "toolchain" + File.separator + 
											"OpenOCD" + File.separator + "bin" + File.separator + (linked_openocdName.isEmpty()?"openocd.exe":linked_openocdName);
									File fileLinkedComponentOpenOCD = new File(linkedComponentOpenOCDPath);
									// The linked executable's absolute path is written only if the
									// file exists; otherwise the attribute keeps its old value.
									if(fileLinkedComponentOpenOCD.exists()) {
										namedNodeMap.item(1).setNodeValue(fileLinkedComponentOpenOCD.getAbsolutePath());
									}
								}else if(!openocdVendor.isEmpty()) {
									namedNodeMap.item(1).
									setNodeValue("${eclipse_home}toolchain/OpenOCD-"+ openocdVendor + "/bin/"+(openocdName.isEmpty()?"openocd.exe":openocdName));
								}else {
									namedNodeMap.item(1).
									setNodeValue("${eclipse_home}toolchain/OpenOCD/bin/"+(openocdName.isEmpty()?"openocd.exe":openocdName));
								}
							}else if(namedNodeMap.item(0).getNodeValue().equals("com.mounriver.debug.gdbjtag.openocd.gdbServerOther")) {
								if(vendor.equals("WCH")) {
									if(isARM) {
										namedNodeMap.item(1).
											setNodeValue("-f \"${eclipse_home}toolchain/OpenOCD/bin/wch-arm.cfg\"");
									}else {
										namedNodeMap.item(1)
											.setNodeValue("-f \"${eclipse_home}toolchain/OpenOCD/bin/wch-riscv.cfg\"");
									}
								}else if(vendor.equals("GD")) {
									// This vendor changes the arguments only for RISC-V projects
									// using one of two link types; in every other case the
									// attribute keeps its old value.
									if(!isARM) {
										if(linktype.equals("GDLink")) {
											namedNodeMap.item(1)
												.setNodeValue("-f \"${eclipse_home}toolchain/OpenOCD-GD/bin/openocd_gdlink_riscv.cfg\"");
										}else if(linktype.equals("JLink")){
											namedNodeMap.item(1)
												.setNodeValue("-f \"${eclipse_home}toolchain/OpenOCD-GD/bin/openocd_jlink.cfg\"");
										}
									}
								}else {
									if(mcuConfigPath.isEmpty()) {
										namedNodeMap.item(1).
											setNodeValue("-f \""+ linkConfigPath + "\"");
									}else {
										namedNodeMap.item(1).
											setNodeValue("-f \""+ linkConfigPath +"\" -f \"" + mcuConfigPath + "\"");
									}
								}
							}else if(namedNodeMap.item(0).getNodeValue().equals("org.eclipse.cdt.dsf.gdb.DEBUG_NAME")) {
								if(vendor.equals("WCH")) {
									if(isARM) {//ARM
										namedNodeMap.item(1).setNodeValue("${eclipse_home}toolchain/arm-none-eabi-gcc/bin/arm-none-eabi-gdb"+(Platform.getOS().equals(Platform.OS_WIN32)?".exe":""));
									}else {//RISC-V
										namedNodeMap.item(1).setNodeValue("${eclipse_home}toolchain/RISC-V Embedded GCC/bin/riscv-none-embed-gdb"+(Platform.getOS().equals(Platform.OS_WIN32)?".exe":""));
									}
								}else if(vendor.equals("GD")) {
									if(isARM) {//ARM
										namedNodeMap.item(1).setNodeValue("${eclipse_home}toolchain/arm-none-eabi-gcc/bin/arm-none-eabi-gdb"+(Platform.getOS().equals(Platform.OS_WIN32)?".exe":""));
									}else {//RISC-V
										namedNodeMap.item(1).setNodeValue("${eclipse_home}toolchain/RISC-V Embedded GCC/bin/riscv-none-embed-gdb"+(Platform.getOS().equals(Platform.OS_WIN32)?".exe":""));
									}
								}else {
									if(isARM) {//ARM
										if(!linked_armGdbChip.isEmpty()) {
											String linkedComponentPath = Platform.getInstallLocation().getURL().getFile() + "Specific_Chip_Folder" + File.separator + linked_armGdbVendor + File.separator + linked_armGdbChip;
											File fileLinkedComponentVersion = new File(linkedComponentPath + File.separator + "version.txt");
											String linkedComponentARMGdbPath = linkedComponentPath + File.separator + "toolchain" + File.separator + 
													"arm-none-eabi-gcc" + File.separator + "bin" + File.separator + (linked_armGdbName.isEmpty()?"arm-none-eabi-gdb.exe":linked_armGdbName);
											File fileLinkedComponentARMGdb = new File(linkedComponentARMGdbPath);
											if(fileLinkedComponentARMGdb.exists()) {
												namedNodeMap.item(1).setNodeValue(fileLinkedComponentARMGdb.getAbsolutePath());
											}
										}else if(!armGdbVendor.isEmpty()){
											namedNodeMap.item(1)
											.setNodeValue("${eclipse_home}toolchain/arm-none-eabi-gcc-" + armGdbVendor + "/bin/" + (armGdbName.isEmpty()?"arm-none-eabi-gdb.exe":armGdbName));
										}else {
											namedNodeMap.item(1)
											.setNodeValue("${eclipse_home}toolchain/arm-none-eabi-gcc/bin/arm-none-eabi-gdb.exe");
										}
									}else {//RISC-V
										if(!linked_riscvGdbChip.isEmpty()) {
											String linkedComponentPath = Platform.getInstallLocation().getURL().getFile() + "Specific_Chip_Folder" + File.separator + linked_riscvGdbVendor + File.separator + linked_riscvGdbChip;
											File fileLinkedComponentVersion = new File(linkedComponentPath + File.separator + "version.txt");
											String linkedComponentRVGdbPath = linkedComponentPath + File.separator + "toolchain" + File.separator + 
													"RISC-V Embedded GCC" + File.separator + "bin" + File.separator + (linked_riscvGdbName.isEmpty()?"riscv-none-embed-gdb.exe":linked_riscvGdbName);
											File fileLinkedComponentRVGdb = new File(linkedComponentRVGdbPath);
											if(fileLinkedComponentRVGdb.exists()) {
												namedNodeMap.item(1).setNodeValue(fileLinkedComponentRVGdb.getAbsolutePath());
											}
										}else if(!riscvGdbVendor.isEmpty()) {
											namedNodeMap.item(1).setNodeValue("${eclipse_home}toolchain/RISC-V Embedded GCC-" + riscvGdbVendor + "/bin/" + (riscvGdbName.isEmpty()?"riscv-none-embed-gdb.exe":riscvGdbName));
										}else {
											namedNodeMap.item(1).setNodeValue("${eclipse_home}toolchain/RISC-V Embedded GCC/bin/riscv-none-embed-gdb.exe");
										} 
									}
								}
								
							}
						}
					}
				}
				
				//4.修改好的内容写入文件
				 ByteArrayOutputStream stream=new ByteArrayOutputStream();
		            // The whole document is serialized to memory as indented UTF-8 before the file
		            // is opened, so a transform failure leaves the file as it was. Every existing
		            // candidate is rewritten, even when no attribute matched.
		            TransformerFactory tf=TransformerFactory.newInstance();
		            Transformer t=tf.newTransformer();
		            t.setOutputProperty(OutputKeys.METHOD, "xml");
		            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		            t.setOutputProperty(OutputKeys.INDENT, "yes");
		            DOMSource xmlSource=new DOMSource(docLaunch);
		            StreamResult outputTarget=new StreamResult(stream);
		            t.transform(xmlSource, outputTarget);

		            
		            byte []arr=stream.toByteArray();
		            stream.close();
		            // Mode "rws" makes each write reach the device synchronously along with its
		            // metadata. Truncating to zero first matters because the new text can be
		            // shorter than the old; without it, the old file's tail would remain after the
		            // new content.
		            RandomAccessFile randomAccessFile=new RandomAccessFile(f, "rws");
					randomAccessFile.setLength(0);
					randomAccessFile.write(arr);
					randomAccessFile.close();
			}
			// Called on every one of the four passes, whether or not that file existed.
			RefreshUtil.refreshProject(project);
		}
	}
	
    /**
     * Returns the shared list itself, not a copy, after sorting it in place, so callers see and
     * can change the same list the parsers fill. The comparator puts one literally named vendor
     * first and orders the rest with String.compareTo, which is case-sensitive: "Beta" sorts
     * before "alpha" because uppercase letters have lower char values.
     */
    public static ArrayList<VendorComponent> getVendorComponentList() {
    	Collections.sort(vendorComponentList, new Comparator<VendorComponent>(){  
    		@Override
    		public int compare(VendorComponent arg0, VendorComponent arg1) {  
    			if(arg0.getVendor().equals("WCH")) {
    				return -1;
    			}else if(arg1.getVendor().equals("WCH")) {
    				return 1;
    			}
                return arg0.getVendor().compareTo(arg1.getVendor());  
            }  
        });
        return vendorComponentList;
    }
}
