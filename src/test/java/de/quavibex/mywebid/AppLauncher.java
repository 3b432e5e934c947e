/*
 * A manual tool run as a test, not a check. It builds MainActivity with a launcher or view intent,
 * lets background work finish for about five seconds, then prints all visible texts. It also
 * writes a PNG of the screen, with any open dialog drawn on top. Nothing is asserted; the output
 * goes to stdout and to the file named by the shot property.
 */
package de.quavibex.mywebid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its host would: MainActivity from the launcher, or from a link given with
 * -Durl=..., then prints the texts on screen and saves a screenshot (-Dshot=..., default
 * target/screen.png). Run: mvn -q test -Dtest=AppLauncher [-Durl=https://devhost.example/x/aid/123456789]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

  @Test
  public void launch() throws Exception {
    // An empty or missing url property selects the launcher intent.
    String url = System.getProperty("url", "");
    Intent intent = url.isEmpty()
        ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    // setup takes the activity through create, start, resume and visible, so its views are laid
    // out before they are read.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

    // Background calls run on real threads; their results come back through the main looper.
    for (int i = 0; i < 50; i++) {
      // Fifty passes, each with 100 ms of looper time and 100 ms of real sleep, give threads about
      // five seconds to post results and the looper time to run them.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(100);
    }

    View root = activity.getWindow().getDecorView();
    // Only the most recent dialog is considered, and only while it is still showing.
    Dialog dialog = ShadowDialog.getLatestDialog();
    boolean dialogShown = dialog != null && dialog.isShowing();
    printTexts(root);
    if (dialogShown) {
      System.out.println("--- dialog ---");
      printTexts(dialog.getWindow().getDecorView());
    }

    // The bitmap takes the decor view's laid-out size from the @Config qualifiers: 360 by 640 dp
    // at xhdpi, twice the base density, gives 720 by 1280 pixels.
    Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bmp);
    root.draw(canvas);
    if (dialogShown) {
      View dialogView = dialog.getWindow().getDecorView();
      // Black at alpha 128 of 255 dims the activity by about half before the dialog is drawn on
      // top.
      canvas.drawColor(Color.argb(128, 0, 0, 0));
      // Centres the dialog. For example, a 600-pixel-wide dialog on a 720-pixel screen is moved
      // (720 - 600) / 2 = 60 pixels right, and likewise vertically.
      canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
      dialogView.draw(canvas);
    }
    // Quality 100 is ignored for PNG, which is lossless. The target directory must already exist.
    try (FileOutputStream out = new FileOutputStream(System.getProperty("shot", "target/screen.png"))) {
      bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  /**
   * Depth-first walk that prints each visible TextView's text, or its hint in brackets when the
   * text is empty. A view that is not VISIBLE stops the walk, so its whole subtree is skipped;
   * views with neither text nor hint print nothing.
   */
  private static void printTexts(View view) {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView) {
      TextView textView = (TextView) view;
      String text = textView.getText().toString();
      if (text.isEmpty()) text = textView.getHint() == null ? "" : "[" + textView.getHint() + "]";
      if (!text.isEmpty()) System.out.println(text);
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
    }
  }
}
