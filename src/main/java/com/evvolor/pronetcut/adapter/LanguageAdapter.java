/*
 * Lists selectable languages, each held as a Device, and marks the one matching the current locale
 * string with a state icon. The adapter keeps the locale and hands it to each row's holder on
 * bind. A row reflects setCurLocale only the next time it is bound.
 */
package com.evvolor.pronetcut.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.domain.Device;
import com.evvolor.pronetcut.view.FontIconView;

import java.util.List;

public final class LanguageAdapter extends BaseAdapter {
    private Context context;
    private List<Device> languages;
    private String locale;

    final class LanguageViewHolder {
        TextView nameText;
        FontIconView stateIcon;

        public LanguageViewHolder(View view) {
            this.nameText = (TextView) view.findViewById(R.id.tv_language);
            this.stateIcon = (FontIconView) view.findViewById(R.id.language_state);
        }

        /**
         * Only the locale is lowercased, and only the end of it is compared. For example, "pt_BR"
         * becomes "pt_br", which matches a short name "br" or "pt_br" but not "pt" or "BR".
         * INVISIBLE keeps the icon's space in the layout, where GONE would not.
         */
        public final void fillView(Device device, String str) {
            if (str.toLowerCase().endsWith(device.getShortName())) {
                this.stateIcon.setVisibility(View.VISIBLE);
            } else {
                this.stateIcon.setVisibility(View.INVISIBLE);
            }
            this.nameText.setText(device.getLanguageName());
        }
    }

    public LanguageAdapter(Context context, List<Device> list, String str) {
        this.context = context;
        this.languages = list;
        this.locale = str;
    }

    public final void setCurLocale(String str) {
        this.locale = str;
    }

    @Override
    public final int getCount() {
        return this.languages.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.languages.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {

        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params. The holder is made once per new view and is read back from the tag afterwards.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_list_language, viewGroup, false);
            view.setTag(new LanguageViewHolder(view));
        }

        LanguageViewHolder languageViewHolder = (LanguageViewHolder) view.getTag();
        languageViewHolder.fillView(languages.get(position), locale);
        return view;
    }
}
