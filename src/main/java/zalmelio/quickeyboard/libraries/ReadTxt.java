/*
 * Loads text assets through the Context given to the constructor. Two methods read line-based
 * files into maps, splitting each line on ":::". loadJSONFromAsset returns a whole asset as a
 * UTF-8 string, and the two prediction methods parse that string as JSON and write it back out;
 * the two-word method joins five files into one JSON object. Errors are printed, and the methods
 * then return an empty map, an empty or partial string, or null from loadJSONFromAsset.
 */
package zalmelio.quickeyboard.libraries;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads word lists and prediction data from the assets/txt folder.
 */

public class ReadTxt {

    private Context context;

    public ReadTxt(Context con) {
        this.context = con;
    }

    //Read misspelledWords.txt and return whole words in map(key, value) format
    public Map<String, String> getEmojiCorrectionList() {

        Map<String, String> map = new HashMap<>();
        InputStream is;

        try {
            is = context.getAssets().open("txt/misspelledWords.txt");
        } catch (IOException e) {
            e.printStackTrace();
            return new HashMap<>();
        }

        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        try {
            String line = br.readLine();
            while (line != null) {
                String[] arrSplited = line.split(":::");
                // Blank lines and lines with no ":::" are skipped, and so is "abc:::", because
                // split drops the trailing empty piece. For "Teh:::the" the key is "teh" and the
                // value is "the". Only the first two pieces are used, and a later duplicate key
                // overwrites the earlier one.
                if (!line.trim().equals("") && arrSplited.length > 1)
                    map.put(arrSplited[0].toLowerCase(), arrSplited[1]);
                line = br.readLine();
            }

        } catch (IOException e) {
            e.printStackTrace();
            // A read error part way through throws away the entries already read, and the method
            // returns an empty map.
            map = new HashMap<>();
        } finally {
            try {
                // Closing the reader also closes the asset stream opened above.
                br.close();
            } catch (IOException ignored) {
            }
        }

        return map;
    }


    //Read wordList.txt and return whole words in map(key, value) format
    public Map<String, String> getWordList() {

        Map<String, String> map = new HashMap<>();
        InputStream is;

        try {
            is = context.getAssets().open("txt/wordList.txt");
        } catch (IOException e) {
            e.printStackTrace();
            return new HashMap<>();
        }

        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        try {
            String line = br.readLine();
            while (line != null) {
                String[] arrSplited = line.split(":::");
                // Same line format and rules as the misspelled-word list: the key is lowercased
                // and the value is kept as written.
                if (!line.trim().equals("") && arrSplited.length > 1)
                    map.put(arrSplited[0].toLowerCase(), arrSplited[1]);
                line = br.readLine();
            }

        } catch (IOException e) {
            e.printStackTrace();
            map = new HashMap<>();
        } finally {
            try {
                br.close();
            } catch (IOException ignored) {
            }
        }

        return map;
    }

    //read json text from an asset file, null on failure
    public String loadJSONFromAsset(String fileName) {
        String json;
        try {
            InputStream is = context.getAssets().open(fileName);

            // The buffer is sized from available() and filled by a single read() call before the
            // bytes are decoded as UTF-8.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            // Null, not an empty string, is what tells callers that the asset could not be opened
            // or read.
            return null;
        }
        return json;
    }


    public String getOneWordPrediction() {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(loadJSONFromAsset("txt/one_words_prediction1.txt"));
            // Parsing and then calling toString() writes the JSON back out in compact form;
            // invalid JSON leaves the result as an empty string.
            result = jsonObject.toString();
        } catch (JSONException ignored) {

        }
        return result;
    }

    public String getTwoWordPrediction() {
        String result = "";

        try {
            JSONObject jsonObject = new JSONObject(loadJSONFromAsset("txt/two_words_prediction1.txt"));
            // Each file is parsed in its own try block, so a file that fails is skipped while the
            // rest are still appended.
            result += jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObject = new JSONObject(loadJSONFromAsset("txt/two_words_prediction2.txt"));
            result += jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObject = new JSONObject(loadJSONFromAsset("txt/two_words_prediction3.txt"));
            result += jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObject = new JSONObject(loadJSONFromAsset("txt/two_words_prediction4.txt"));
            result += jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObject = new JSONObject(loadJSONFromAsset("txt/two_words_prediction5.txt"));
            result += jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // merge the concatenated JSON objects into one object
        result = result.replace("}{", ",");
        // Example: the text {"a":1}{"b":2} becomes {"a":1,"b":2}. If every file fails, the result
        // is an empty string.
        return result;
    }
}
