/*
 * Puts a new instance of a fragment class into an activity container, unless a fragment with the
 * given tag already exists, in which case nothing changes.
 */
package de.evvono.ui_kit_components;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class Navigate {
    public static <T extends Fragment> void to(FragmentActivity activity, Class<T> cls, String tag, int containerId) {
        if (activity == null) return;

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(tag) == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = null;
            try {
                // Needs a public no-argument constructor; if that fails, the transaction is still
                // committed but changes nothing.
                fragment = cls.newInstance();
            } catch (IllegalAccessException e) {
            } catch (InstantiationException e) {
            }
            if (fragment != null) {
                fragmentTransaction.replace(containerId, fragment, tag);
            }
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
}
