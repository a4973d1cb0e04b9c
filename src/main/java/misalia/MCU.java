/*
 * Describes one microcontroller entry: a name, a configuration string and a list of Debugger
 * objects given at construction, plus a custom flag, a flash ID and three parallel groups of
 * linked-tool settings for openocd, ARM GDB and RISC-V GDB. Each group holds a vendor, a name, a
 * chip string and a lowest Version. Every member is a plain getter or setter with no validation,
 * so no call order is needed beyond constructing the object.
 */
package misalia;

import java.util.ArrayList;

import org.osgi.framework.Version;

public class MCU {
    private String name;

    private String mcuConfig;

    /**
     * Stored by reference from the constructor or setter, not copied, so later changes to the list
     * passed in show through getDebuggerList.
     */
    private ArrayList<Debugger> debuggerList;

    /**
     * False, and customComponentName null, until their setters are called.
     */
    private boolean customed;

    private String customComponentName;

    /**
     * Defaults to 0 until setFlash_mcuID is called.
     */
    private int flash_mcuID;

    /**
     * Vendor and name start null, while chip starts as the empty string and the lowest version as
     * Version("0.0"), which OSGi parses as 0.0.0, a version no other compares below; the two GDB
     * groups below use the same defaults.
     */
    private String linked_openocdVendor;
    private String linked_openocdName;
    private String linked_openocdChip = "";
    private Version linked_openocdLowest = new Version("0.0");

    private String linked_armGdbVendor;
    private String linked_armGdbName;
    private String linked_armGdbChip = "";
    private Version linked_armGdbLowest = new Version("0.0");

    private String linked_riscvGdbVendor;
    private String linked_riscvGdbName;
    private String linked_riscvGdbChip = "";
    private Version linked_riscvGdbLowest = new Version("0.0");

    /**
     * Sets only name, mcuConfig and debuggerList; every other field keeps its declared default,
     * and null arguments are stored as given.
     */
    public MCU(String name, String mcuConfig, ArrayList<Debugger> debuggerList) {
        this.name = name;
        this.mcuConfig = mcuConfig;
        this.debuggerList = debuggerList;
    }

    public boolean isCustomed() {
        return customed;
    }

    public void setCustomed(boolean customed) {
        this.customed = customed;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMcuConfig() {
        return mcuConfig;
    }

    public void setMcuConfig(String mcuConfig) {
        this.mcuConfig = mcuConfig;
    }

    public ArrayList<Debugger> getDebuggerList() {
        return debuggerList;
    }

    public void setDebuggerList(ArrayList<Debugger> debuggerList) {
        this.debuggerList = debuggerList;
    }

    public String getCustomComponentName() {
        return customComponentName;
    }

    public void setCustomComponentName(String customComponentName) {
        this.customComponentName = customComponentName;
    }

    public int getFlash_mcuID() {
        return flash_mcuID;
    }

    public void setFlash_mcuID(int flash_mcuID) {
        this.flash_mcuID = flash_mcuID;
    }

    public String getLinked_openocdVendor() {
        return linked_openocdVendor;
    }

    public void setLinked_openocdVendor(String linked_openocdVendor) {
        this.linked_openocdVendor = linked_openocdVendor;
    }

    public String getLinked_openocdChip() {
        return linked_openocdChip;
    }

    public void setLinked_openocdChip(String linked_openocdChip) {
        this.linked_openocdChip = linked_openocdChip;
    }

    /**
     * Returns 0.0.0 until the setter replaces it; a null passed to the setter is stored and
     * returned as is.
     */
    public Version getLinked_openocdLowest() {
        return linked_openocdLowest;
    }

    public void setLinked_openocdLowest(Version linked_openocdLowest) {
        this.linked_openocdLowest = linked_openocdLowest;
    }

    public String getLinked_armGdbVendor() {
        return linked_armGdbVendor;
    }

    public void setLinked_armGdbVendor(String linked_armGdbVendor) {
        this.linked_armGdbVendor = linked_armGdbVendor;
    }

    public String getLinked_armGdbChip() {
        return linked_armGdbChip;
    }

    public void setLinked_armGdbChip(String linked_armGdbChip) {
        this.linked_armGdbChip = linked_armGdbChip;
    }

    public Version getLinked_armGdbLowest() {
        return linked_armGdbLowest;
    }

    public void setLinked_armGdbLowest(Version linked_armGdbLowest) {
        this.linked_armGdbLowest = linked_armGdbLowest;
    }

    public String getLinked_riscvGdbVendor() {
        return linked_riscvGdbVendor;
    }

    public void setLinked_riscvGdbVendor(String linked_riscvGdbVendor) {
        this.linked_riscvGdbVendor = linked_riscvGdbVendor;
    }

    public String getLinked_riscvGdbChip() {
        return linked_riscvGdbChip;
    }

    public void setLinked_riscvGdbChip(String linked_riscvGdbChip) {
        this.linked_riscvGdbChip = linked_riscvGdbChip;
    }

    public Version getLinked_riscvGdbLowest() {
        return linked_riscvGdbLowest;
    }

    public void setLinked_riscvGdbLowest(Version linked_riscvGdbLowest) {
        this.linked_riscvGdbLowest = linked_riscvGdbLowest;
    }

    public String getLinked_openocdName() {
        return linked_openocdName;
    }

    public void setLinked_openocdName(String linked_openocdName) {
        this.linked_openocdName = linked_openocdName;
    }

    public String getLinked_armGdbName() {
        return linked_armGdbName;
    }

    public void setLinked_armGdbName(String linked_armGdbName) {
        this.linked_armGdbName = linked_armGdbName;
    }

    public String getLinked_riscvGdbName() {
        return linked_riscvGdbName;
    }

    public void setLinked_riscvGdbName(String linked_riscvGdbName) {
        this.linked_riscvGdbName = linked_riscvGdbName;
    }

}
