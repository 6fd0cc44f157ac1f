/*
 * Runs the whole app under Robolectric to show its output, with no assertions. It installs eight
 * packages that cover internal, card, system and updated-system apps with each kind of manifest,
 * and starts MainTabActivity through Device. It then shows each tab in turn and prints the tab
 * label, the main title, and every text and list row in that tab's window. Device waits for each
 * list to finish loading before anything is printed, so the lists come out complete.
 */
package com.obrofen.sdCardManager;

import static android.content.pm.ApplicationInfo.FLAG_EXTERNAL_STORAGE;
import static android.content.pm.ApplicationInfo.FLAG_SYSTEM;
import static android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;

import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.obrofen.commonAndroidLibrary.ListRowItem;
import com.obrofen.sdCardManager.activities.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, not a test: runs MainTabActivity on a device holding a few apps of each kind,
 * visits the three tabs and prints what each shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The arguments are package, label, flags and manifest, then code, data and cache sizes in
        // bytes; a row's size is the sum of the three.
        Device.install("com.example.notes", "Notes", 0, "auto", 2_400_000, 800_000, 120_000);
        Device.install("com.example.camera.pro", "Camera Pro", 0, "preferExternal", 9_500_000, 3_100_000, 640_000);
        Device.install("com.example.bank", "Bank", 0, "internalOnly", 5_200_000, 1_000_000, 0);
        Device.install("com.example.clock", "Clock", 0, "none", 700_000, 50_000, 0);
        Device.install("com.example.maps", "Maps Offline", FLAG_EXTERNAL_STORAGE, "auto", 31_000_000, 12_000_000, 2_000_000);
        Device.install("com.example.game", "Puzzle Game", FLAG_EXTERNAL_STORAGE, "preferExternal", 48_000_000, 4_000_000, 0);
        Device.install("com.android.phone", "Phone", FLAG_SYSTEM, null, 3_000_000, 400_000, 0);
        Device.install("com.android.browser", "Browser", FLAG_SYSTEM | FLAG_UPDATED_SYSTEM_APP, null, 14_000_000, 6_000_000, 3_000_000);

        // The data partition gets 4,000,000 blocks with 1,250,000 free, which at 4096 bytes each
        // is 16,384,000,000 and 5,120,000,000 bytes.
        MainTabActivity main = Device.start(4_000_000, 1_250_000);
        TabWidget tabs = main.getTabWidget();
        for (int tab = 0; tab < tabs.getTabCount(); tab++) {
            View screen = Device.showTab(main, tab).getWindow().getDecorView();
            System.out.println("== " + ((TextView) tabs.getChildTabViewAt(tab)).getText() + " (" + main.getTitle() + ")");
            print(screen);
        }
    }

    private static void print(View view) {
        // ListView is checked before ViewGroup because it is one; walking its children would print
        // only the rows that have views, while getItemAtPosition reaches every loaded item.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                ListRowItem row = (ListRowItem) list.getItemAtPosition(i);
                System.out.println("  [" + (row.isChecked ? "x" : " ") + "] " + row.mainText + "  " + Formatter.formatFileSize(view.getContext(), row.size));
            }
        } else if (view instanceof TextView) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
