/*
 * Reads a NavController's private back stack by reflection and lists the fragment class name of
 * each entry.
 */
package de.quavibex.mywebid;

import androidx.navigation.NavController;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class NavigationHelper {

  /**
   * Depends on the private field name mBackStack. Returns null when that field is absent or
   * inaccessible, and dumpBackStack turns that into an empty list.
   */
  public static ArrayDeque<Object> getBackStack(NavController navController) {
    try {
      Field backStackField = NavController.class.getDeclaredField("mBackStack");
      backStackField.setAccessible(true);
      return (ArrayDeque<Object>) backStackField.get(navController);

    } catch (NoSuchFieldException | IllegalAccessException e) {
      return null;
    }
  }

  /**
   * Lists each entry's fragment class name, or the entry's own class name when mFragmentClass
   * cannot be read. The list is empty when the back stack cannot be read.
   */
  public static List<String> dumpBackStack(NavController navController) {
    ArrayDeque<Object> backStack = getBackStack(navController);
    List<String> list = new ArrayList<>();
    if (backStack == null) {
      return list;
    }
    for (Object o : backStack) {
      String fragmentClassName = getFragmentClassName(o);
      if (fragmentClassName == null) {
        list.add(o.getClass().getName());
      } else {
        list.add(fragmentClassName);
      }
    }
    return list;
  }

  /**
   * Returns null when mFragmentClass is absent or inaccessible, which lets dumpBackStack fall back
   * to the entry's own class name.
   */
  private static String getFragmentClassName(Object navBackStackEntry) {
    try {
      Field fragmentClass = navBackStackEntry.getClass().getDeclaredField("mFragmentClass");
      fragmentClass.setAccessible(true);
      Class<?> cls = (Class<?>) fragmentClass.get(navBackStackEntry);
      return cls.getName();

    } catch (NoSuchFieldException | IllegalAccessException e) {
      return null;
    }
  }

}
