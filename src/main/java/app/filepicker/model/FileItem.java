package app.filepicker.model;

/**
 * One entry of the file list.
 */
public class FileItem
{
	public String location;
	public boolean directory;
	public String filename;
	public long time;
}
