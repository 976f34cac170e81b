/*
 * Integer layout resource ids for the picker dialog. The two assigned in the static block are read
 * at run time rather than inlined as constants.
 */
package app.filepicker.res;

public final class DialogRes
{
	public static final int dialog_file_list = 2131296286;
	public static final int dialog_file_list_item;
	public static final int dialog_footer = 2131296288;
	public static final int dialog_header = 2131296289;
	public static final int dialog_main;

	static {
		dialog_file_list_item = 2131296287;
		dialog_main = 2131296290;
	}
}
