package de.solnenex.biwappdev;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import de.solnenex.biwappdev.app.SplashScreenActivity;

/**
 * The start: does the host's part (webservice stand-in, a location fix, the services the app asks
 * for), launches SplashScreenActivity, follows it into MainActivity, selects each of the five tabs,
 * prints its title and saves a screenshot per tab under target/screens/.
 * Run with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    /** Per tab: the view whose content shows that the tab has loaded. */
    private static final int[] CONTENT = {R.id.list, R.id.list, R.id.subsciptionsList, R.id.adressFirstLine,
            R.id.info_items_list};

    @Test
    public void run() throws Exception {
        AppHost.backend();
        AppHost.fix(52.52, 13.405);
        AppHost.geocoder("Unter den Linden 1", "10117", "Berlin");
        AppHost.guardianService();

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent main = AppHost.nextStarted(splash);
        MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        AppHost.runServices();

        ActionBar bar = m.getActionBar();
        TextView title = bar.getCustomView().findViewById(R.id.title);
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int i = 0; i < bar.getTabCount(); i++) {
            bar.setSelectedNavigationItem(i);
            final int page = i;
            AppHost.waitFor(() -> loaded(m, page));
            AppHost.runServices();
            System.out.println("Tab " + i + ": " + title.getText());
            screenshot(m, new File(dir, "tab" + i + ".png"));
        }
    }

    private static boolean loaded(MainActivity m, int page) {
        List<Fragment> pages = m.getFragmentManager().getFragments();
        View content = pages.get(page).getView().findViewById(CONTENT[page]);
        if (content instanceof ListView) {
            return ((ListView) content).getAdapter() != null && ((ListView) content).getAdapter().getCount() > 0;
        }
        // the emergency screen: the address has replaced the layout's placeholder
        return !((TextView) content).getText().toString().startsWith("wird ermittelt");
    }

    private static void screenshot(MainActivity m, File file) throws Exception {
        View root = m.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
