/*
 * Builds the main screen's list from the activity_000_classes string array: each class name is
 * resolved to the label its activity has in the manifest through the PackageManager, the labels
 * fill a plain ListView, and a tap starts the class at the tapped position through
 * ActivityLauncher. The other overrides answer the AndromoActivity hooks so that this screen gets
 * no detail style and no Up arrow, while its toolbar stays on.
 */
package com.jaldavex.ultraman.wallpapers;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The main screen: lists the galleries of activity_000_classes by their labels, and a tap opens
 * that gallery's index screen.
 */
public class Activity_000 extends AndromoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so the click listener can read it; titles and classNames share their indices, so
        // list row i opens classNames[i].
        final String[] classNames = getParentClassNamesArray();
        String[] titles = new String[classNames.length];
        PackageManager pm = getPackageManager();
        for (int i = 0; i < classNames.length; i++) {
            try {
                titles[i] = pm.getActivityInfo(new ComponentName(this, classNames[i]), 0).loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // A class with no manifest entry is shown under its raw class name instead of
                // losing its row, which keeps the two arrays aligned for the click handler.
                titles[i] = classNames[i];
            }
        }

        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes the same array the labels came from, so the row's
                // label and the started class always match.
                Intent intent = new Intent().setClassName(Activity_000.this, classNames[position]);
                ActivityLauncher.start(Activity_000.this, intent);
            }
        });
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_000);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Main";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
}
