package app.filepicker.res;

/**
 * Animation ids for a marked and an unmarked row.
 */
public final class AnimRes
{
	public static final int marked_item_animation;
	public static final int unmarked_item_animation;

	static {
		marked_item_animation = 2130837504;
		unmarked_item_animation = 2130837505;
	}
}
