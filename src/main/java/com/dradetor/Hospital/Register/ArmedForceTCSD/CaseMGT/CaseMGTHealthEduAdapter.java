/*
 * Lists the keys of a JSON object as button rows, keeping the first key in place and sorting the
 * rest. setData copies the keys into titles. getView sets each button's text and tag to that
 * title, and CaseMGT uses the tag as the lookup key for the document link.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.CaseMGT;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.dradetor.Hospital.Register.ArmedForceTCSD.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONObject;

public class CaseMGTHealthEduAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<String> titles;
    private JSONObject data;

    public CaseMGTHealthEduAdapter(Context context, LayoutInflater inflater) {
        super();

        this.inflater = inflater;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Zero rows until setData has run, so the list can be attached before any data arrives.
        return (this.titles == null) ? 0 : this.titles.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused when given; only the button's text and tag change per position.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.casemgt_data_item, null);
        }

        Button title = convertView.findViewById(R.id.titleTextView);
        title.setText(this.titles.get(position));
        title.setTag(this.titles.get(position));

        return convertView;
    }

    public JSONObject getData() {
        return this.data;
    }

    public void setData(JSONObject data) {
        this.data = data;

        // The list is rebuilt on every call, so earlier titles never linger.
        this.titles = new ArrayList<>();
        for (Iterator<String> i = data.keys(); i.hasNext(); ) {
            String key = i.next();
            this.titles.add(key);
        }

        // 第一筆保留原位，其餘依標題排序
        if (this.titles.size() > 1) {
            // Sorting the subList view reorders those entries inside titles itself. For example,
            // keys returned as [C, B, A] become [C, A, B].
            Collections.sort(this.titles.subList(1, this.titles.size()));
        }
    }
}
