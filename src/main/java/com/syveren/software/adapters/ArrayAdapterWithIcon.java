/*
 * Fills each row of a list with the label at that index and the icon resource at the same index of
 * the parallel icons array.
 */
package com.syveren.software.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syveren.software.R;

/**
 * List of labels, each shown with the icon of the same index.
 */
public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

    /**
     * Parallel to the labels: getView reads icons[position], so the array must be at least as long
     * as the labels.
     */
    private int[] icons;

    public ArrayAdapterWithIcon(Context context, String[] labels, int[] icons) {
        super(context, R.layout.icon_list_item, labels);
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // A new row is inflated only when there is none to reuse; a reused row keeps its holder in
        // the tag, so its views are not looked up again.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.icon_list_item, parent, false);
            holder = new ItemHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.itemText);
            holder.iconView = (ImageView) convertView.findViewById(R.id.itemImage);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        holder.titleText.setText(getItem(position));
        holder.iconView.setImageResource(icons[position]);
        return convertView;
    }
}
