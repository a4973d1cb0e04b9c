package misalia;

/**
 * One debug link (probe) named in a vendor manifest: the OpenOCD config file names it uses for
 * ARM and RISC-V cores and, under an MCU, the reset/erase/program/verify commands for that MCU.
 */
public class Debugger {
	private String name;

	private String armConfigName;
	private String rvConfigName;

	private String cmdReset;
	private String cmdErase;
	private String cmdProgram;
	private String cmdVerify;

	public Debugger(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getArmConfigName() {
		return armConfigName;
	}

	public void setArmConfigName(String armConfigName) {
		this.armConfigName = armConfigName;
	}

	public String getRvConfigName() {
		return rvConfigName;
	}

	public void setRvConfigName(String rvConfigName) {
		this.rvConfigName = rvConfigName;
	}

	public String getCmdReset() {
		return cmdReset;
	}

	public void setCmdReset(String cmdReset) {
		this.cmdReset = cmdReset;
	}

	public String getCmdErase() {
		return cmdErase;
	}

	public void setCmdErase(String cmdErase) {
		this.cmdErase = cmdErase;
	}

	public String getCmdPrgram() {
		return cmdProgram;
	}

	public void setCmdPrgram(String cmdProgram) {
		this.cmdProgram = cmdProgram;
	}

	public String getCmdVerify() {
		return cmdVerify;
	}

	public void setCmdVerify(String cmdVerify) {
		this.cmdVerify = cmdVerify;
	}
}
