// Stand-in for the more-apps list library (not served): fetches the JSON array of apps at the
// url and gives each object as a map of its fields, or null when the fetch or parse fails.
package nikunj.paradva.jasonads;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Workbackground extends AsyncTask<ArrayList, Void, ArrayList<HashMap<String, String>>> {
    private final String url;

    public Workbackground(Context context, String url) {
        this.url = url;
    }

    @Override
    protected ArrayList<HashMap<String, String>> doInBackground(ArrayList... params) {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            JSONArray apps = new JSONArray(body.toString("UTF-8"));
            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                HashMap<String, String> entry = new HashMap<>();
                for (Iterator<String> keys = app.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    entry.put(key, app.getString(key));
                }
                list.add(entry);
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }
}
