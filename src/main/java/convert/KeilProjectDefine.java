/*
 * Maps a project type key to a template archive name and to a chip description. Both maps are
 * filled once in the static block, each with a single entry.
 */
package convert;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class KeilProjectDefine {
	

	private static HashMap<String, String> templateMap = new LinkedHashMap<>();
	private static HashMap<String, String> descriptionMap = new LinkedHashMap<>();

	static {
		templateMap.put("CH32V103", "CH32V103.zip");
		
		descriptionMap.put("CH32V103", "CH32V103 chip description");
	}

	/**
	 * Returns null for a null or unknown key.
	 */
	public static String getKeilTemplateName(String projectType) {
		if (templateMap== null || templateMap.isEmpty()) {
			return null;
		}
		if(templateMap.containsKey(projectType)) {
			return templateMap.getOrDefault(projectType, null);
		}else {
			return null;
		}
	}
	/**
	 * Unlike the template lookup, an unknown key yields an empty string rather than null.
	 */
	public static String getChipDescrption(String projectType){
		if(descriptionMap==null||descriptionMap.isEmpty()) {
			return "";
		}
		if(descriptionMap.containsKey(projectType)) {
			return descriptionMap.getOrDefault(projectType, "");
		}else {
			return "";
		}

	}
	/**
	 * Returns the live template map, so changes made by a caller alter what getKeilTemplateName
	 * finds.
	 */
	public static HashMap<String, String> getMap(){
		return templateMap;
	}
}
