/*
 * Declares one callback through which an implementer receives the selected BackHandledFragment.
 */
package formal.fragment;

public abstract interface BackHandledInterface {
    public abstract void setSelectedFragment(BackHandledFragment fragment);
}
