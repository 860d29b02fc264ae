/*
 * Test screen for the step-by-step input flow. onCreate builds one TextStep from a JSON object,
 * stores it in pages2 under "NAME", and then asks the base activity to create input views for page
 * index 0. The main page is a ListPageView that lists each entry of pages2 through PageAdapter.
 * Tapping a row opens that item's page through showPage. When a bundle comes back, setParams finds
 * the item by the bundle's KEY and restores the item from that bundle. pages2 is the state that
 * the list page and the adapter both read.
 */
package com.welritor.rhealth.library.ui.test;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welritor.android.io.json.JacksonMapper;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.rhealth.library.ui.base.StepByStepInputActivity;
import com.welritor.rhealth.library.ui.base.StepItem;
import com.welritor.rhealth.library.ui.base.StepPageView;
import com.welritor.rhealth.library.ui.base.TextStep;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TestInputActivity extends StepByStepInputActivity<StepPageView> {

    /**
     * Insertion-ordered, so rows appear in the order steps were put. setParams looks entries up by
     * the bundle's KEY string, so each map key must equal that value, as "NAME" does here.
     */
    private final LinkedHashMap<String, StepItem> pages2 = new LinkedHashMap<>();
    private static final int NAME_PAGE = 0;

    @Override
    protected StepPageView createMainPage() {
        return new ListPageView(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ObjectNode objectNode = JacksonMapper.getInstance().createObjectNode();
        objectNode.put("KEY", "NAME");
        objectNode.put("NAME", "用户姓名");
        objectNode.put("MIN", 1);
        objectNode.put("MAX", 10);
        objectNode.put("ISMULTI", false);
        pages2.put("NAME", new TextStep(objectNode));

        createInputViews();
    }

    private void createInputViews() {
        onCreateInputViews(new int[]{NAME_PAGE});
    }

    public class ListPageView extends StepPageView {
        private ListView listView;
        private PageAdapter pageAdapter;

        public ListPageView(Context context) {
            super(context);
            listView = new ListView(context);
            addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter resolves the position to a key and reads the item live from
                    // pages2.
                    StepItem item = pageAdapter.getItem(position);
                    // Opens the page for the item's type and passes the tapped item along.
                    TestInputActivity.this.showPage(item.getType(), true, null, item, false);
                }
            });
            pageAdapter = new PageAdapter();
            listView.setAdapter(pageAdapter);
        }

        @Override
        public void onShow() {
            // Keys are re-read each time the page is shown, so steps added to pages2 since the
            // last showing appear.
            pageAdapter.setPages(pages2);
        }

        @Override
        public void setParams(Bundle arguments) {
            // A bundle without KEY, or with a key that pages2 does not hold, is ignored.
            if (arguments.containsKey("KEY")) {
                String key = arguments.getString("KEY");
                if (pages2.containsKey(key)) {
                    StepItem stepItem = pages2.get(key);
                    stepItem.restoreFromBundle(arguments);
                }
            }
        }

    }

    public class PageAdapter extends BaseAdapter {

        /**
         * Snapshot of the map's keys in insertion order. Row positions index into this list.
         */
        private final List<String> keys = new ArrayList<>();

        public void setPages(LinkedHashMap<String, StepItem> pages) {
            keys.clear();
            keys.addAll(pages.keySet());
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return keys.size();
        }

        @Override
        public StepItem getItem(int position) {
            // Reads pages2 directly rather than the map passed to setPages, so a key removed from
            // pages2 after the snapshot yields null here.
            return pages2.get(keys.get(position));
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they do not stay with an item if the key list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StepItem item = getItem(position);
            // A recycled view is reused as is. Every row is a TextSettingsCell, so the cast below
            // holds.
            if (convertView == null) {
                convertView = new TextSettingsCell(TestInputActivity.this);
            }
            ((TextSettingsCell) convertView).setTextAndValue(item.name, item.getDisplayText(), true);
            return convertView;
        }
    }
}
