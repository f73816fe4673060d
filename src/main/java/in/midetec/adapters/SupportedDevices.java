package in.midetec.adapters;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import in.midetec.JsonParse;
import in.midetec.SuggestGetSet;

import java.util.ArrayList;
import java.util.List;

/**
 * AutoCompleteTextView suggestion adapter for supported device names.
 *
 */
public class SupportedDevices extends ArrayAdapter<String> {
    /**
     * getCount and getItem read this list. The filter builds a new list on its worker thread and
     * it replaces this one on the UI thread when the results are published.
     */
    private List<String> suggestions = new ArrayList<String>();
    protected static final String TAG = "SupportedDevices";

    public SupportedDevices(Activity context, String nameFilter) {
        super(context, android.R.layout.simple_dropdown_item_1line);
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public String getItem(int index) {
        return suggestions.get(index);
    }

    @Override
    public Filter getFilter() {
        Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the Filter worker thread, so the lookup in getParseJsonWCF happens off
                // the UI thread.
                FilterResults filterResults = new FilterResults();

                JsonParse obj = new JsonParse();
                // A null constraint leaves count at 0 and the previous suggestions untouched.
                if (constraint != null) {
                    // Look up the devices matching the typed text
                    List<SuggestGetSet> array = obj.getParseJsonWCF(constraint.toString());
                    List<String> found = new ArrayList<String>();
                    for (int i = 0; i < array.size(); i++) {
                        found.add(array.get(i).getDevice());
                    }

                    // Now assign the values and count to the FilterResults object
                    filterResults.values = found;
                    filterResults.count = found.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Zero or missing results invalidate the data set instead of refreshing it.
                if (results != null && results.values != null) {
                    suggestions = (List<String>) results.values;
                }
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }};
        return myFilter;
    }
}
