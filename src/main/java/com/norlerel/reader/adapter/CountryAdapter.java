/*
 * Feeds a list of country names into an AdapterView and tracks one selected name. Each row is a
 * single text view whose color shows whether it equals the selected name. Tapping a row stores
 * that name as the selection, redraws every row so the old and new choice swap colors, and then
 * reports the name to the listener. The selection can also be set from outside, but that only
 * shows on the next redraw.
 */
package com.norlerel.reader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlerel.reader.R;

import java.util.ArrayList;
import java.util.List;

public class CountryAdapter extends BaseAdapter {

    private Context context;
    private OnCountrySelectedListener listener;
    private String selectedCountry;
    /**
     * Replaced wholesale by setCountries, which keeps the caller's list object itself rather than
     * a copy.
     */
    private List<String> countries = new ArrayList<>();
    
    public CountryAdapter(Context context) {
        this.context = context;
    }

    public void setOnCountrySelectedListener(OnCountrySelectedListener listener) {
        this.listener = listener;
    }

    public void setCountries(List<String> countries) {
        this.countries = countries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int i) {
        return getCountry(i);
    }

    public String getSelectedCountry() {
        return selectedCountry;
    }

    public void setSelectedCountry(String selectedCountry) {
        this.selectedCountry = selectedCountry;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public String getCountry(int i) {
        return countries.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final String country = getCountry(i);
        CountryViewHolder holder;
        // A recycled view is reused only if its tag is this holder type; anything else gets a
        // freshly inflated row.
        if (view == null || !(view.getTag() instanceof CountryViewHolder)) {
            holder = new CountryViewHolder();
            view = View.inflate(context, R.layout.item_source_country_select, null);
            holder.nameView = (TextView) view.findViewById(R.id.tvSourceCountry);
            view.setTag(holder);
        } else {
            holder = (CountryViewHolder) view.getTag();
        }

        applySelectedStyle(country, holder);
        
        holder.nameView.setText(country);
        if (listener != null) {
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is stored and all rows refreshed before the listener runs, so
                    // the listener already sees the new value from getSelectedCountry.
                    setSelectedCountry(country);
                    notifyDataSetChanged();
                    listener.onCountrySelected(country);
                }
            });
        }
        return view;
    }

    private void applySelectedStyle(final String country, CountryViewHolder holder) {
        // A null selection leaves every row in the secondary color; matching is by string content,
        // not identity.
        if (selectedCountry != null && selectedCountry.equals(country)) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.text_main));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.text_second));
        }
    }

    private class CountryViewHolder {
        TextView nameView;
    }

    public interface OnCountrySelectedListener {
        void onCountrySelected(String country);
    }

}
