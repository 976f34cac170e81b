package app.filepicker.model;

import java.util.HashMap;

/**
 * Marked entries, keyed by their location.
 */
public final class SelectionSet
{
	public static HashMap<String, FileItem> items = new HashMap<String, FileItem>();
}
