/*
 * Integer color resource ids. Ids assigned in the static block are not compile-time constants, so
 * other classes read them at run time instead of inlining them.
 */
package app.filepicker.res;

public final class ColorRes
{
	public static final int colorAccent;
    public static final int colorHeader = 2130968618;
    public static final int colorPrimary;
	public static final int colorPrimaryDark = 2130968620;
	public static final int textColorPrimary = 2130968683;
	public static final int textColorSecondary = 2130968684;

	static {
		colorAccent = 2130968615;
		colorPrimary = 2130968619;
	}
}
