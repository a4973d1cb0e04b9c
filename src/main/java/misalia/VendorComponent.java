package misalia;

import java.util.ArrayList;

/**
 * One vendor read from Manifest/<vendor>/manifest_dbg.xml or Specific_Chip_Folder/<vendor>: its
 * MCUs, its flash descriptions and the OpenOCD / GDB executables (vendor folder suffix and file
 * name) that its launch files use. The tool fields stay null when the manifest names none.
 */
public class VendorComponent {
	private String vendor;

	private ArrayList<MCU> mcuList;

	private ArrayList<FlashDescription> flashDescriptionList;

	private String openocdVendor;
	private String openocdExeName;
	private String armGdbVendor;
	private String armGdbName;
	private String riscvGdbVendor;
	private String riscvGdbName;

	/**
	 * The lists are kept by reference: the parser fills them after construction.
	 */
	public VendorComponent(String vendor, ArrayList<MCU> mcuList, ArrayList<FlashDescription> flashDescriptionList) {
		this.vendor = vendor;
		this.mcuList = mcuList;
		this.flashDescriptionList = flashDescriptionList;
	}

	public String getVendor() {
		return vendor;
	}

	public ArrayList<MCU> getMcuList() {
		return mcuList;
	}

	public ArrayList<FlashDescription> getFlashDescriptionList() {
		return flashDescriptionList;
	}

	public String getOpenocdVendor() {
		return openocdVendor;
	}

	public void setOpenocdVendor(String openocdVendor) {
		this.openocdVendor = openocdVendor;
	}

	public String getOpenocdExeName() {
		return openocdExeName;
	}

	public void setOpenocdExeName(String openocdExeName) {
		this.openocdExeName = openocdExeName;
	}

	public String getArmGdbVendor() {
		return armGdbVendor;
	}

	public void setArmGdbVendor(String armGdbVendor) {
		this.armGdbVendor = armGdbVendor;
	}

	public String getArmGdbName() {
		return armGdbName;
	}

	public void setArmGdbName(String armGdbName) {
		this.armGdbName = armGdbName;
	}

	public String getRiscvGdbVendor() {
		return riscvGdbVendor;
	}

	public void setRiscvGdbVendor(String riscvGdbVendor) {
		this.riscvGdbVendor = riscvGdbVendor;
	}

	public String getRiscvGdbName() {
		return riscvGdbName;
	}

	public void setRiscvGdbName(String riscvGdbName) {
		this.riscvGdbName = riscvGdbName;
	}
}
