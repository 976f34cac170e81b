package app.filepicker.widget;

import com.github.angads25.filepicker.widget.OnCheckedChangeListener;

/**
 * The file picker's checkbox listener under this app's name.
 */
public interface CheckedChangeListener extends OnCheckedChangeListener
{
}
