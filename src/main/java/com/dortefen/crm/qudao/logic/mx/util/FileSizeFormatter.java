/*
 * Turns a byte count into a short readable string in powers of 1024, with at most two decimals.
 */
package com.dortefen.crm.qudao.logic.mx.util;

import java.text.DecimalFormat;

public final class FileSizeFormatter {
	public static String formatNumber(double value) {
		DecimalFormat df = new DecimalFormat("#.##");
		return df.format(value);
	}

	public static String formatSize(long value) {
		long B = 1;
		long KB = B * 1024;
		long MB = (long) Math.pow(KB, 2);
		long GB = (long) Math.pow(KB, 3);
		long TB = (long) Math.pow(KB, 4);
		long PB = (long) Math.pow(KB, 5);
		long EB = (long) Math.pow(KB, 6);

		// Picks the largest unit not above the value: 1500 gives 1500/1024 = 1.4648..., printed as
		// "1.46 Kb"; 1048576 gives "1 Mb" because #.## drops trailing zeros; a negative count
		// lands in this first branch.
		if (value < KB) {
			return formatNumber(value) + " byte";
		} else if (value >= KB && value < MB) {
			return formatNumber((double) value / KB) + " Kb";
		} else if (value >= MB && value < GB) {
			return formatNumber((double) value / MB) + " Mb";
		} else if (value >= GB && value < TB) {
			return formatNumber((double) value / GB) + " Gb";
		} else if (value >= TB && value < PB) {
			return formatNumber((double) value / TB) + " Tb";
		} else if (value >= PB && value < EB) {
			return formatNumber((double) value / PB) + " Pb";
		} else if (value >= EB) {
			return formatNumber((double) value / EB) + " Eb";
		} else {
			return "???";
		}
	}
}
