/*
 * Integer drawable ids for the picker icons, two of them assigned at class initialization.
 */
package app.filepicker.res;

public final class IconRes
{
	public static final int ic_directory_parent = 2131361793;
	public static final int ic_type_file;
	public static final int ic_type_folder;

	static {
		ic_type_file = 2131361795;
		ic_type_folder = 2131361796;
	}
}
