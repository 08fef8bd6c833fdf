/*
 * Holds fixed int arrays, one per custom widget name, each paired with int constants that give
 * positions inside that array. A constant's prefix names its array: AudioTextRecord_hintLine = 2
 * selects the third entry of AudioTextRecord, and ProgressWheel_barLength = 11 selects the last of
 * its twelve entries. The values are literal numbers kept in this class, so an array's order and
 * its index constants must change together. Reordering an array without renumbering its constants
 * points a name at a different entry.
 */
package selnotia.imgtop;

public final class StyleIds {
	public static final class Styleable {
		public static final int[] AudioTextRecord = { 2130771976,
				2130771977, 2130771978 };
		public static final int AudioTextRecord_autoFixLine = 0;
		public static final int AudioTextRecord_minLine = 1;
		public static final int AudioTextRecord_hintLine = 2;
		public static final int[] ImagesWaterFallFlowLayout = {
				2130771968, 2130771969 };
		public static final int ImagesWaterFallFlowLayout_columnNum = 0;
		public static final int ImagesWaterFallFlowLayout_columnAutoFit = 1;
		public static final int[] MyTextView = { 2130771970, 2130771971 };
		public static final int MyTextView_directVisit = 0;
		public static final int MyTextView_showFlag = 1;
		public static final int[] ProgressWheel = { 2130771979,
				2130771980, 2130771981, 2130771982, 2130771983, 2130771984,
				2130771985, 2130771986, 2130771987, 2130771988, 2130771989,
				2130771990 };
		public static final int ProgressWheel_text = 0;
		public static final int ProgressWheel_textColor = 1;
		public static final int ProgressWheel_textSize = 2;
		public static final int ProgressWheel_barColor = 3;
		public static final int ProgressWheel_rimColor = 4;
		public static final int ProgressWheel_rimWidth = 5;
		public static final int ProgressWheel_spinSpeed = 6;
		public static final int ProgressWheel_delayMillis = 7;
		public static final int ProgressWheel_circleColor = 8;
		public static final int ProgressWheel_radius = 9;
		public static final int ProgressWheel_barWidth = 10;
		public static final int ProgressWheel_barLength = 11;
		/**
		 * Fourteen entries, indexed 0 through 13 by the SlidingMenu_ constants in declaration
		 * order.
		 */
		public static final int[] SlidingMenu = { 2130771991, 2130771992,
				2130771993, 2130771994, 2130771995, 2130771996, 2130771997,
				2130771998, 2130771999, 2130772000, 2130772001, 2130772002,
				2130772003, 2130772004 };
		public static final int SlidingMenu_mode = 0;
		public static final int SlidingMenu_viewAbove = 1;
		public static final int SlidingMenu_viewBehind = 2;
		public static final int SlidingMenu_behindOffset = 3;
		public static final int SlidingMenu_behindWidth = 4;
		public static final int SlidingMenu_behindScrollScale = 5;
		public static final int SlidingMenu_touchModeAbove = 6;
		public static final int SlidingMenu_touchModeBehind = 7;
		public static final int SlidingMenu_shadowDrawable = 8;
		public static final int SlidingMenu_shadowWidth = 9;
		public static final int SlidingMenu_fadeEnabled = 10;
		public static final int SlidingMenu_fadeDegree = 11;
		public static final int SlidingMenu_selectorEnabled = 12;
		public static final int SlidingMenu_selectorDrawable = 13;
		/**
		 * Four entries, indexed 0 through 3 by the TitleLayout_ constants.
		 */
		public static final int[] TitleLayout = { 2130771972, 2130771973,
				2130771974, 2130771975 };
		public static final int TitleLayout_showRetBtn = 0;
		public static final int TitleLayout_showRefreshBtn = 1;
		public static final int TitleLayout_showShareBtn = 2;
		public static final int TitleLayout_showOpBtn = 3;
	}
}
