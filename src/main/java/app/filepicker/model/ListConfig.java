package app.filepicker.model;

/**
 * List settings: selectionType 0 picks files, 1 folders, 2 both.
 */
public class ListConfig
{
	public int selectionType;
}
