/*
 * Starts the app through its launcher intent on a fixed screen configuration, checks that a stored
 * category appears in the first list, and draws the window into a PNG; a second test checks that a
 * database access whose asset reads fail does not block a later one.
 */
package com.velvatra.smsfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velvatra.dao.CategoryDAO;
import com.velvatra.dto.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does, on the shipped database, and saves a picture of its first
 * screen as target/main-screen.png. It is also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    @Test
    public void startsFromLauncherOnShippedDatabase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // No database file exists before the first DAO call; the insert is what creates it.
        assertFalse(context.getDatabasePath("SmsFilter.sqlite").exists());

        Category category = new Category();
        category.setName("Bank");
        assertTrue(new CategoryDAO(context).addCategory(category));
        assertTrue(context.getDatabasePath("SmsFilter.sqlite").exists());

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher activity is looked up from the package's launch intent, so the test follows
        // whatever activity the manifest marks for launch.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        RecyclerView rvCategories = activity.findViewById(R.id.rvCategories);
        assertEquals(1, rvCategories.getChildCount());
        TextView tvCategory = rvCategories.getChildAt(0).findViewById(R.id.tvCategory);
        assertEquals("Bank", tvCategory.getText().toString());

        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes draw produce real pixels, and the bitmap takes the decor
        // view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the stream throws and the test
        // fails.
        try (FileOutputStream out = new FileOutputStream(new File("target", "main-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void copiesTheDatabaseAgainAfterACopyThatFailed() {
        Context context = RuntimeEnvironment.getApplication();
        Context assetsUnreadable = new ContextWrapper(context) {
            @Override
            public AssetManager getAssets() {
                throw new IllegalStateException("assets unreadable");
            }
        };
        // With asset reads failing, getAllCategories is expected to return null instead of
        // throwing.
        assertNull(new CategoryDAO(assetsUnreadable).getAllCategories());

        // A fresh DAO on the real context must then work and find no categories, so the failed
        // attempt left nothing that breaks the next one.
        assertEquals(0, new CategoryDAO(context).getAllCategories().size());
    }
}
