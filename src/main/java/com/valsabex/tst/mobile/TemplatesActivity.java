/*
 * Lets the user pick a template and returns it to the calling activity as a result.
 * getDataFromDatabase loads templates through TemplatesDao, places a built-in blank template first
 * and binds the list to MyListAdapter. Each row carries its bean as a view tag. A row tap reads
 * that tag and finishes with RESULT_OK, putting status "done" and the template's JSON text in the
 * extras.
 */
package com.valsabex.tst.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valsabex.tst.R;
import com.valsabex.tst.beans.TemplateStepsBean;
import com.valsabex.tst.beans.TemplatesBean;
import com.valsabex.tst.common.AppProperties;
import com.valsabex.tst.database.TemplatesDao;

import java.util.ArrayList;

public class TemplatesActivity extends Activity  {
    TemplatesDao templatesDao;
    ListView listView;
    ArrayList<TemplatesBean> dataList;
    MyListAdapter myItemsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.templates_list);
        templatesDao = new TemplatesDao(this);
        listView=(ListView) findViewById(R.id.listViewExp);
        findViewById(R.id.relativeLayout1).setBackgroundColor(AppProperties.brandNavColor(this));
        getDataFromDatabase();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The bean comes from the row's tag set in getView, not from the position. Picking
                // the blank entry therefore returns an empty template string.
                TemplatesBean item=(TemplatesBean)v.getTag();
                if(item != null){
                    Bundle conData = new Bundle();
                    conData.putString("status", "done");
                    conData.putString("template", item.getJsonData());
                    Intent intent = new Intent();
                    intent.putExtras(conData);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    void getDataFromDatabase(){
        // "WHERE 1=1" is always true, so which rows load depends only on the clause
        // AppProperties.getSelectWhereClause appends. A null result becomes an empty list, leaving
        // just the blank template.
        dataList=templatesDao.getData(TemplatesDao.QUERY_GET_ALL + " WHERE 1=1 " + AppProperties.getSelectWhereClause(getApplicationContext()));
        if(dataList == null){
            dataList=new ArrayList<TemplatesBean>();
        }
        TemplatesBean defaultItem = new TemplatesBean();
        defaultItem.setId("0");
        defaultItem.setName("Blank Template (Default)");
        ArrayList<TemplateStepsBean> steps = new ArrayList<TemplateStepsBean>();
        defaultItem.setSteps(steps);
        defaultItem.setJsonData("");
        // Inserted at index 0, so the blank template (id "0", no steps, empty JSON) is always the
        // first row, even when the database returns none.
        dataList.add(0,defaultItem);
        myItemsAdapter = new MyListAdapter(TemplatesActivity.this, android.R.layout.simple_list_item_1, dataList);
        listView.setAdapter(myItemsAdapter);
        myItemsAdapter.notifyDataSetChanged();
    }


    private void addDataToTempTable() {
        String selectedGroups = "";
        Bundle conData = new Bundle();
        conData.putString("status", "done");
        conData.putString("selectedGroups", AppProperties.trimLastComma(selectedGroups));
        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        finish();
    }


    // ****************** My List Adapter Class *********************** //
    private class MyListAdapter extends ArrayAdapter<TemplatesBean> {
        private ArrayList<TemplatesBean> items;
        public MyListAdapter(Context context, int textViewResourceId,ArrayList<TemplatesBean> arList) {
            super(context, textViewResourceId, arList);
            items = arList;
        }
        @Override
        public int getCount() {
            return items.size();
        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a view is inflated from simple_list_item_1 only when none is
            // passed in. Its text and tag are then reset for this position.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(android.R.layout.simple_list_item_1, null);
            }
            TemplatesBean eBean = items.get(position);

            TextView tvName = (TextView) convertView.findViewById(android.R.id.text1);
            tvName.setText(eBean.getName());
            // The tag is what the item click handler reads to find the chosen template.
            convertView.setTag(eBean);
            return convertView;
        }
    }
}
