/*
 * Pins the commonAndroidLibrary rules that the list screens rely on: name shortening, the four row
 * orders, the label order of apps, and how ListRowItemArrayAdapter fills new and reused row views.
 * Rows are built by hand, so the package manager is used only by the label comparator.
 */
package com.obrofen.sdCardManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrofen.commonAndroidLibrary.ApplicationInfoSortComparator;
import com.obrofen.commonAndroidLibrary.ListRowItem;
import com.obrofen.commonAndroidLibrary.ListRowItemArrayAdapter;
import com.obrofen.commonAndroidLibrary.ListRowItemDescendingNameSortComparator;
import com.obrofen.commonAndroidLibrary.ListRowItemDescendingSizeSortComparator;
import com.obrofen.commonAndroidLibrary.ListRowItemSizeSortComparator;
import com.obrofen.commonAndroidLibrary.ListRowItemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The rules of commonAndroidLibrary that the list screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

    private static ListRowItem row(String name, long size) {
        ListRowItem row = new ListRowItem();
        row.mainText = name;
        row.size = size;
        return row;
    }

    private static List<String> sorted(List<ListRowItem> rows, Comparator<ListRowItem> order) {
        // Sorts a copy, so the shared Arrays.asList rows keep their order for the next comparator;
        // a null comparator uses ListRowItem's natural order, which the first assertion shows is
        // by name.
        List<ListRowItem> copy = new ArrayList<>(rows);
        Collections.sort(copy, order);
        List<String> names = new ArrayList<>();
        for (ListRowItem row : copy) {
            names.add(row.mainText);
        }
        return names;
    }

    @Test
    public void longNamesAreShortened() {
        assertEquals("Short name", ListRowItemUtil.shortenApplicationName("Short name"));
        // A dotted name keeps its last two segments.
        assertEquals("longappname.tool", ListRowItemUtil.shortenApplicationName("com.example.longappname.tool"));
        // A long name without dots keeps its first 20 characters, "A very long app name", followed
        // by "...".
        assertEquals("A very long app name...", ListRowItemUtil.shortenApplicationName("A very long app name without dots"));
    }

    @Test
    public void rowsSortByNameAndSizeBothWays() {
        // c's size of -1 is the smallest, so ascending by size gives -1, 5, 20 (c, b, a) and
        // descending gives the reverse.
        List<ListRowItem> rows = Arrays.asList(row("b", 5), row("c", -1), row("a", 20));

        assertEquals(Arrays.asList("a", "b", "c"), sorted(rows, null));
        assertEquals(Arrays.asList("c", "b", "a"), sorted(rows, new ListRowItemDescendingNameSortComparator()));
        assertEquals(Arrays.asList("c", "b", "a"), sorted(rows, new ListRowItemSizeSortComparator()));
        assertEquals(Arrays.asList("a", "b", "c"), sorted(rows, new ListRowItemDescendingSizeSortComparator()));
    }

    @Test
    public void appsSortByLabelWithUppercaseFirst() {
        List<ApplicationInfo> apps = new ArrayList<>();
        for (String label : new String[] {"beta", "alpha", "Zulu"}) {
            ApplicationInfo app = new ApplicationInfo();
            app.nonLocalizedLabel = label;
            apps.add(app);
        }
        Collections.sort(apps, new ApplicationInfoSortComparator(RuntimeEnvironment.getApplication().getPackageManager()));

        // 'Z' (90) sorts before 'a' (97) and 'b' (98), so the uppercase label leads; only the two
        // ends are checked.
        assertEquals("Zulu", apps.get(0).nonLocalizedLabel);
        assertEquals("beta", apps.get(2).nonLocalizedLabel);
    }

    @Test
    public void adapterShowsNewRowsAndRebindsRecycledOnes() {
        Context context = RuntimeEnvironment.getApplication();
        ListRowItem checked = row("Bravo", 2_000_000);
        checked.isChecked = true;
        // The rows are found by the library's own ids, which simple_list_item_1 does not have, so
        // the row views are not built from the layout given here.
        ListRowItemArrayAdapter adapter = new ListRowItemArrayAdapter(context, android.R.layout.simple_list_item_1, Arrays.asList(row("Alpha", 1000), checked));
        ListView parent = new ListView(context);

        ImageView newCheckbox = (ImageView) adapter.getView(1, null, parent).findViewById(R.id.checkbox);
        assertEquals(R.drawable.checked2, shadowOf(newCheckbox.getDrawable()).getCreatedFromResId());

        View view = adapter.getView(0, null, parent);
        assertEquals("Alpha", ((TextView) view.findViewById(R.id.rowItemMainText)).getText().toString());
        // Formatter shows 1000 bytes as 1.00 kB.
        assertEquals("1.00 kB", ((TextView) view.findViewById(R.id.rowItemSize)).getText().toString());

        // Passing Alpha's view back as the recycled view returns the same object rebound to Bravo,
        // with its text, 2,000,000 bytes shown as 2.00 MB, and its checkbox switched to checked2.
        assertSame(view, adapter.getView(1, view, parent));
        assertEquals("Bravo", ((TextView) view.findViewById(R.id.rowItemMainText)).getText().toString());
        assertEquals("2.00 MB", ((TextView) view.findViewById(R.id.rowItemSize)).getText().toString());
        ImageView checkbox = (ImageView) view.findViewById(R.id.checkbox);
        assertEquals(R.drawable.checked2, shadowOf(checkbox.getDrawable()).getCreatedFromResId());
    }
}
