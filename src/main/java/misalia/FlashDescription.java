/*
 * Holds one chip's flash-tool description as plain mutable state: a type name, a numeric ID, an
 * address list and a set of capability flags, each read and written only through its own getter
 * and setter. Nothing is validated or derived here, and no method depends on another or on call
 * order.
 */
package misalia;

public class FlashDescription {
    /**
     * Null until set; no constructor is declared, so every field starts at its Java default.
     */
    private String mcuType;

    /**
     * Defaults to 0 until setMcuID is called.
     */
    private int mcuID;

    //ARMorRISCV
    private boolean bArm;

    /**
     * Address entries kept as strings and never parsed here; null until set.
     */
    private String[] addressArr;

    /**
     * This flag and each flag below start false, so an instance reports no support for an
     * operation until that flag's setter has been called with true.
     */
    private boolean bSupportReadProtectOpts;

    private boolean bSupportEraseCodeFlash;

    private boolean bSupportMemoryAssign;

    private boolean bSupportEraseAll;

    private boolean bSupportProgram;

    private boolean bSupportVerify;

    private boolean bSupportResetRun;

    private boolean bSupportSDIPrintf;

    private boolean bSupportDebugInterfaceMode;

    public String getMcuType() {
        return mcuType;
    }

    public void setMcuType(String mcuType) {
        this.mcuType = mcuType;
    }

    public boolean isbArm() {
        return bArm;
    }

    public void setbArm(boolean bArm) {
        this.bArm = bArm;
    }

    public int getMcuID() {
        return mcuID;
    }

    public void setMcuID(int mcuID) {
        this.mcuID = mcuID;
    }

    /**
     * Returns the stored array itself, so a caller's changes to its elements are seen by this
     * object too; setAddressArr likewise keeps the caller's array rather than a copy.
     */
    public String[] getAddressArr() {
        return addressArr;
    }

    public void setAddressArr(String[] addressArr) {
        this.addressArr = addressArr;
    }

    public boolean isbSupportReadProtectOpts() {
        return bSupportReadProtectOpts;
    }

    public void setbSupportReadProtectOpts(boolean bSupportReadProtectOpts) {
        this.bSupportReadProtectOpts = bSupportReadProtectOpts;
    }

    public boolean isbSupportEraseCodeFlash() {
        return bSupportEraseCodeFlash;
    }

    public void setbSupportEraseCodeFlash(boolean bSupportEraseCodeFlash) {
        this.bSupportEraseCodeFlash = bSupportEraseCodeFlash;
    }

    public boolean isbSupportMemoryAssign() {
        return bSupportMemoryAssign;
    }

    public void setbSupportMemoryAssign(boolean bSupportMemoryAssign) {
        this.bSupportMemoryAssign = bSupportMemoryAssign;
    }

    public boolean isbSupportEraseAll() {
        return bSupportEraseAll;
    }

    public void setbSupportEraseAll(boolean bSupportEraseAll) {
        this.bSupportEraseAll = bSupportEraseAll;
    }

    public boolean isbSupportProgram() {
        return bSupportProgram;
    }

    public void setbSupportProgram(boolean bSupportProgram) {
        this.bSupportProgram = bSupportProgram;
    }

    public boolean isbSupportVerify() {
        return bSupportVerify;
    }

    public void setbSupportVerify(boolean bSupportVerify) {
        this.bSupportVerify = bSupportVerify;
    }

    public boolean isbSupportResetRun() {
        return bSupportResetRun;
    }

    public void setbSupportResetRun(boolean bSupportResetRun) {
        this.bSupportResetRun = bSupportResetRun;
    }

    public boolean isbSupportSDIPrintf() {
        return bSupportSDIPrintf;
    }

    public void setbSupportSDIPrintf(boolean bSupportSDIPrintf) {
        this.bSupportSDIPrintf = bSupportSDIPrintf;
    }

    public boolean isbSupportDebugInterfaceMode() {
        return bSupportDebugInterfaceMode;
    }

    public void setbSupportDebugInterfaceMode(boolean bSupportDebugInterfaceMode) {
        this.bSupportDebugInterfaceMode = bSupportDebugInterfaceMode;
    }

}
