/*
 * Decides whether a device qualifies for Catalyst 6500 sorting by matching vendor, model and OS
 * names against patterns and requiring OS version 6.1 or later. Every failed test is collected
 * into one DocumentException.
 */
package voss.configurator.document.sort;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import voss.configurator.document.DeviceIdentifier;
import voss.configurator.document.DocumentException;

/**
 * catalyst６５００でのソート機能の制限
 */
public class Catalyst6500SortLimitation {

	/**
	 * Accepts Cisco with each letter in either case, optionally followed by Systems with or
	 * without a space, e.g. "CISCO Systems" or "CiscoSystems".
	 */
	private static final String VENDER_NAME_PATTERN = "(C|c)(I|i)(S|s)(C|c)(O|o)((\\s|)(S|s)(Y|y)(S|s)(T|t)(E|e)(M|m)(S|s))?";
	private static final String OS_NAME_PATTERN = "(C|c)atOS";
	private static final String NEEDED_OS_VERSION = "6.1";
	private static final String DEVICE_NAME_PATTERN = "(C|c)atalyst(\\s|)65[0-9]{2}.*"; 

	public void checkDevice(DeviceIdentifier device) throws DocumentException {
		StringBuffer buf = new StringBuffer();
		if (!device.getVenderName().matches(VENDER_NAME_PATTERN)) {
			buf.append("非対応ベンダ名：" + device.getVenderName() + "\n");
		}
		if (!device.getDeviceName().matches(DEVICE_NAME_PATTERN)) {
			buf.append("非対応デバイス：" + device.getDeviceName() + "\n");
		}
		if (!device.getOsName().matches(OS_NAME_PATTERN)) {
			buf.append("非対応OS：" + device.getOsName() + "\n");
		}
		if (!checkOsVersion(device.getOsVersion())) {
			buf.append("非対応OSバージョン：" + device.getOsVersion() + "\n");
		}
		if (buf.length() > 0 ) {
			throw new DocumentException(buf.toString());
		}
	}

	private boolean checkOsVersion(String version) {

		String versionPattern = "[^0-9]*([0-9]+(?:\\.[0-9]+)*).*";
		Pattern osVersionPattern = Pattern.compile(versionPattern);
		Matcher m = osVersionPattern.matcher(version);
		if (!m.matches()) {
			return false;
		}
		
		StringBuffer buf = new StringBuffer(m.group(1));
		// Pads the found version with .0 parts up to the length of 6.1, so "7" becomes "7.0";
		// longer versions are compared only on their first two parts.
		int diff = NEEDED_OS_VERSION.split("\\.").length - m.group(1).split("\\.").length;
		for (; diff > 0; diff--) {
			buf.append(".0");
		}
		
		String[] v1 = NEEDED_OS_VERSION.split("\\.");
		String[] v2 = buf.toString().split("\\.");
		
		int result = 0;
		for (int i = 0; i < v1.length ; i++) {
			BigInteger v1valuse = new BigInteger(v1[i]);
			BigInteger v2values = new BigInteger(v2[i]);
			result = v1valuse.compareTo(v2values);
			if (result != 0) {
				break;
			}
		}
		
		// For "CatOS 5.5(7)" the regex extracts 5.5, and comparing 6 with 5 gives 1, so it is
		// rejected; "8.4(3)" gives -1 and "6.1" gives 0, and both are accepted.
		return result <= 0;
	}
}
