/*
 * Lets the user choose a sort field (name, size or last modified) and its direction, and
 * optionally a same-version grouping, then reports the choice on OK. The host activity must
 * implement SortTypeListener. The arguments SELECTED_ITEM and SHOW_GROUP_LAYOUT seed the initial
 * state. Each sort radio button's tag holds its direction, 0 for ascending and 1 for descending.
 * Tapping the checked row flips the tag, its text and the arrow, while tapping another row checks
 * that row instead. On OK the listener gets a sort code from 0 to 5 and a group code of 6, 7 or 8.
 * Cancel reports nothing.
 */
package com.syveren.software.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.syveren.software.R;
import com.syveren.software.utils.AppUtils;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.RadioButton;

public class SortTypeDialogFragment extends DialogFragment {
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Rethrows a failed cast with a message naming the activity. listener is set here, before
		// onCreateDialog can use it in the OK callback.
		try {
			listener = (SortTypeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement SortTypeListItemClickListener");
		}
	}

	CheckBox groupCheckBox;
	ImageView nameArrow, sizeArrow, lastModifiedArrow;
	RadioButton sameVerAbove, sameVerBelow, sortByName, sortBySize, sortByLastModified;
	/**
	 * Both colours are white, the disabled one with partial alpha, so disabled group options look
	 * dimmed.
	 */
	int enabledColor = Color.parseColor("#ffffffff");
	int disabledColor = Color.parseColor("#50ffffff");
	public SortTypeListener listener;
	/**
	 * Holds a sort code from 0 to 5. It is overwritten from the arguments, then again on OK.
	 */
	int selectedItem = 0;
	boolean showGroupLayout= false;

	@TargetApi( Build.VERSION_CODES.HONEYCOMB )
	@SuppressWarnings( "deprecation" )
	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState ) {
		// getArguments must be non-null, so the fragment has to be given a Bundle before it is
		// shown.
		selectedItem = getArguments().getInt("SELECTED_ITEM", 0);
		showGroupLayout = getArguments().getBoolean("SHOW_GROUP_LAYOUT", false);
		View v = View.inflate(getActivity(), R.layout.soty_type_dia, null);
		groupCheckBox = (CheckBox) v.findViewById(R.id.group_chkbox);
		View groupCheckBoxLinear = v.findViewById(R.id.group_chkbox_linear);
		final View sameAboveLinear = v.findViewById(R.id.same_above_linear);
		sameVerAbove = (RadioButton) v.findViewById(R.id.same_ver_above);
		final View sameBelowLinear = v.findViewById(R.id.same_below_linear);
		sameVerBelow = (RadioButton) v.findViewById(R.id.same_ver_below);
		if (showGroupLayout) {
			// 8: no grouping, 6: group with same version above, 7: group with same version below
			int sortType = AppUtils.getGroupSortType(getActivity());
			// A stored value other than 6, 7 or 8 leaves the checkbox and both radios in their
			// layout defaults.
			if (sortType == 8) {
				groupCheckBox.setCheckedImmediately(false);
				groupCheckBox.setTextColor(disabledColor);
				sameVerAbove.setTextColor(disabledColor);
				sameVerAbove.setCheckedImmediately(false);
				sameVerBelow.setTextColor(disabledColor);
				sameVerBelow.setCheckedImmediately(false);
			} else if (sortType == 6) {
				groupCheckBox.setCheckedImmediately(true);
				sameVerAbove.setCheckedImmediately(true);
				sameVerBelow.setCheckedImmediately(false);
			} else if (sortType == 7) {
				groupCheckBox.setCheckedImmediately(true);
				sameVerAbove.setCheckedImmediately(false);
				sameVerBelow.setCheckedImmediately(true);
			}
			groupCheckBoxLinear.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings( "deprecation" )
				@Override
				public void onClick(View arg0) {
					groupCheckBox.toggle();
					// Turning grouping on restores each radio from its tag. If neither radio ends
					// up checked, "below" is checked, so an enabled group always has a direction.
					if (groupCheckBox.isChecked()) {
						groupCheckBox.setTextColor(enabledColor);
						sameVerAbove.setTextColor(enabledColor);
						sameVerBelow.setTextColor(enabledColor);
						sameVerAbove.setEnabled(true);
						sameVerBelow.setEnabled(true);
						sameVerAbove.setChecked(sameVerAbove.getTag() == null ? false : (Boolean) sameVerAbove.getTag());
						sameVerBelow.setChecked(sameVerBelow.getTag() == null ? false : (Boolean) sameVerBelow.getTag());
						sameBelowLinear.setBackgroundResource(R.drawable.indigo_sel);
						sameAboveLinear.setBackgroundResource(R.drawable.indigo_sel);
						if (!sameVerAbove.isChecked() && !sameVerBelow.isChecked()) {
							sameVerBelow.setChecked(true);
						}
					} else {
						groupCheckBox.setTextColor(disabledColor);
						sameVerAbove.setEnabled(false);
						sameVerBelow.setEnabled(false);
						sameVerAbove.setTextColor(disabledColor);
						// The tags record radio state before unchecking, and the branch above
						// reads them back when grouping is switched on again.
						sameVerAbove.setTag(sameVerAbove.isChecked());
						sameVerAbove.setChecked(false);
						sameVerBelow.setTextColor(disabledColor);
						sameVerBelow.setTag(sameVerAbove.isChecked());
						sameVerBelow.setChecked(false);
						sameBelowLinear.setBackgroundColor(Color.BLACK);
						sameAboveLinear.setBackgroundColor(Color.BLACK);
					}
				}
			});
			sameAboveLinear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The rows only react while grouping is on. Checking one radio and clearing
					// the other by hand keeps the pair exclusive.
					if (groupCheckBox.isChecked()) {
						sameVerAbove.setChecked(true);
						sameVerBelow.setChecked(false);
					}
				}
			});
			sameBelowLinear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (groupCheckBox.isChecked()) {
						sameVerBelow.setChecked(true);
						sameVerAbove.setChecked(false);
					}
				}
			});
		} else {
			// With the group layout hidden, onPositive never reads the group widgets and reports
			// 8.
			groupCheckBoxLinear.setVisibility(View.GONE);
			sameAboveLinear.setVisibility(View.GONE);
			sameBelowLinear.setVisibility(View.GONE);
		}
		nameArrow = (ImageView) v.findViewById(R.id.name_arrow);
		sizeArrow = (ImageView) v.findViewById(R.id.size_arrow);
		lastModifiedArrow = (ImageView) v.findViewById(R.id.lastmodified_arrow);
		sortByName = (RadioButton) v.findViewById(R.id.rbtn_name);
		sortBySize = (RadioButton) v.findViewById(R.id.rbtn_size);
		sortByLastModified = (RadioButton) v.findViewById(R.id.rbtn_lastmodified);
		v.findViewById(R.id.sort_by_name_linear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (sortByName.isChecked()) {
					// Flips the direction, so 0 becomes 1 and 1 becomes 0. The cast relies on
					// applySortOption having set an Integer tag, which happens before the dialog
					// is built.
					int tag = 1 - (Integer) sortByName.getTag();
					sortByName.setTag(tag);
					if (tag == 0) {
						sortByName.setText(R.string.sort_name_asc);
						rotateArrowUp(nameArrow, true);
					} else {
						sortByName.setText(R.string.sort_name_des);
						rotateArrowDown(nameArrow, true);
					}
				} else {
					// Switching fields keeps the newly checked field's stored direction tag, which
					// starts at 0 after applySortOption.
					sortByName.setChecked(true);
					sortBySize.setChecked(false);
					sortByLastModified.setChecked(false);
				}
			}
		});
		v.findViewById(R.id.sort_by_size_linear).setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings( "deprecation" )
			@Override
			public void onClick(View arg0) {
				if (sortBySize.isChecked()) {
					int tag = 1 - (Integer) sortBySize.getTag();
					sortBySize.setTag(tag);
					if (tag == 0) {
						sortBySize.setText(R.string.sort_size_asc);
						rotateArrowUp(sizeArrow, true);
					} else {
						sortBySize.setText(R.string.sort_size_des);
						rotateArrowDown(sizeArrow, true);
					}
				} else {
					sortByName.setChecked(false);
					sortBySize.setChecked(true);
					sortByLastModified.setChecked(false);
				}
			}
		});
		v.findViewById(R.id.sort_by_lastmodified_linear).setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings( "deprecation" )
			@Override
			public void onClick(View arg0) {
				if (sortByLastModified.isChecked()) {
					int tag = 1 - (Integer) sortByLastModified.getTag();
					sortByLastModified.setTag(tag);
					if (tag == 0) {
						sortByLastModified.setText(R.string.sort_lastmodified_asc);
						rotateArrowUp(lastModifiedArrow, true);
					} else {
						sortByLastModified.setText(R.string.sort_lastmodified_des);
						rotateArrowDown(lastModifiedArrow, true);
					}
				} else {
					sortByName.setChecked(false);
					sortBySize.setChecked(false);
					sortByLastModified.setChecked(true);
				}
			}
		});
		// Must run after the radio buttons are looked up. For example, 3 checks size with tag 1,
		// sets the descending text and turns the size arrow to 180 degrees without animation.
		applySortOption(selectedItem);
		final com.afollestad.materialdialogs.MaterialDialog dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity()).title(R.string.sort_type).customView(v, false)
				.positiveText(R.string.ok).negativeText(R.string.cancel).callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
						// Stays 8 unless the group layout is shown, grouping is checked and one
						// radio is checked.
						int sameVerSortType = 8;
						if (showGroupLayout) {
							if (!groupCheckBox.isChecked()) {
								sameVerSortType = 8;
							} else if (sameVerAbove.isChecked()) {
								sameVerSortType = 6;
							} else if (sameVerBelow.isChecked()) {
								sameVerSortType = 7;
							}
						}

						// the tag (0 ascending, 1 descending) is added to the base sort code
						if (sortByName.isChecked()) {
							// For example, size descending gives 2 + 1 = 3 and last modified
							// ascending gives 4 + 0 = 4.
							selectedItem = 0
									+ ((Integer) sortByName.getTag());
						} else if (sortBySize.isChecked()) {
							selectedItem = 2
									+ ((Integer) sortBySize.getTag());
						} else if (sortByLastModified.isChecked()) {
							selectedItem = 4
									+ ((Integer) sortByLastModified.getTag());
						}
						// If no sort radio is checked, selectedItem keeps the value read from the
						// arguments.
						listener.onSortTypeItemClick(dialog, selectedItem, sameVerSortType);
					}
				}).build();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * With animation, turns the arrow from its current angle to 360, which looks the same as 0.
	 * Without animation it sets 0 directly, as in initial setup.
	 */
	private void rotateArrowUp(View iv, boolean withAnimation) {
		if (withAnimation) {
			float rotation = ViewHelper.getRotation(iv);
			if (rotation != 0 || rotation != 360) {
				ObjectAnimator.ofFloat(iv, "rotation", new float[]{rotation, 360}).setDuration(200).start();
			}
		} else {
			ViewHelper.setRotation(iv, 0);
		}
	}

	/**
	 * With animation, turns the arrow from 0 to 180. Without animation it sets 180 directly, as
	 * applySortOption does for descending codes.
	 */
	private void rotateArrowDown(View iv, boolean withAnimation) {
		if (withAnimation) {
			float rotation = ViewHelper.getRotation(iv);
			if (rotation != 180 || rotation == 360) {
				ObjectAnimator.ofFloat(iv, "rotation", new float[]{0, 180}).setDuration(200).start();
			}
		} else {
			ViewHelper.setRotation(iv, 180);
		}
	}

	@SuppressWarnings( "deprecation" )
	private void applySortOption(int item) {
		// Resets every tag to 0, so a field the user picks later starts ascending.
		sortByName.setTag(Integer.valueOf(0));
		sortBySize.setTag(Integer.valueOf(0));
		sortByLastModified.setTag(Integer.valueOf(0));
		// An item outside 0 to 5 leaves all three buttons unchecked, with ascending tags and their
		// layout text.
		switch (item) {
			case 0:
				sortByName.setCheckedImmediately(true);
				sortByName.setTag(Integer.valueOf(0));
				sortByName.setText(R.string.sort_name_asc);
				break;
			case 1:
				sortByName.setCheckedImmediately(true);
				sortByName.setTag(Integer.valueOf(1));
				sortByName.setText(R.string.sort_name_des);
				rotateArrowDown(nameArrow, false);
				break;
			case 2:
				sortBySize.setCheckedImmediately(true);
				sortBySize.setTag(Integer.valueOf(0));
				sortBySize.setText(R.string.sort_size_asc);
				break;
			case 3:
				sortBySize.setCheckedImmediately(true);
				sortBySize.setTag(Integer.valueOf(1));
				sortBySize.setText(R.string.sort_size_des);
				rotateArrowDown(sizeArrow, false);
				break;
			case 4:
				sortByLastModified.setCheckedImmediately(true);
				sortByLastModified.setTag(Integer.valueOf(0));
				sortByLastModified.setText(R.string.sort_lastmodified_asc);
				break;
			case 5:
				sortByLastModified.setCheckedImmediately(true);
				sortByLastModified.setTag(Integer.valueOf(1));
				sortByLastModified.setText(R.string.sort_lastmodified_des);
				rotateArrowDown(lastModifiedArrow, false);
			default:
				break;
		}
	}
}
