/*
 * Integer string resource ids for picker labels and messages. Those set in the static block are
 * not compile-time constants.
 */
package app.filepicker.res;

public final class StringRes
{
	public static final int cancel_button_label = 2131427368;
	public static final int choose_button_label;
	public static final int default_dir = 2131427388;
	public static final int error_dir_access;
	/**
	 * FileAdapter resolves this string and uses it as a name prefix to recognise the
	 * parent-directory row at position 0.
	 */
	public static final int label_parent_dir;
	public static final int label_parent_directory;
	public static final int last_edit;

	static {
		choose_button_label = 2131427369;
		error_dir_access = 2131427389;
		label_parent_dir = 2131427391;
		label_parent_directory = 2131427392;
		last_edit = 2131427393;
	}
}
