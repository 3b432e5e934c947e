/*
 * Wraps NavHostFragment navigation for one fragment. navigateFromHere evaluates the action id only
 * when the fragment still has an activity, then navigates. IllegalArgumentException and
 * IllegalStateException from navigation are ignored, and other exceptions are printed. navigateUp
 * ignores the same two exception types.
 */
package de.quavibex.mywebid.fragments;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import java.util.concurrent.Callable;

/**
 * Navigates from a fragment while swallowing navigation errors.
 */
public class NavHelper {
    private final Fragment fragment;

    public NavHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public void navigateFromHere(Callable<Integer> actionId) {
       try {
            if (fragment.getActivity() != null) {
                // The Callable is evaluated here, after the activity check. An exception it throws
                // lands in the catch clauses below.
                int id = actionId.call();
                NavHostFragment
                    .findNavController(fragment)
                    .navigate(id);
            }
        } catch (IllegalArgumentException | IllegalStateException ignored) {
        } catch (Exception e) {
           e.printStackTrace();
       }
    }

    public void navigateUp(){
        try {
            NavHostFragment
                .findNavController(fragment)
                .navigateUp();
        } catch (IllegalArgumentException | IllegalStateException ignored) {
        }
    }
}
