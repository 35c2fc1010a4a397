/*
 * Runs one HTTP GET off the main thread and turns the response body into a single string,
 * replacing some HTML entities with characters. A caller builds it with an OnTaskCompleted
 * listener and starts it with the URL as the first parameter. doInBackground fetches and decodes
 * the body, then onPostExecute calls the listener on the main thread. The listener gets no data;
 * the decoded string is only the task's result.
 */
package com.valnovex;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class GetTask extends AsyncTask<String, Void, String>{

    public GetTask(OnTaskCompleted listener){
        this.listener=listener;
    }

    public interface OnTaskCompleted {
        void onTaskCompleted();
    }

    /**
     * Must be non-null when the task finishes, since onPostExecute calls it directly.
     */
    private OnTaskCompleted listener;

    /** The timetable server's base address: the "valnovex.server" system property, if set. */
    static String server() {
        return System.getProperty("valnovex.server", "http://203.0.113.10");
    }

    @Override
    protected String doInBackground(String... params) {
        StringBuilder builder = new StringBuilder();
        try{
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet();
            // Only params[0] is used, and any further parameters are ignored.
            httpget.setURI(new URI(params[0]));
            HttpResponse res = httpclient.execute(httpget);
            HttpEntity entity = res.getEntity();
            InputStream content = entity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(content, Charset.forName("UTF-8")));
            String line;
            // readLine drops line breaks, so lines are joined with nothing between them. The only
            // newlines in the result come from "&nbsp;" below.
            while ((line = reader.readLine())!= null){
                builder.append(line);
            }
            reader.close();
            httpclient.getConnectionManager().shutdown();
            }catch(IOException e){
                // Failures are only printed. Whatever body was read so far, possibly nothing,
                // still goes through the decoding below and is returned.
                e.printStackTrace();
            }
            catch(URISyntaxException e){
                e.printStackTrace();
            }

        String result = builder.toString();
        // Only these entities become characters, e.g. "&#322;" becomes "ł". Any other entity stays
        // as it is.
        result = result.replace("&#260;", "Ą");
        result = result.replace("&#262;", "Ć");
        result = result.replace("&#280;", "Ę");
        result = result.replace("&#321;", "Ł");
        result = result.replace("&#323;", "Ń");
        result = result.replace("&#211;", "Ó");
        result = result.replace("&#346;", "Ś");
        result = result.replace("&#377;", "Ź");
        result = result.replace("&#379;", "Ż");
        result = result.replace("&#261;", "ą");
        result = result.replace("&#263;", "ć");
        result = result.replace("&#281;", "ę");
        result = result.replace("&#322;", "ł");
        result = result.replace("&#324;", "ń");
        result = result.replace("&#243;", "ó");
        result = result.replace("&#347;", "ś");
        result = result.replace("&#378;", "ź");
        result = result.replace("&#380;", "ż");
        result = result.replace("&#x0028;", "(");
        result = result.replace("&#x0029;", ")");
        result = result.replace("&nbsp;", "\n");

        return result;
    }

    @Override
    protected void onPostExecute(String result){
        // Runs on the main thread after doInBackground returns, so the listener may touch views.
        // The result string is not passed on to it.
        listener.onTaskCompleted();
    }
}
