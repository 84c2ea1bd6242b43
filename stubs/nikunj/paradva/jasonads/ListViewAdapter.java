// Stand-in for the more-apps list library (not served): shows each app's "name" in the grid.
package nikunj.paradva.jasonads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<HashMap<String, String>> apps;

    public ListViewAdapter(Context context, ArrayList<HashMap<String, String>> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TextView text = view instanceof TextView ? (TextView) view : new TextView(context);
        text.setText(apps.get(position).get("name"));
        return text;
    }
}
