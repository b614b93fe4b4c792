package formal.fragment;

import android.support.v4.app.Fragment;

/**
 * A fragment that can take the back key before its host does; hosts learn of it through
 * BackHandledInterface.setSelectedFragment.
 */
public abstract class BackHandledFragment extends Fragment {
}
