/* Stand-in for Eclipse CDT: holds only the members the mcuide plug-in calls. */
package org.eclipse.cdt.internal.core.settings.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A project description read from the project's .cproject file. Each cconfiguration element is
 * a configuration; the one carrying active="true" is the active one, else the first.
 */
public final class CProjectDescription implements ICProjectDescription {

	/** The file holding a project's C/C++ settings. */
	public static final String CPROJECT = ".cproject"; //$NON-NLS-1$

	/** The attribute of a cconfiguration element that marks the active configuration. */
	public static final String ACTIVE = "active"; //$NON-NLS-1$

	private static final String CCONFIGURATION = "cconfiguration"; //$NON-NLS-1$
	private static final String STORAGE_MODULE = "storageModule"; //$NON-NLS-1$
	private static final String SETTINGS_MODULE = "org.eclipse.cdt.core.settings"; //$NON-NLS-1$
	private static final String BUILD_SYSTEM_MODULE = "cdtBuildSystem"; //$NON-NLS-1$
	private static final String PLUGIN_ID = "org.eclipse.cdt.core"; //$NON-NLS-1$

	private final IProject project;
	private final Configuration[] configurations;
	private Configuration active;

	private CProjectDescription(IProject project, List<Configuration> configurations, Configuration marked) {
		this.project = project;
		this.configurations = configurations.toArray(new Configuration[0]);
		this.active = marked != null || configurations.isEmpty() ? marked : configurations.get(0);
	}

	/** The description of an open project from its .cproject, or null where there is none or it is not XML. */
	public static ICProjectDescription read(IProject project) {
		if (project == null || !project.isOpen())
			return null;
		File file = cprojectFile(project);
		if (file == null || !file.isFile())
			return null;
		Document document;
		try {
			document = newBuilder().parse(file);
		} catch (Exception e) {
			log("Cannot read " + file, e); //$NON-NLS-1$
			return null;
		}
		List<Configuration> configurations = new ArrayList<>();
		Configuration marked = null;
		for (Element element : cconfigurations(document)) {
			String id = element.getAttribute("id"); //$NON-NLS-1$
			Configuration configuration = new Configuration(id, nameOf(element, id));
			configurations.add(configuration);
			if (marked == null && Boolean.parseBoolean(element.getAttribute(ACTIVE)))
				marked = configuration;
		}
		return new CProjectDescription(project, configurations, marked);
	}

	@Override
	public ICConfigurationDescription[] getConfigurations() {
		return configurations.clone();
	}

	@Override
	public ICConfigurationDescription getActiveConfiguration() {
		return active;
	}

	@Override
	public void setActiveConfiguration(ICConfigurationDescription configuration) {
		Configuration chosen = find(configuration);
		if (chosen == null)
			throw new IllegalArgumentException("Not a configuration of " + project.getName()); //$NON-NLS-1$
		// Already active, by its mark or as the first where none is marked: the file stays as it is.
		if (chosen == active)
			return;
		active = chosen;
		try {
			File file = cprojectFile(project);
			Document document = newBuilder().parse(file);
			for (Element element : cconfigurations(document)) {
				if (element.getAttribute("id").equals(chosen.id)) //$NON-NLS-1$
					element.setAttribute(ACTIVE, "true"); //$NON-NLS-1$
				else
					element.removeAttribute(ACTIVE);
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			transformer.transform(new DOMSource(document), new StreamResult(out));
			IFile cproject = project.getFile(CPROJECT);
			cproject.setContents(new ByteArrayInputStream(out.toByteArray()), IResource.FORCE | IResource.KEEP_HISTORY, null);
		} catch (Exception e) {
			log("Cannot record the active configuration of " + project.getName(), e); //$NON-NLS-1$
		}
	}

	private Configuration find(ICConfigurationDescription configuration) {
		if (configuration == null)
			return null;
		for (Configuration candidate : configurations)
			if (candidate == configuration || candidate.id.equals(configuration.getId()))
				return candidate;
		return null;
	}

	private static File cprojectFile(IProject project) {
		IPath location = project.getFile(CPROJECT).getLocation();
		return location != null ? location.toFile() : null;
	}

	private static DocumentBuilder newBuilder() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
		factory.setExpandEntityReferences(false);
		return factory.newDocumentBuilder();
	}

	private static List<Element> cconfigurations(Document document) {
		List<Element> elements = new ArrayList<>();
		NodeList nodes = document.getElementsByTagName(CCONFIGURATION);
		for (int i = 0; i < nodes.getLength(); i++)
			elements.add((Element) nodes.item(i));
		return elements;
	}

	/**
	 * The name CDT gives the configuration: the name attribute of its settings storageModule,
	 * else that of the build system's configuration element, else the id.
	 */
	private static String nameOf(Element cconfiguration, String id) {
		for (Node child = cconfiguration.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (!(child instanceof Element) || !STORAGE_MODULE.equals(child.getNodeName()))
				continue;
			Element module = (Element) child;
			String moduleId = module.getAttribute("moduleId"); //$NON-NLS-1$
			if (SETTINGS_MODULE.equals(moduleId) && !module.getAttribute("name").isEmpty()) //$NON-NLS-1$
				return module.getAttribute("name"); //$NON-NLS-1$
			if (BUILD_SYSTEM_MODULE.equals(moduleId)) {
				NodeList configs = module.getElementsByTagName("configuration"); //$NON-NLS-1$
				if (configs.getLength() > 0 && !((Element) configs.item(0)).getAttribute("name").isEmpty()) //$NON-NLS-1$
					return ((Element) configs.item(0)).getAttribute("name"); //$NON-NLS-1$
			}
		}
		return id;
	}

	private static void log(String message, Throwable e) {
		ILog.of(CProjectDescription.class).log(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
	}

	/** A cconfiguration element of the .cproject. */
	private static final class Configuration implements ICConfigurationDescription {
		private final String id;
		private final String name;

		Configuration(String id, String name) {
			this.id = id;
			this.name = name;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public String getName() {
			return name;
		}
	}
}
