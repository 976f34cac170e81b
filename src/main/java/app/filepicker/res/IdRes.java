package app.filepicker.res;

/**
 * View ids inside a list row. They must match the ids compiled into the packaged resources.
 */
public final class IdRes
{
	public static final int file_mark;
	public static final int fname;
	public static final int ftype;
	public static final int image_type;

	static {
		file_mark = 2131165248;
		fname = 2131165249;
		ftype = 2131165250;
		image_type = 2131165251;
	}
}
