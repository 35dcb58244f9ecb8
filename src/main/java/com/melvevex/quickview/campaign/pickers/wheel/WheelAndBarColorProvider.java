/*
 * Holds fixed hex color tables: one gray list used by the bar view and fifteen color rows
 * addressed by a primary index, each with a primary position chosen by pickIndex. Lookups go both
 * ways. Indexes map to hex strings. An int color maps back to an index: it is formatted with
 * ColorUtils.formatHexColor and compared as text, ignoring case. Secondary colors are read
 * relative to the row's primary position and wrap at 15.
 */
package com.melvevex.quickview.campaign.pickers.wheel;

import android.graphics.Color;

import com.melvevex.util.ColorUtils;
import com.melvevex.util.Ln;

public final class WheelAndBarColorProvider {

	/**
	 * Its length sets the bar count through getPrimaryCount; its entries are parsed for painting
	 * and also compared as text in findGrayIndex.
	 */
	private static final String[] GRAYSCALE_COLORS = new String[]{
		"#FFFFFF",
		"#EEEEEE",
		"#DDDDDD",
		"#CCCCCC",
		"#AAAAAA",
		"#888888",
		"#666666",
		"#4D4D4D",
		"#333333",
		"#000000",
	};
	/**
	 * Color rows of 15 entries; getColorRow decides which primary index selects which row, and the
	 * wrap at 15 in getSecondaryColor relies on that length.
	 */
	private static final String[] ORANGE_COLORS = new String[]{
		"#fffbcf",
		"#ffebb3",
		"#FFD996",
		"#FFC27F",
		"#FFAB68",
		"#FF9451",
		"#FF7C39",
		"#F26522",
		"#DB4E0B",
		"#C33600",
		"#AC1F00",
		"#950800",
		"#7E0000",
		"#600000",
		"#440000",
	};
	private static final String[] ORANGE_YELLOW_COLORS = new String[]{
		"#fffedc",
		"#ffffbd",
		"#FFFF91",
		"#FFF17A",
		"#FFDA63",
		"#FFC34C",
		"#FFAB34",
		"#F7941D",
		"#E07D06",
		"#C86500",
		"#B14E00",
		"#9A3700",
		"#832000",
		"#6b1e00",
		"#541200",
	};
	private static final String[] YELLOW_COLORS = new String[]{
		"#fffdd7",
		"#fffda4",
		"#FFFF74",
		"#FFFF5D",
		"#FFFF46",
		"#FFFF2F",
		"#FFFF17",
		"#FFF200",
		"#E8DB00",
		"#D0C300",
		"#B9AC00",
		"#A29500",
		"#8B7E00",
		"#756700",
		"#5e5000",
	};
	private static final String[] YELLOW_GREEN_COLORS = new String[]{
		"#fffee6",
		"#FFFFB3",
		"#EAFF9C",
		"#D3FF85",
		"#BCF56E",
		"#A4DD56",
		"#8DC63F",
		"#76AF28",
		"#5E9710",
		"#478000",
		"#306900",
		"#195200",
		"#104700",
		"#0d3d00",
		"#0d3300",
	};
	private static final String[] GREEN_COLORS = new String[]{
		"#e9ffed",
		"#ccffd1",
		"#ADFFBE",
		"#96FFA7",
		"#7FFB90",
		"#68E479",
		"#50CC61",
		"#39B54A",
		"#229E33",
		"#0A861B",
		"#006F04",
		"#005800",
		"#004100",
		"#003800",
		"#002b00",
	};
	private static final String[] TEAL_COLORS = new String[]{
		"#d9fffc",
		"#aefffb",
		"#74FFFF",
		"#5DFFFA",
		"#46EFE3",
		"#2FD8CC",
		"#17C0B4",
		"#00A99D",
		"#009286",
		"#007A6E",
		"#006357",
		"#004C40",
		"#003529",
		"#03281b",
		"#032115",
	};
	private static final String[] CYAN_BLUE_COLORS = new String[]{
		"#d7feff",
		"#aef9ff",
		"#74FFFF",
		"#5DFFFF",
		"#46F4FF",
		"#2FDDFF",
		"#17C5FF",
		"#00AEEF",
		"#0097D8",
		"#007FC0",
		"#0068A9",
		"#005192",
		"#003A7B",
		"#033077",
		"#002654",
	};
	private static final String[] BLUE_COLORS = new String[]{"#c5f4ff", "#9febff", "#74E6FF", "#5DCFFF", "#46B8FF",
		"#2FA1EB", "#1789D3", "#0072BC", "#005BA5", "#00438D", "#002C76", "#00155F", "#000048", "#03013d", "#020223",};
	private static final String[] LIGHT_BLUE_COLORS = new String[]{"#d7f5ff", "#aee6ff", "#8dd6ff", "#74C8FF", "#5DB1FF",
		"#469AEC", "#2F83D5", "#176BBD", "#0054A6", "#003D8F", "#002577", "#000E60", "#000049", "#000032", "#030021",};
	private static final String[] INDIGO_COLORS = new String[]{"#e3eaff", "#cfd5ff", "#b3b9ff", "#A2A5FF", "#8B8EEF",
		"#7477D8", "#5D60C1", "#4548A9", "#2E3192", "#171A7B", "#000263", "#00004C", "#000035", "#00001E", "#03000f",};
	private static final String[] VIOLET_COLORS = new String[]{"#f7ebff", "#e9ccff", "#e1b3ff", "#DAA1FF", "#C38AEE",
		"#AC73D7", "#955CC0", "#7D44A8", "#662D91", "#4F167A", "#370062", "#20004B", "#090034", "#00001D", "#080014",};
	private static final String[] MAGENTA_COLORS = new String[]{
		"#feeeff",
		"#fdd7ff",
		"#fdb6ff",
		"#FF9BFF",
		"#EF84EC",
		"#D86DD5",
		"#C156BE",
		"#A93EA6",
		"#92278F",
		"#7B1078",
		"#630060",
		"#4C0049",
		"#350032",
		"#1E001B",
		"#0c000b",
	};
	private static final String[] PINK_COLORS = new String[]{"#ffd9fe", "#fbaeff", "#FF74FF", "#FF5DE9", "#FF46D2",
		"#FF2FBB", "#FF17A3", "#EC008C", "#D50075", "#BD005D", "#A60046", "#8F002F", "#780018", "#5b0114", "#3d0318",};
	private static final String[] RED_COLORS = new String[]{"#ffd7dc", "#ffb3ba", "#FF9098", "#FF7981", "#FF626A",
		"#FF4B53", "#FF333B", "#ED1C24", "#D6050D", "#BE0000", "#A70000", "#900000", "#790000", "#5e0000", "#3a0000",};
	private static final String[] BROWN_COLORS = new String[]{"#f7ebe2", "#f4e0d3", "#edd1b2", "#E9C098", "#D2A981",
		"#BB926A", "#A47B53", "#8C633B", "#754C24", "#5E350D", "#461D00", "#440a00", "#2F0600", "#180000", "#010000",};

	/**
	 *
	 * @return 15.
	 */
	public int getLevelCount() {
		// Fixed at 15, matching the number of rows that getColorRow maps and the wrap used for
		// secondary levels.
		return 15;
	}

	/**
	 *
	 * @return number of primary colors.
	 */
	public int getPrimaryCount() {
		// Returns the gray count, not the number of color rows.
		return GRAYSCALE_COLORS.length;
	}

	/**
	 *
	 * @param primary index
	 * @return primary color
	 */
	public String getPrimaryColor(final int primary) {
		final String[] secondaries = getColorRow(primary);
		// Requires a primary index of 0..14; getColorRow returns null for anything else.
		return secondaries[pickIndex(secondaries)];
	}

	public String getGrayColor(final int primary) {
		// Valid indexes run from 0 to getPrimaryCount() - 1.
		return GRAYSCALE_COLORS[primary];
	}

	/**
	 *
	 * @param primary index
	 * @param level level
	 * @return secondary color
	 */
	public String getSecondaryColor(final int primary, final int level) {
		final String[] secondaries = getColorRow(primary);
		// The level counts forward from the primary position and wraps: with the primary at 7,
		// level 10 gives 17, wrapped to 2; level 0 returns the primary entry itself.
		int idx = pickIndex(secondaries) + level;
		if (idx > 14) {
			idx = idx - 15;
		}
		// Round-trips through Color.parseColor and formatHexColor, so the text has the same format
		// as the hex that findSecondaryIndex builds from an int.
		return ColorUtils.formatHexColor(Color.parseColor(getColorRow(primary)[idx]));
	}

	/**
	 *
	 * @param primary primary
	 * @return index.
	 */
	public int findPrimaryIndex(final int primary) {
		Ln.log("get index of primary color:" + primary);
		// A color of zero returns -1 without searching.
		if (primary != 0) {
			final String hex = ColorUtils.formatHexColor(primary);
			// Compares only each row's primary entry, so a shade from elsewhere in a row is not
			// found.
			for (int index = 0; index < 15; index++) {
				final String[] secondaries = getColorRow(index);

				if (secondaries == null) {
					return -1;
				}
				if (secondaries[pickIndex(secondaries)].equalsIgnoreCase(hex)) {
					return index;
				}
			}
			return -1;
		}
		return -1;
	}

	/**
	 *
	 * @param primary primary
	 * @param secondary secondary
	 * @return index
	 */
	public int findSecondaryIndex(final int primary, final int secondary) {
		Ln.log("get index for secondary color:" + secondary);
		if (secondary != 0) {
			final String hex = ColorUtils.formatHexColor(secondary);
			for (int index = 0; index < 15; index++) {
				// Searches levels 0..14 of the given row; each step fetches the row again and
				// reapplies the wrap.
				if (getSecondaryColor(primary, index).equalsIgnoreCase(hex)) {
					return index;
				}
			}
			return -1;
		}
		return -1;
	}

	public int findGrayIndex(final int secondary) {
		// Zero, the value Color.TRANSPARENT, is rejected; the bar view reports that value for
		// touches outside its bitmap.
		if (secondary != 0) {
			final String hex = ColorUtils.formatHexColor(secondary);
			for (int index = 0; index < GRAYSCALE_COLORS.length; index++) {
				if (GRAYSCALE_COLORS[index].equalsIgnoreCase(hex)) {
					return index;
				}
			}
			return -1;
		}
		return -1;
	}

	private String[] getColorRow(final int primary) {
		String[] secondaries = null;
		// Maps indexes 0..14 to rows in the order of this switch, not in the order the arrays are
		// declared; any other index leaves the result null.
		switch (primary) {
		case 0:
			secondaries = VIOLET_COLORS;
			break;
		case 1:
			secondaries = INDIGO_COLORS;
			break;
		case 2:
			secondaries = LIGHT_BLUE_COLORS;
			break;
		case 3:
			secondaries = BLUE_COLORS;
			break;
		case 4:
			secondaries = CYAN_BLUE_COLORS;
			break;
		case 5:
			secondaries = TEAL_COLORS;
			break;
		case 6:
			secondaries = GREEN_COLORS;
			break;
		case 7:
			secondaries = YELLOW_GREEN_COLORS;
			break;
		case 8:
			secondaries = YELLOW_COLORS;
			break;
		case 9:
			secondaries = ORANGE_YELLOW_COLORS;
			break;
		case 10:
			secondaries = ORANGE_COLORS;
			break;
		case 11:
			secondaries = BROWN_COLORS;
			break;
		case 12:
			secondaries = RED_COLORS;
			break;
		case 13:
			secondaries = PINK_COLORS;
			break;
		case 14:
			secondaries = MAGENTA_COLORS;
			break;
		default:
			break;
		}
		return secondaries;
	}

	// position of the primary color within its row
	private int pickIndex(final String[] secondaries) {
		// Rows are recognized by reference, so only arrays returned by getColorRow get a specific
		// position, and any other array, including a copy, gets the default 7. Five rows use 8 and
		// the yellow-green row uses 6.
		int result = 7;
		if (((secondaries == VIOLET_COLORS) || (secondaries == MAGENTA_COLORS))
				|| ((secondaries == BROWN_COLORS) || (secondaries == LIGHT_BLUE_COLORS))
				|| ((secondaries == INDIGO_COLORS))) {
			result = 8;
		} else if ((secondaries == YELLOW_GREEN_COLORS)) {
			result = 6;
		}
		return result;
	}

}
