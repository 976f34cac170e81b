package app.filepicker.controller;

/**
 * Listener slot of a file list adapter.
 */
public interface ItemListener
{
}
