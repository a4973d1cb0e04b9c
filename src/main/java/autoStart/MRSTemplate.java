/*
 * Holds a project's device and download settings and moves them to and from a key=value text file
 * named .template in the project's directory. getTemplateFromProject reads the file line by line
 * into a new instance through the setters, leaving defaults for absent keys. saveDownloadSettings
 * replaces the file's contents with toString output, which fills most empty string fields with
 * fixed defaults, so a file read with gaps is written back with those gaps filled. Key spellings
 * must match between writer and reader.
 */
package autoStart;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.eclipse.core.resources.IProject;

public class MRSTemplate {

	/**
	 * Falls back to a line feed if the property is unset; readLine on load accepts any usual line
	 * ending, so files written on another platform still parse.
	 */
	private static final String NEWLINE = System.getProperty("line.separator", "\n");

	private static final String EMPTY_STR = "";

	/**
	 * String fields start empty rather than null so the isEmpty checks in toString work on a fresh
	 * instance.
	 */
	private String vendor = EMPTY_STR;
	private String toolchain = EMPTY_STR;
	private String series = EMPTY_STR;
	private String rtos = EMPTY_STR;
	private String mcu = EMPTY_STR;
	private String link = EMPTY_STR;
	private String peripheralVersion = EMPTY_STR;
	private String description = EMPTY_STR;
	/* chip model */
	private String mcuType = EMPTY_STR;

	private String address = EMPTY_STR;
	private String targetPath = EMPTY_STR;
	private boolean bEraseAll;
	private boolean bProgram;
	private boolean bVerify;
	private boolean bReset;
	private boolean bSDIPrintf;
	/**
	 * Numeric settings start at 1 and 0 and are written as they are, with no substitution.
	 */
	private int clkSpeed = 1;
	private int debugInterfaceMode = 0;

	/**
	 * Writes every key on its own line, in the order the loader checks them.
	 */
	@Override
	public String toString() {

		StringBuilder stringBuilder = new StringBuilder();

		// Defaults replace empty fields only in the output; the fields themselves stay empty.
		String line = vendor.isEmpty() ? "WCH" : vendor;
		stringBuilder.append("Vendor=" + line + NEWLINE);
		
		line = toolchain.isEmpty() ? "RISC-V" : toolchain;
		stringBuilder.append("Toolchain=" + line+ NEWLINE);
		
		line = series.isEmpty() ? "CH32L103" : series;
		stringBuilder.append("Series=" + line + NEWLINE);
		
		line = rtos.isEmpty() ? "NoneOS" : rtos;
		stringBuilder.append("RTOS=" + line + NEWLINE);
		
		// The MCU, description, chip model and target path keys have no default and are written
		// with an empty value when unset.
		line = mcu.isEmpty() ? EMPTY_STR : mcu;
		stringBuilder.append("MCU=" + line + NEWLINE);
		
		line = link.isEmpty() ? "WCH-Link" : link;
		stringBuilder.append("Link=" + line + NEWLINE);
		
		line = peripheralVersion.isEmpty() ? "1.0" : peripheralVersion;
		stringBuilder.append("PeripheralVersion=" + line + NEWLINE);
		
		line = description.isEmpty() ? EMPTY_STR : description;
		stringBuilder.append("Description=" + line + NEWLINE);
		
		line = mcuType.isEmpty() ? EMPTY_STR : mcuType;
		stringBuilder.append("Mcu Type=" + line + NEWLINE);
		
		// A default start address is written when none is set, so a saved file always carries one.
		line = address.isEmpty() ? "0x08000000" : address;
		stringBuilder.append("Address=" + line + NEWLINE);
		
		line = targetPath.isEmpty() ? EMPTY_STR : targetPath;
		stringBuilder.append("Target Path=" + line + NEWLINE);
		stringBuilder.append("CLKSpeed=" + clkSpeed + NEWLINE);
		stringBuilder.append("DebugInterfaceMode=" + debugInterfaceMode + NEWLINE);
		stringBuilder.append("Erase All=" + bEraseAll + NEWLINE);
		stringBuilder.append("Program=" + bProgram + NEWLINE);
		stringBuilder.append("Verify=" + bVerify + NEWLINE);
		stringBuilder.append("Reset=" + bReset + NEWLINE);
		stringBuilder.append("SDIPrintf=" + bSDIPrintf + NEWLINE);

		return stringBuilder.toString();
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getToolchain() {
		return toolchain;
	}

	public void setToolchain(String toolchain) {
		this.toolchain = toolchain;
	}

	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public String getRtos() {
		return rtos;
	}

	public void setRtos(String rtos) {
		this.rtos = rtos;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMcu() {
		return mcu;
	}

	public void setMcu(String mcu) {
		this.mcu = mcu;
	}

	public String getPeripheralVersion() {
		return peripheralVersion;
	}

	public void setPeripheralVersion(String peripheralVersion) {
		this.peripheralVersion = peripheralVersion;
	}

	public String getMcuType() {
		return mcuType;
	}
	
	/**
	 * Maps two family names held in mcuType to a specific chip name and returns any other value,
	 * including an empty one, unchanged.
	 */
	public String getChipFlash(){
		if (mcuType.equals("CH32V00x")) {
			return "CH32V003";
		}
		else if (mcuType.equals("CH56x")) {
			return "CH565/9";
		}
		else {
			return mcuType;
		}
	}

	public void setMcuType(String mcuType) {
		this.mcuType = mcuType;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTargetPath() {
		return targetPath;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	public boolean isbEraseAll() {
		return bEraseAll;
	}

	public void setbEraseAll(boolean bEraseAll) {
		this.bEraseAll = bEraseAll;
	}

	public boolean isbSDIPrintf() {
		return bSDIPrintf;
	}

	public void setbSDIPrintf(boolean bSDIPrintf) {
		this.bSDIPrintf = bSDIPrintf;
	}

	public boolean isbProgram() {
		return bProgram;
	}

	public void setbProgram(boolean bProgram) {
		this.bProgram = bProgram;
	}

	public boolean isbVerify() {
		return bVerify;
	}

	public void setbVerify(boolean bVerify) {
		this.bVerify = bVerify;
	}

	public boolean isbReset() {
		return bReset;
	}

	public void setbReset(boolean bReset) {
		this.bReset = bReset;
	}

	public int getClkSpeed() {
		return clkSpeed;
	}

	public void setClkSpeed(int clkSpeed) {
		this.clkSpeed = clkSpeed;
	}

	public int getDebugInterfaceMode() {
		return debugInterfaceMode;
	}

	public void setDebugInterfaceMode(int debugInterfaceMode) {
		this.debugInterfaceMode = debugInterfaceMode;
	}

	/**
	 * Returns a new template even when the file cannot be created or read; the error is printed
	 * and fields not yet parsed keep their defaults.
	 */
	public static MRSTemplate getTemplateFromProject(IProject project) {

		MRSTemplate mrsTemplate = null;
		File file = new File(project.getLocation().toOSString() + File.separator + ".template");
		// A newly created empty file gives the read loop no lines, so every field keeps its
		// default.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		mrsTemplate = new MRSTemplate();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			String line = null;

			// Each line goes to the first key, in the order below, whose text occurs anywhere in
			// it; the value is cut from just past the key's length, which assumes the key starts
			// the line. Lines matching no key are skipped, and a repeated key overwrites the
			// earlier value.
			while ((line = br.readLine()) != null) {
				int index = line.indexOf("Vendor=");
				if (index != -1) {
					String vendor = line.substring("Vendor=".length()).trim();
					mrsTemplate.setVendor(vendor);
					continue;
				}

				index = line.indexOf("Toolchain=");
				if (index != -1) {
					String toolchain = line.substring("Toolchain=".length()).trim();
					mrsTemplate.setToolchain(toolchain);
					continue;
				}

				index = line.indexOf("Series=");
				if (index != -1) {
					String series = line.substring("Series=".length()).trim();
					mrsTemplate.setSeries(series);
					continue;
				}

				index = line.indexOf("RTOS=");
				if (index != -1) {
					String rtos = line.substring("RTOS=".length()).trim();
					mrsTemplate.setRtos(rtos);
					continue;
				}

				index = line.indexOf("MCU=");
				if (index != -1) {
					String mcu = line.substring("MCU=".length()).trim();
					mrsTemplate.setMcu(mcu);
					continue;
				}

				index = line.indexOf("Link=");
				if (index != -1) {
					String link = line.substring("Link=".length()).trim();
					mrsTemplate.setLink(link);
					continue;
				}

				index = line.indexOf("PeripheralVersion=");
				if (index != -1) {
					String peripheralVersion = line.substring("PeripheralVersion=".length()).trim();
					mrsTemplate.setPeripheralVersion(peripheralVersion);
					continue;
				}

				index = line.indexOf("Description=");
				if (index != -1) {
					String description = line.substring("Description=".length()).trim();
					mrsTemplate.setDescription(description);
					continue;
				}

				index = line.indexOf("Mcu Type=");
				if (index != -1) {
					String mcuType = line.substring("Mcu Type=".length()).trim();
					mrsTemplate.setMcuType(mcuType);
					continue;
				}

				index = line.indexOf("Address=");
				if (index != -1) {
					// Unlike most keys, address and target path values are not trimmed, so
					// surrounding spaces are kept.
					String address = line.substring("Address=".length());
					mrsTemplate.setAddress(address);
					continue;
				}

				index = line.indexOf("Target Path=");
				if (index != -1) {
					String targetPath = line.substring("Target Path=".length());

					// Converts to the platform separator: where it is a backslash, obj/app.hex
					// becomes obj\app.hex. Only one kind is converted, so a path holding both
					// keeps its back slashes.
					if (targetPath.contains("/")) {
						targetPath = targetPath.replace("/", File.separator);
					} else if (targetPath.contains("\\")) {
						targetPath = targetPath.replace("\\", File.separator);
					}

					mrsTemplate.setTargetPath(targetPath);
					continue;
				}

				index = line.indexOf("CLKSpeed=");
				if (index != -1) {
					// A non-integer value throws NumberFormatException out of this method, since
					// only IOException is caught.
					int clkSpeed = Integer.parseInt(line.substring("CLKSpeed=".length()).trim());
					mrsTemplate.setClkSpeed(clkSpeed);
					continue;
				}

				index = line.indexOf("DebugInterfaceMode=");
				if (index != -1) {
					int debugInterfaceMode = Integer.parseInt(line.substring("DebugInterfaceMode=".length()).trim());
					mrsTemplate.setDebugInterfaceMode(debugInterfaceMode);
					continue;
				}

				index = line.indexOf("Erase All=");
				if (index != -1) {
					// Boolean.valueOf yields true only for the text true in any letter case;
					// anything else, including an empty value, gives false.
					boolean bEraseAll = Boolean.valueOf(line.substring("Erase All=".length()).trim());
					mrsTemplate.setbEraseAll(bEraseAll);
					continue;
				}

				index = line.indexOf("Program=");
				if (index != -1) {
					boolean bProgram = Boolean.valueOf(line.substring("Program=".length()).trim());
					mrsTemplate.setbProgram(bProgram);
					continue;
				}

				index = line.indexOf("Verify=");
				if (index != -1) {
					boolean bVerify = Boolean.valueOf(line.substring("Verify=".length()).trim());
					mrsTemplate.setbVerify(bVerify);
					continue;
				}

				index = line.indexOf("Reset=");
				if (index != -1) {
					boolean bReset = Boolean.valueOf(line.substring("Reset=".length()).trim());
					mrsTemplate.setbReset(bReset);
					continue;
				}

				index = line.indexOf("SDIPrintf=");
				if (index != -1) {
					boolean bSDIPrintf = Boolean.valueOf(line.substring("SDIPrintf=".length()).trim());
					mrsTemplate.setbSDIPrintf(bSDIPrintf);
					continue;
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The reader is closed after both normal reads and read errors.
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mrsTemplate;
	}

	/**
	 * IOException from creating, opening or writing the file reaches the caller.
	 */
	public static void saveDownloadSettings(IProject project, MRSTemplate mrsTemplate) throws IOException {

		File file = new File(project.getLocation().toOSString() + File.separator + ".template");
		if (!file.exists()) {
			file.createNewFile();
		}

		// Mode rws writes content and metadata to the storage device synchronously.
		RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rws");
		// Truncating first leaves no stale bytes when the new text is shorter than the old file.
		randomAccessFile.setLength(0);
		// getBytes uses the platform default charset, as does the FileReader the loader reads
		// with.
		randomAccessFile.write(mrsTemplate.toString().getBytes());
		randomAccessFile.close();

	}

}
