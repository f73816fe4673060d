package in.midetec;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Looks up the supported GPS models matching typed text on SupportedDevices.php, the endpoint
 * AddAssetActivity.getPortForDevice asks for a model's port.
 */
public class JsonParse {

    /**
     * Blocks on the network, so it is meant for a worker thread such as a Filter's. Any failure
     * gives an empty list, never null.
     */
    public List<SuggestGetSet> getParseJsonWCF(String typedText) {
        List<SuggestGetSet> devices = new ArrayList<SuggestGetSet>();
        try {
            String query = URLEncoder.encode(typedText, "UTF-8").replace("+", "%20");
            URL url = new URL(Constants.URL_SUPPORTED_DEVICES + "?query=" + query);
            URLConnection urlConnection = url.openConnection();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            StringBuilder json = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                json.append(line);
            }
            bufferedReader.close();

            JSONArray jsonArr = new JSONObject(json.toString()).getJSONArray("results");
            for (int i = 0; i < jsonArr.length(); i++) {
                String device = jsonArr.getJSONObject(i).optString("Device", "");
                if (!device.equals("")) {
                    devices.add(new SuggestGetSet(device));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devices;
    }
}
