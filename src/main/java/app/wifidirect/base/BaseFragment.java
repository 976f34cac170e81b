package app.wifidirect.base;

import androidx.fragment.app.Fragment;

/**
 * Declares no members; subclasses get everything from Fragment unchanged.
 */
public abstract class BaseFragment extends Fragment
{
}
