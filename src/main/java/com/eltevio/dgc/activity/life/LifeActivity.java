/*
 * Screen that lists life categories read from two parallel string-array resources and appends one
 * extra schedule row at the end. Tapping a category row opens the shop list with that category's
 * title and matching search keywords. Tapping the last row opens the plan screen instead. A row's
 * position indexes both arrays, so the two resources must have the same length and order.
 */
package com.eltevio.dgc.activity.life;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.adapter.list.LifeListAdapter;
import com.eltevio.dgc.entity.LifeListInfo;
import com.eltevio.dgc.widget.custom.OCTitleLayout;

import selnotia.basic.PlanActivity;
import selnotia.basic.ShopListActivity;
import selnotia.imgtop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 生活：生活分类（life_item_strs，搜索词 life_item_search_keys），点一类列出附近的这类商家；末项“日程”。
 * 由频道页顶部的“生活”打开。
 */
public class LifeActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

    ListView listView;
    LifeListAdapter adapter;
    /**
     * Category titles; its length is also the position of the appended extra row.
     */
    String[] titles;
    /**
     * Search keywords, read with the same index as titles.
     */
    String[] searchKeys;

    @Override
    protected void initLayout() {
        setContentView(R.layout.life_main);
    }

    @Override
    protected void initViews() {
        ((OCTitleLayout) findViewById(R.id.life_title)).setTitleText("生活");
        listView = (ListView) findViewById(R.id.life_list);
        adapter = new LifeListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // The two arrays are matched by index, so entry i of life_item_search_keys must belong to
        // entry i of life_item_strs.
        titles = getResources().getStringArray(R.array.life_item_strs);
        searchKeys = getResources().getStringArray(R.array.life_item_search_keys);
        List<LifeListInfo> items = new ArrayList<LifeListInfo>();
        for (String title : titles) {
            // No image id is given for any row.
            items.add(new LifeListInfo(title, null));
        }
        // Added after all categories, so its position equals titles.length, which onItemClick
        // relies on.
        items.add(new LifeListInfo("日程", null));
        adapter.setItems(items);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: with 8 categories, rows 0 to 7 are categories and row 8 is the schedule row.
        if (position == titles.length) {
            // Returns right after starting the plan screen, because titles and searchKeys have no
            // entry at this position.
            startActivity(new Intent(this, PlanActivity.class).putExtra("unlock", true));
            return;
        }
        Intent intent = new Intent(this, ShopListActivity.class);
        // The shop list gets the row's title, the keywords at the same index and a default logo
        // resource.
        intent.putExtra("title", titles[position]);
        intent.putExtra("keywords", searchKeys[position]);
        intent.putExtra("logo_id", R.drawable.life_img_default);
        startActivity(intent);
    }
}
