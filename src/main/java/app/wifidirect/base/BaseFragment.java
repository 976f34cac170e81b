package app.wifidirect.base;

import b.g.a.e;

/**
 * Declares no members; subclasses get everything from e unchanged.
 */
public abstract class BaseFragment extends e
{
}
