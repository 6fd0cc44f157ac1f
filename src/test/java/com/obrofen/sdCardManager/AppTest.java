/*
 * Checks each feature of the app end to end. Every test installs packages through Device, starts
 * MainTabActivity, shows a tab and waits for its list. It then acts through clicks, long clicks
 * and the row menu dialog, and reads results from list items, header drawables and the intents the
 * app started. The helpers build package names from labels, collect row names and check marks, and
 * drain started intents in order.
 */
package com.obrofen.sdCardManager;

import static android.content.pm.ApplicationInfo.FLAG_EXTERNAL_STORAGE;
import static android.content.pm.ApplicationInfo.FLAG_SYSTEM;
import static android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrofen.commonAndroidLibrary.ListRowItem;
import com.obrofen.commonAndroidLibrary.ProgressListActivityWidget;
import com.obrofen.sdCardManager.activities.MainTabActivity;
import com.obrofen.sdCardManager.activities.SDCardActivity;
import com.obrofen.sdCardManager.activities.UninstallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One test for each thing the app does, each run from MainTabActivity, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The app's own label; Device.start adds the app's own package, and the Uninstall tab lists it
     * with the other user apps.
     */
    private static final String OWN_APP = "Move apps to SD card";

    private static void app(String label, int flags, String manifest, long size) {
        // The package comes from the label, so "User A" becomes com.example.user.a; only the code
        // size is set, so a row's size equals size.
        Device.install("com.example." + label.toLowerCase().replace(' ', '.'), label, flags, manifest, size, 0, 0);
    }

    private static MainTabActivity start() throws Exception {
        // 1000 blocks with 250 free; the memory line in the Uninstall test is derived from these.
        return Device.start(1000, 250);
    }

    private static List<String> names(ProgressListActivityWidget list) {
        List<String> names = new ArrayList<>();
        ListView view = list.getListView();
        for (int i = 0; i < view.getCount(); i++) {
            // Reads adapter items rather than child views, so rows without a view are counted too.
            names.add(((ListRowItem) view.getItemAtPosition(i)).mainText);
        }
        return names;
    }

    private static View withText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static List<String> startedIntents() {
        List<String> started = new ArrayList<>();
        // Drains every intent started so far. Inserting each at the front reverses the order
        // getNextStartedActivity hands them out, and draining leaves none behind, so each
        // assertion sees only the starts since the previous one.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(0, intent.getAction() + " " + intent.getData());
        }
        return started;
    }

    private static void clickContextItem(ProgressListActivityWidget list, int row, String title) {
        // The row index picks a child of the ListView, so that row must currently have a view; its
        // long click opens the menu, which is read back as the newest AlertDialog, and the title
        // must be one of its items.
        list.getListView().getChildAt(row).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        int item = 0;
        while (!title.equals(((MenuItem) items.getItem(item)).getTitle().toString())) {
            item++;
        }
        shadowOf(menu).clickOnItem(item);
    }

    @Test
    public void startShowsThreeTabsEachHostingItsActivity() throws Exception {
        app("Notes", 0, "auto", 1000);
        MainTabActivity main = start();

        List<String> labels = new ArrayList<>();
        for (int tab = 0; tab < 3; tab++) {
            labels.add(((TextView) main.getTabWidget().getChildTabViewAt(tab)).getText().toString());
            // A tab's activity reports MainTabActivity as its parent through the
            // ListActivityParent shadow, which returns the framework's mParent.
            assertSame(main, Device.showTab(main, tab).getParent());
        }
        assertEquals(Arrays.asList("On Phone", "On SD Card", "Uninstall"), labels);
        assertEquals("Move apps between phone and SD card", main.getTitle().toString());
        assertTrue(main.getLocalActivityManager().getActivity("Uninstall") instanceof UninstallActivity);
        assertEquals(Arrays.asList("Notes"), names(Device.showTab(main, 0)));
    }

    @Test
    public void onPhoneListsAppsThatMayMoveToTheSdCardSortedByName() throws Exception {
        for (String label : new String[] {"Echo", "India", "Bravo", "Golf", "Alpha"}) {
            // Even-length labels (Echo, Golf) get "auto" and odd ones (India, Bravo, Alpha) get
            // "preferExternal", so both manifests that allow the card are covered.
            app(label, 0, label.length() % 2 == 0 ? "auto" : "preferExternal", 1000);
        }
        app("Internal", 0, "internalOnly", 1000);
        app("Unset", 0, "none", 1000);
        app("System", FLAG_SYSTEM, "auto", 1000);
        app("Card", FLAG_EXTERNAL_STORAGE, "auto", 1000);
        // With this app and this one, eleven entries: the last is read in the second portion.
        Device.install("com.example.last", "Last", 0, "auto", 1000, 200, 30);
        ProgressListActivityWidget onPhone = Device.showTab(start(), 0);

        // Internal, Unset, the system app and the app already on the card are left out, and the
        // rest come back sorted by label.
        assertEquals(Arrays.asList("Alpha", "Bravo", "Echo", "Golf", "India", "Last"), names(onPhone));
        // Last, the sixth row, shows code plus data plus cache: 1000 + 200 + 30 = 1230.
        assertEquals(1230, ((ListRowItem) onPhone.getListView().getItemAtPosition(5)).size);
    }

    @Test
    public void onSdCardListsAppsOnExternalStorageWithMoveToPhone() throws Exception {
        app("Maps", FLAG_EXTERNAL_STORAGE, "auto", 1000);
        app("Game", FLAG_EXTERNAL_STORAGE, null, 1000);
        app("Notes", 0, "auto", 1000);
        ProgressListActivityWidget onCard = Device.showTab(start(), 1);

        // Game has no manifest yet still appears, while Notes, which is not on the card, does not.
        assertEquals(Arrays.asList("Game", "Maps"), names(onCard));
        assertEquals("Move to Phone", ((TextView) onCard.findViewById(R.id.BottomActionButton)).getText());
        assertTrue(((TextView) onCard.findViewById(R.id.SDCardActivityDetails)).getText().toString().startsWith("Apps installed on SDCard"));
    }

    @Test
    public void appDetailsOpenFromRowMenuAndMoveButtonAndTheListReloadsOnReturn() throws Exception {
        app("Alpha", 0, "auto", 1000);
        app("Bravo", 0, "auto", 1000);
        MainTabActivity main = start();
        ProgressListActivityWidget onPhone = Device.showTab(main, 0);
        String details = Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.example.";

        ListView rows = onPhone.getListView();
        // A plain click on row 0 opens Alpha's details and the menu on row 1 opens Bravo's; the
        // button with no row checked starts nothing, so exactly two intents follow.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        clickContextItem(onPhone, 1, "App details");
        onPhone.findViewById(R.id.BottomActionButton).performClick();
        assertEquals(Arrays.asList(details + "alpha", details + "bravo"), startedIntents());

        for (int i = 0; i < 2; i++) {
            ((ListRowItem) rows.getItemAtPosition(i)).isChecked = true;
        }
        // With both rows checked, the button opens details for each, in list order.
        onPhone.findViewById(R.id.BottomActionButton).performClick();
        assertEquals(Arrays.asList(details + "alpha", details + "bravo"), startedIntents());

        app("Charlie", 0, "preferExternal", 1000);
        // Charlie is installed while the user is away, and the return through the lifecycle
        // reloads the list without a refresh.
        Device.leaveAndReturn();
        Device.waitForList(onPhone);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), names(onPhone));
    }

    @Test
    public void nameAndSizeHeadersSortBothListsAndMarkTheColumn() throws Exception {
        // Alpha's 3,000,000 bytes exceed the app's own 1,048,576, which the Uninstall tab also
        // lists, so Alpha is the largest on both screens and Bravo at 1000 is the smallest.
        app("Alpha", FLAG_EXTERNAL_STORAGE, null, 3_000_000);
        app("Bravo", FLAG_EXTERNAL_STORAGE, null, 1000);
        app("Charlie", FLAG_EXTERNAL_STORAGE, null, 2000);
        MainTabActivity main = start();
        int[][] columns = {{1, R.id.SDCardActivityNameColumn, R.id.SDCardActivitySizeColumn},
                {2, R.id.UninstallActivityNameColumn, R.id.UninstallActivitySizeColumn}};
        for (int[] screen : columns) {
            ProgressListActivityWidget list = Device.showTab(main, screen[0]);
            TextView name = (TextView) list.findViewById(screen[1]);
            TextView size = (TextView) list.findViewById(screen[2]);
            // Captured before any click, so this is the order the list loads in, which the first
            // name click must reproduce.
            List<String> byName = names(list);

            // The first click on a header sorts ascending with an up arrow, and a second click
            // reverses to descending with a down arrow.
            size.performClick();
            assertEquals("Bravo", names(list).get(0));
            assertEquals(R.drawable.ic_arrow_up, arrow(size));
            size.performClick();
            assertEquals("Alpha", names(list).get(0));
            assertEquals(R.drawable.ic_arrow_down, arrow(size));

            name.performClick();
            assertEquals(byName, names(list));
            assertEquals(R.drawable.ic_arrow_up, arrow(name));
            // Choosing the name column clears the size column's arrow, so only one header is
            // marked.
            assertNull(size.getCompoundDrawables()[0]);
            name.performClick();
            assertEquals(byName.get(byName.size() - 1), names(list).get(0));
            assertEquals(R.drawable.ic_arrow_down, arrow(name));
        }
    }

    private static int arrow(TextView column) {
        return shadowOf(column.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void rowCheckboxTogglesItsRowAndCheckAllTogglesEveryRow() throws Exception {
        app("Alpha", 0, "auto", 1000);
        app("Bravo", 0, "auto", 1000);
        ProgressListActivityWidget onPhone = Device.showTab(start(), 0);
        ListView rows = onPhone.getListView();
        // The check-all image is the first child of the header row that holds the name column.
        ImageView checkAll = (ImageView) ((ViewGroup) onPhone.findViewById(R.id.SDCardActivityNameColumn).getParent()).getChildAt(0);

        rows.getChildAt(1).findViewById(R.id.checkbox).performClick();
        assertEquals(Arrays.asList(false, true), checked(rows));
        // With one row already checked, check-all checks every row; the next click clears them
        // all.
        checkAll.performClick();
        assertEquals(Arrays.asList(true, true), checked(rows));
        assertEquals(R.drawable.checked2, shadowOf(checkAll.getDrawable()).getCreatedFromResId());
        checkAll.performClick();
        assertEquals(Arrays.asList(false, false), checked(rows));
        assertEquals(R.drawable.uncheck2, shadowOf(checkAll.getDrawable()).getCreatedFromResId());
    }

    private static List<Boolean> checked(ListView rows) {
        List<Boolean> checked = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            checked.add(((ListRowItem) rows.getItemAtPosition(i)).isChecked);
        }
        return checked;
    }

    @Test
    public void refreshReloadsTheList() throws Exception {
        app("Alpha", 0, "auto", 1000);
        ProgressListActivityWidget onPhone = Device.showTab(start(), 0);
        // Installed after the list has loaded, so Bravo appears only once Refresh reloads it.
        app("Bravo", 0, "auto", 1000);

        withText(onPhone, "Refresh").performClick();
        Device.waitForList(onPhone);
        assertEquals(Arrays.asList("Alpha", "Bravo"), names(onPhone));
    }

    @Test
    public void uninstallListsUserAndUpdatedSystemAppsWithTheMemoryLine() throws Exception {
        List<String> expected = new ArrayList<>(Arrays.asList("Browser", OWN_APP));
        for (char letter = 'A'; letter <= 'O'; letter++) {
            // Even character codes ('B', 'D', …) go on the card and odd ones stay on the phone, so
            // the list mixes both; Browser and the app's own label sort before "User", which fixes
            // the expected order.
            app("User " + letter, letter % 2 == 0 ? FLAG_EXTERNAL_STORAGE : 0, null, 1000);
            expected.add("User " + letter);
        }
        app("Browser", FLAG_SYSTEM | FLAG_UPDATED_SYSTEM_APP, null, 1000);
        // A system app that was never updated; it is the one installed package left out of the
        // list.
        app("Phone", FLAG_SYSTEM, null, 1000);
        ProgressListActivityWidget uninstall = Device.showTab(Device.start(1000, 250), 2);

        assertEquals(expected, names(uninstall));
        // 250 free blocks × 4096 = 1,024,000 bytes shows as 1.02 MB, and 1000 total × 4096 =
        // 4,096,000 bytes as 4.10 MB.
        assertEquals("System memory: 1.02 MB / 4.10 MB", ((TextView) uninstall.findViewById(R.id.list_description)).getText().toString());
    }

    @Test
    public void uninstallAsksTheSystemToDeleteFromRowMenuAndButton() throws Exception {
        app("Alpha", 0, null, 1000);
        app("Bravo", 0, null, 1000);
        ProgressListActivityWidget uninstall = Device.showTab(start(), 2);
        String delete = Intent.ACTION_DELETE + " package:com.example.";

        ListView rows = uninstall.getListView();
        // An item click on row 0 and the row menu on row 1 each ask to delete one app, and then
        // the button asks for both checked apps, giving four intents in that order.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        clickContextItem(uninstall, 1, "Uninstall");
        ((ListRowItem) rows.getItemAtPosition(0)).isChecked = true;
        ((ListRowItem) rows.getItemAtPosition(1)).isChecked = true;
        withText(uninstall, "Uninstall").performClick();
        assertEquals(Arrays.asList(delete + "alpha", delete + "bravo", delete + "alpha", delete + "bravo"), startedIntents());
    }

    @Test
    public void installLocationIsReadFromEachAppsOwnManifest() throws Exception {
        String[] manifests = {"auto", "preferExternal", "internalOnly", "none"};
        for (String manifest : manifests) {
            // Each app's label is its manifest's name, so its package is com.example. plus that
            // name in lower case, rebuilt the same way in the lookup below.
            app(manifest, FLAG_SYSTEM, manifest, 1000);
        }
        SDCardActivity onPhone = (SDCardActivity) Device.showTab(start(), 0);

        int[] locations = new int[manifests.length];
        for (int i = 0; i < manifests.length; i++) {
            locations[i] = onPhone.getInstallLocation("com.example." + manifests[i].toLowerCase());
        }
        assertArrayEquals(new int[] {SDCardActivity.INSTALL_LOCATION_AUTO, SDCardActivity.INSTALL_LOCATION_PREFER_EXTERNAL,
                SDCardActivity.INSTALL_LOCATION_INTERNAL_ONLY, SDCardActivity.INSTALL_LOCATION_UNSPECIFIED}, locations);
    }

    @Test
    public void anUnreadableManifestSkipsOnlyItsOwnApp() throws Exception {
        // Broken points at target/test-apks/missing.apk, and the list still loads with Kept.
        app("Broken", 0, "missing", 1000);
        app("Kept", 0, "auto", 1000);

        assertEquals(Arrays.asList("Kept"), names(Device.showTab(start(), 0)));
    }
}
