package de.solnenex.biwappdev.disasters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.solnenex.biwappdev.AppHost;
import de.solnenex.biwappdev.MainActivity;
import de.solnenex.biwappdev.R;
import de.solnenex.biwappdev.model.News;
import de.solnenex.biwappdev.news.NewsDetailActivity;
import de.solnenex.biwappdev.news.NewsListTest;

@RunWith(RobolectricTestRunner.class)
public class DisasterFragmentTest {

    /** The app turns to the Catastrophes tab by itself; its list once loaded. */
    static ListView catastrophesTab(MainActivity m) throws Exception {
        AppHost.waitFor(() -> m.getActionBar().getSelectedNavigationIndex() == 1);
        DisasterFragment f = null;
        for (Fragment page : m.getFragmentManager().getFragments()) {
            if (page instanceof DisasterFragment) {
                f = (DisasterFragment) page;
            }
        }
        final ListView list = (ListView) f.getView().findViewById(R.id.list);
        AppHost.waitFor(() -> titles(list).equals(Arrays.asList("Großbrand in Spandau", "Vergangene Katastrophen:",
                "Bombenentschärfung in Friedrichshain")) && list.getChildCount() == 3);
        return list;
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            titles.add(((News) a.getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void showsCurrentFirstAndOpensItAsCatastrophe() throws Exception {
        MainActivity m = NewsListTest.startAtBerlin();
        ListView list = catastrophesTab(m);
        View first = list.getChildAt(0);
        assertNotNull(first.findViewById(R.id.listrowFirstRelativeLayout));
        assertEquals(R.drawable.feuer_big,
                shadowOf(((ImageView) first.findViewById(R.id.thumbnail)).getDrawable()).getCreatedFromResId());

        first.performLongClick();
        assertEquals("Eine aktuelle Katastrophe kann nicht gelöscht werden", ShadowToast.getTextOfLatestToast());

        list.performItemClick(first, 0, 0);
        Intent open = AppHost.nextStarted(m);
        final NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
        AppHost.waitFor(() -> d.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        assertEquals("Großbrand in Spandau", ((TextView) d.findViewById(R.id.TitleLabel)).getText().toString());
        assertEquals(d.getResources().getColor(R.color.biwapp_red),
                ((ColorDrawable) d.findViewById(R.id.headerRelativeLayout).getBackground()).getColor());
        assertEquals(View.VISIBLE, d.findViewById(R.id.categoryIconCatastrophy).getVisibility());
    }

    @Test
    public void leavingTheAppWhileTheListLoads() throws Exception {
        MainActivity m = NewsListTest.startAtBerlin();
        catastrophesTab(m);
        AppHost.leaveWhileRefreshing(m);
    }

    @Test
    public void aPastCatastropheIsDeletedAndStaysGoneOffline() throws Exception {
        MainActivity m = NewsListTest.startAtBerlin();
        final ListView list = catastrophesTab(m);
        // long press on the separator: nothing to delete, no dialog
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        list.getChildAt(1).performLongClick();
        assertSame(none, ShadowAlertDialog.getLatestAlertDialog());
        list.getChildAt(2).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        List<String> after = Arrays.asList("Großbrand in Spandau", "Vergangene Katastrophen:", "");
        AppHost.waitFor(() -> titles(list).equals(after));

        AppHost.offline();
        final ListAdapter before = list.getAdapter();
        m.findViewById(R.id.action_refresh).performClick();
        AppHost.waitFor(() -> list.getAdapter() != before);
        assertEquals(after, titles(list));
    }

    @Test
    public void theErrorDialogsOkReloadsTheTab() throws Exception {
        MainActivity m = NewsListTest.startAtBerlin();
        ListView list = catastrophesTab(m);
        String error = m.getString(R.string.dialog_error);
        AlertDialog dialog;
        try (AutoCloseable down = AppHost.webserviceDown()) {
            m.findViewById(R.id.action_refresh).performClick();
            dialog = AppHost.waitFor(() -> ShadowAlertDialog.getShownDialogs().stream()
                    .filter(d -> d.isShowing() && d instanceof AlertDialog
                            && error.equals(shadowOf((AlertDialog) d).getMessage().toString()))
                    .map(d -> (AlertDialog) d).findFirst().orElse(null));
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // detaches and attaches the tab again
        AppHost.waitFor(() -> !dialog.isShowing() && list.isAttachedToWindow());
    }
}
