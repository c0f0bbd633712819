/*
 * A small stand-in for com.afollestad.materialdialogs, written for this project. It holds only what
 * the app calls, built from Android's own Dialog, LinearLayout, TextView, ListView and Buttons.
 */
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A dialog of a title (with an icon), an optional custom view, an optional list and up to three
 * buttons, laid out top to bottom.
 */
public class MaterialDialog extends Dialog {

    private final Builder builder;
    private final TextView titleView;
    private ListView listView;

    MaterialDialog(final Builder builder) {
        super(builder.context);
        this.builder = builder;
        Context context = builder.context;
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        // The stub builds its layout from platform views and styles (TextAppearance_Large,
        // borderlessButtonStyle), not the library's own themed layouts and colors.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);

        titleView = new TextView(context);
        titleView.setTextAppearance(context, android.R.style.TextAppearance_Large);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setPadding(0, 0, 0, pad);
        titleView.setText(builder.title);
        if (builder.icon != null) {
            builder.icon.setBounds(0, 0, pad * 5 / 2, pad * 5 / 2);
            titleView.setCompoundDrawables(builder.icon, null, null, null);
            titleView.setCompoundDrawablePadding(pad);
        }
        root.addView(titleView);

        // Content and list take what height is left, so the buttons stay on screen.
        if (builder.customView != null) {
            View content = builder.customView;
            if (builder.wrapInScroll) {
                ScrollView scroll = new ScrollView(context);
                scroll.addView(content);
                content = scroll;
            }
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        if (builder.items != null || builder.adapter != null) {
            listView = new ListView(context);
            if (builder.headerView != null) {
                listView.addHeaderView(builder.headerView, null, false);
            }
            if (builder.adapter != null) {
                listView.setAdapter(builder.adapter);
            } else {
                setItems(builder.items);
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Header rows come first in the list, so the item index starts after them.
                    if (builder.listCallback != null) {
                        // For a custom adapter the text passed is the item's toString here; this
                        // stub makes no other choice.
                        builder.listCallback.onSelection(MaterialDialog.this, view,
                                position - listView.getHeaderViewsCount(),
                                String.valueOf(parent.getItemAtPosition(position)));
                    }
                    if (builder.autoDismiss) {
                        dismiss();
                    }
                }
            });
            root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setGravity(Gravity.END);
        addButton(buttonBar, builder.neutralText, DialogInterface.BUTTON_NEUTRAL);
        addButton(buttonBar, builder.negativeText, DialogInterface.BUTTON_NEGATIVE);
        addButton(buttonBar, builder.positiveText, DialogInterface.BUTTON_POSITIVE);
        root.addView(buttonBar);

        setContentView(root);
        setOnDismissListener(builder.dismissListener);
    }

    private void addButton(LinearLayout buttonBar, int textRes, final int which) {
        if (textRes == 0) {
            return;
        }
        Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setText(textRes);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.buttonCallback != null) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        builder.buttonCallback.onPositive(MaterialDialog.this);
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        builder.buttonCallback.onNegative(MaterialDialog.this);
                    } else {
                        builder.buttonCallback.onNeutral(MaterialDialog.this);
                    }
                }
                if (builder.autoDismiss) {
                    dismiss();
                }
            }
        });
        buttonBar.addView(button);
    }

    /**
     * Null when the dialog was built without items or an adapter.
     */
    public ListView getListView() {
        return listView;
    }

    /**
     * Replaces the list's items; a header view stays above them.
     */
    public void setItems(CharSequence... items) {
        // Items use Android's simple_list_item_1 here rather than the library's own row layout.
        // Calling this on a dialog built without items or an adapter fails, since listView is then
        // null.
        listView.setAdapter(new ArrayAdapter<CharSequence>(getContext(),
                android.R.layout.simple_list_item_1, items));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        titleView.setText(title);
    }

    public static class Builder {
        final Context context;
        CharSequence title;
        Drawable icon;
        View customView;
        boolean wrapInScroll;
        View headerView;
        CharSequence[] items;
        ListAdapter adapter;
        ListCallback listCallback;
        ButtonCallback buttonCallback;
        boolean autoDismiss = true;
        int positiveText;
        int neutralText;
        int negativeText;
        DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder customView(View view, boolean wrapInScroll) {
            this.customView = view;
            this.wrapInScroll = wrapInScroll;
            return this;
        }

        /**
         * A view shown above the list items, inside the list.
         */
        public Builder headerView(View view) {
            this.headerView = view;
            return this;
        }

        public Builder items(CharSequence[] items) {
            this.items = items;
            return this;
        }

        public Builder adapter(ListAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.listCallback = callback;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.buttonCallback = callback;
            return this;
        }

        /**
         * True by default: a button or item tap closes the dialog after its callback.
         */
        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder positiveText(int textRes) {
            this.positiveText = textRes;
            return this;
        }

        public Builder neutralText(int textRes) {
            this.neutralText = textRes;
            return this;
        }

        public Builder negativeText(int textRes) {
            this.negativeText = textRes;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }

    public abstract static class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }

        public void onNeutral(MaterialDialog dialog) {
        }
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }
}
