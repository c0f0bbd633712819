/*
 * Fills a list with one row per share target, each showing the target's icon and label. getView
 * reuses a recycled row when one is given and reads its view holder from the row's tag. Otherwise
 * it inflates a new row, finds its views once and stores them in a holder on the tag.
 */
package com.syveren.software.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syveren.software.R;
import com.syveren.software.utils.ShareTargetInfo;

import java.util.List;

public class ShareActionDiaAdapter extends BaseAdapter {
	private Context mCtx;
	private List<ShareTargetInfo> mActionItems = null;

	public ShareActionDiaAdapter(Context context,
			List<ShareTargetInfo> shareTargets) {
		mActionItems = shareTargets;
		mCtx = context;
	}

	@Override
	public int getCount() {
		return mActionItems.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public ShareTargetInfo getItem(int position) {
		return mActionItems.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ShareTargetInfo sharetarget = getItem(position);
		if (convertView != null) {
			view = convertView;
			// Recycled rows already carry the holder set when they were inflated, so no view
			// lookup is repeated here.
			ItemHolder itemholder = (ItemHolder)view.getTag();
			itemholder.iconView.setImageDrawable(sharetarget.icon);
			itemholder.titleText.setText(sharetarget.label);
		} else {
			ItemHolder itemholder = new ItemHolder();
			// Passing the parent with false sizes the row from the parent's layout without
			// attaching it, since the list attaches rows itself.
			view = LayoutInflater.from(mCtx).inflate(R.layout.share_action_item_layout, parent, false);
			itemholder.titleText = (TextView)view.findViewById(R.id.itemText);
			itemholder.iconView = (ImageView)view.findViewById(R.id.itemImage);
			view.setTag(itemholder);
		
			itemholder.iconView.setImageDrawable(sharetarget.icon);
			itemholder.titleText.setText(sharetarget.label);
		}
		return view;
	}

}
