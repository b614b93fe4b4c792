/*
 * Declares one callback that receives a BackHandledFragment as the selected fragment.
 */
package fragment;

import formal.fragment.BackHandledFragment;

public interface BackHandledInterface {
    public abstract void setSelectedFragment(BackHandledFragment selectedFragment);
}
