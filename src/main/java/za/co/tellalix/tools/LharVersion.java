/*
 * Holds a major.minor version with a text suffix, plus the year the object was created. Both
 * constructors end in init, so the field defaults are always replaced and year is the current
 * calendar year.
 */
package za.co.tellalix.tools;

import java.time.Year;

public class LharVersion {
	private String year = "2013";
	private int versionMajor = 8;
	private int versionMinor = 0;
	private String versionSuffix = "beta";

	public LharVersion(int major, int minor, String suffix){
		init(major,minor,suffix);
	}
	
	/**
	 * Expects parts separated by underscores, so '8_3_beta' gives 8, 3 and 'beta'. The third part
	 * is optional; fewer than two parts, or parts that aren't numbers, throw.
	 */
	public LharVersion(String versionStr){
		String[] p = versionStr.split("_");
		int major = Integer.parseInt(p[0]);
		int minor = Integer.parseInt(p[1]);
		String suffix = "";
		if(p.length>2) {
			suffix = p[2];
		}
		init(major,minor,suffix);
	}
	
	private void init(int major, int minor, String suffix){
		versionMajor = major;
		versionMinor = minor;
		versionSuffix = suffix;
		this.year = Year.now().getValue() + "";
	}

	public String getVersion() {
		// Pads to two digits, so 8, 3 and 'beta' print as '08.03 beta', and an empty suffix leaves
		// a trailing space.
		return String.format("%02d.%02d %s", versionMajor, versionMinor, versionSuffix);
	}
	
	public int getVersionMajor() {
		return versionMajor;
	}
	
	public int getVersionMinor() {
		return versionMinor;
	}

	public String getVersionSuffix() {
		return versionSuffix;
	}

	public String getYear() {
		return year;
	}

	@Override
	public String toString() {
		return getVersion();
	}
}
