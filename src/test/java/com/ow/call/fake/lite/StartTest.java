/*
 * Launches the app the way a launcher would and checks that the main screen shows the caller saved
 * by an earlier run. launch finds the launcher activity in the manifest and starts it with that
 * same intent. collectTexts walks the visible view tree into a flat list, and savePicture renders
 * the window into a PNG. Native graphics mode lets the drawing produce real pixels.
 */
package com.ow.call.fake.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ow.call.fake.lite.pref.Prefer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does what the phone's launcher does. It resolves the package's launcher activity
 * from the manifest, starts it (Android has created App first), prints the texts the screen shows
 * and saves a picture of it as target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase {

    @Test
    public void launcherShowsTheLastCaller() throws Exception {
        // An earlier run left its caller behind.
        Prefer.setLastName("Alice");
        // Both values are written before launch, because the screen has filled its fields from
        // Prefer by the time setup returns.
        Prefer.setLastNumber("5550100");

        Activity screen = launch();

        List<String> texts = new ArrayList<String>();
        collectTexts(screen.getWindow().getDecorView(), texts);
        // The text list and the picture are output for a reader; only the assertions below decide
        // the result.
        System.out.println("Launcher screen: " + texts);
        savePicture(screen.getWindow().getDecorView(), new File("target/start-screen.png"));

        assertEquals("Alice", ((TextView) screen.findViewById(R.id.edit_name)).getText().toString());
        assertEquals("5550100", ((TextView) screen.findViewById(R.id.edit_number)).getText().toString());
        // The button's label is found through the collected texts rather than by its id.
        assertTrue(texts.contains("Call me"));
    }

    static Activity launch() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        // If the manifest declares no launcher activity for this package, info is null and the
        // next line throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // Pointing the intent at the resolved class makes it the explicit intent a launcher sends.
        main.setClassName(pkg, info.activityInfo.name);
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, main).setup().get();
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is invisible or gone hides its whole subtree, so its children are not
        // visited either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field is recorded by its hint in brackets: an empty box with hint Name
            // gives [Name], and one with no hint gives [null].
            texts.add(text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void savePicture(View view, File file) throws Exception {
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // 0, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target directory must already exist, because FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getPath());
    }
}
