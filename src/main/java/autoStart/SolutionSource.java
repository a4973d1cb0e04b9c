/*
 * Mutable holder for a solution path, a list of project entries and several tool paths, exposed
 * through plain getters and setters that do no validation.
 */
package autoStart;

import java.util.ArrayList;

public class SolutionSource {
	/**
	 * Starts as null, unlike the other path fields, which start empty.
	 */
	private String slnPath;
	private ArrayList<String>prjList = new ArrayList<String>();
	private String armPath = "";
	private String buildPath = "";
	private String openocdName = "";
	private String openocdPath = "";
	private String rvPath = "";
	public String getSlnPath() {
		return slnPath;
	}
	public void setSlnPath(String slnPath) {
		this.slnPath = slnPath;
	}
	/**
	 * Returns the live list, so a caller adding to it changes this object's state.
	 */
	public ArrayList<String> getPrjList() {
		return prjList;
	}
	public void setPrjList(ArrayList<String> prjList) {
		this.prjList = prjList;
	}
	public String getArmPath() {
		return armPath;
	}
	public void setArmPath(String armPath) {
		this.armPath = armPath;
	}
	public String getBuildPath() {
		return buildPath;
	}
	public void setBuildPath(String buildPath) {
		this.buildPath = buildPath;
	}
	public String getOpenocdName() {
		return openocdName;
	}
	public void setOpenocdName(String openocdName) {
		this.openocdName = openocdName;
	}
	public String getOpenocdPath() {
		return openocdPath;
	}
	public void setOpenocdPath(String openocdPath) {
		this.openocdPath = openocdPath;
	}
	public String getRvPath() {
		return rvPath;
	}
	public void setRvPath(String rvPath) {
		this.rvPath = rvPath;
	}

}
