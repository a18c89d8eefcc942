/*
 * Backs a two-level list in which each header string is a group, and the group's children are the
 * list stored under that same string in listDataChild. Group and child rows are inflated from
 * comm_group and comm_child, reusing convertView when one is given. Each child string is split
 * into an operator column and an amount column.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<String> listDataHeader;
    /**
     * Keyed by header text, so two equal headers share one child list, and a header with no entry
     * has no children.
     */
    private HashMap<String, List<String>> listDataChild;

    public ExpandableListAdapter(Context mContext, List<String> listDataHeader, HashMap<String, List<String>> listDataChild) {
        this.mContext = mContext;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<String> children = listDataChild.get(listDataHeader.get(groupPosition));
        // A header missing from the map counts as zero children instead of failing.
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Needs the header to have a child list; a missing key throws here, but getChildrenCount
        // returns 0 for it first, so no child row is requested.
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.comm_group, parent, false);
        }
        TextView tvHeader = (TextView) convertView.findViewById(R.id.tvHeader);
        tvHeader.setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.comm_child, parent, false);
        }
        // "operator&&amount" (Gas: "operator && amount")
        String[] parts = ((String) getChild(groupPosition, childPosition)).split("&&");
        TextView tvOperator = (TextView) convertView.findViewById(R.id.tvOperator);
        TextView tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
        // For example, "Gas && 250" splits into "Gas " and " 250", which trim to Gas and 250. A
        // string without && gives one part, so the amount shows blank.
        tvOperator.setText(parts[0].trim());
        tvAmount.setText(parts.length > 1 ? parts[1].trim() : "");
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
