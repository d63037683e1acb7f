package org.syroren.Gazimustafakemal;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens one stream URL, reads until the first metadata block after the audio bytes, and reports
 * its StreamTitle and the icy-name header to the listener. A cancelled task reports nothing.
 */
class IcyMetadataTask extends AsyncTask<String, Void, IcyMetadataTask.Result> {
    private static final String TAG = "IcyMetadataTask";

    private OnCompletedListener onCompletedListener;
    private String spec;
    private long timestamp;
    private long startTime;
    private boolean isError = false;
    private long maxHeaderSearchTime;

    public IcyMetadataTask(OnCompletedListener onCompletedListener, long maxHeaderSearchTime) {
        this.onCompletedListener = onCompletedListener;
        this.maxHeaderSearchTime = maxHeaderSearchTime;
    }

    // Return the artist from "artist-title"
    public static String getArtist(String artistTitle) {
        String artist = "";
        // Splits at the first hyphen, so "AC-DC - Song" gives artist "AC". Without a hyphen the
        // result is "".
        int i = artistTitle.indexOf("-");
        if (i >= 0) artist = artistTitle.substring(0, i).trim();
        return artist;
    }

    // Return the title from "artist-title"
    public static String getTitle(String artistTitle) {
        String title = "";
        int i = artistTitle.indexOf("-");
        // A hyphen as the last character gives an empty title.
        if (i >= 0 && artistTitle.length() > i + 1)
            title = artistTitle.substring(i + 1).trim();
        return title;
    }

    // Parse the metadata string and return a Map with key/value pairs.
    // Format is: key='value';
    private static Map<String, String> parseMetadata(String metadataString) {
        Map<String, String> metadata = new HashMap<String, String>();
        String[] parts = metadataString.split(";");
        // Parts are split on ';' before matching, so a value that contains ';' loses its closing
        // quote and is dropped. "StreamTitle='A - B';StreamUrl='';" gives {StreamTitle="A - B",
        // StreamUrl=""}.
        Pattern p = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");
        Matcher m;
        for (int i = 0; i < parts.length; i++) {
            m = p.matcher(parts[i]);
            if (m.find())
                metadata.put(m.group(1), m.group(2));
        }
        return metadata;
    }

    @Override
    protected Result doInBackground(String... strings) {
        Result result = new Result();
        InputStream in = null;
        CharRingBuffer buffer;

        try {
            spec = strings[0];
            startTime = System.currentTimeMillis();
            URLConnection con = new URL(spec).openConnection();

            // Tell the server to send meta-data
            con.setRequestProperty("Icy-MetaData", "1");
            // Only one metadata block is read before the stream is closed, so the connection is
            // not kept open.
            con.setRequestProperty("Connection", "close");
            con.setRequestProperty("Accept", "*/*");
            con.connect();
            Map<String, List<String>> header = con.getHeaderFields();
            in = new BufferedInputStream(con.getInputStream());

            if (header.containsKey("icy-name"))
                result.icyName = header.get("icy-name").get(0);

            // Number of bytes between meta-data blocks, -1 if unknown
            int metaInt =
                -1;
            if (header.containsKey("icy-metaint")) {
                // If the header has the number of bytes between meta-data blocks
                // we don't have to search for it and can parse what we have.
                String metaIntStr = header.get("icy-metaint").get(0);
                metaInt = Integer.parseInt(metaIntStr);
            } else { // Not found in the header. Search for it in this data
                     // stream. If found we will start from there.
                // A playlist is not a stream, so there is no metadata to find.
                List<String> mimeTypes = new ArrayList<>(M3UPlaylistParser.knownMimeTypes.size()
                        + PLSPlaylistParser.knownMimeTypes.size()
                        + ASXPlaylistParser.knownMimeTypes.size()
                        + PodcastPlaylistParser.knownMimeTypes.size());
                mimeTypes.addAll(M3UPlaylistParser.knownMimeTypes);
                mimeTypes.addAll(PLSPlaylistParser.knownMimeTypes);
                mimeTypes.addAll(ASXPlaylistParser.knownMimeTypes);
                mimeTypes.addAll(PodcastPlaylistParser.knownMimeTypes);
                // A playlist has no interleaved metadata, so it ends as an error before any body
                // bytes are read.
                if (DownloadUtils.hasMimeType(con, mimeTypes)) {
                    isError = true;
                    return result;
                }

                int b = 0;
                buffer = new CharRingBuffer(4096);

                // Looking for icy-metaint
                // but stop searching after maxHeaderSearchTime.
                long headerSearchStartTime = System.currentTimeMillis();
                long elapsedTime =  0;
                // The elapsed time is only checked every maxCount bytes.
                int maxCount = 32768;
                int count = 0;
                while ((b = in.read()) != -1) {
                    buffer.add((char) b);

                    // The blank line ends the header block inside the body. The metadata byte
                    // count below starts right after it, so reading must stop here.
                    if (buffer.endsWith("\r\n\r\n"))
                        break;

                    if (isCancelled()) {
                        return result;
                    }

                    // Time is checked only about every 32769 bytes. A negative elapsed time, such
                    // as after a clock change, also ends the search as an error.
                    if (count++ > maxCount) {
                        count = 0;

                        elapsedTime = System.currentTimeMillis() - headerSearchStartTime;

                        if (elapsedTime >= 0 && elapsedTime < maxHeaderSearchTime)
                            continue;

                        isError = true;
                        return result;
                    }
                }

                // The field must follow a CRLF, so an icy-metaint on the very first line is not
                // found.
                Pattern p = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
                Matcher m = p.matcher(buffer.toString());

                if (m.find()) {
                    metaInt = Integer.parseInt(m.group(2));
                }
            }

            // Without the interval, the metadata block cannot be located.
            if (metaInt == -1) {
                isError = true;
                return result;
            }
            
            // Marks when audio counting began, after any header search.
            timestamp = System.currentTimeMillis();

            // Count how many bytes we read
            int count = 0;

            // Length: Meta-data length. It is recorded in blocks of 16 bytes.
            // So, If Length=7 then there are 112 bytes of meta-data
            // The default of 4080 is the 255 * 16 meta-data length
            int length = 4080;

            // Content: Actual Meta-data
            StringBuilder sb = new StringBuilder(length);

            // Iterate through inputStream
            int b = 0;
            // Byte metaInt+1 is the length byte. With metaInt=16000 and a length byte of 7, length
            // is 112 and reading stops after byte 16113. A length byte of 0 stops at 16001 with an
            // empty title. Before the length byte arrives, the 4080 default keeps the stop test
            // false.
            while ((b = in.read()) != -1) {
                count++;

                // After metaInt bytes record the meta-data length
                if (count == metaInt + 1)
                    length = b * 16;

                // After length bytes record the content.
                if (count > metaInt + 1 && count <= metaInt + 1 + length) {
                    // Skip the null characters padding the meta-data.
                    if (b != 0) sb.append((char) b);
                }

                // Stop reading after the meta-data block or when cancelled.
                if (count > metaInt + length || isCancelled())
                    break;
            }

            // Parse the metadata into the Map.
            Map<String, String> metadata = parseMetadata(sb.toString());

            if (metadata.containsKey("StreamTitle")) {
                result.streamTitle = metadata.get("StreamTitle");
                result.streamTitle = result.streamTitle.trim();
            }


        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public String getSpec() {
        // This is "" before the task runs and after it is cancelled.
        return spec != null ? spec : "";
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    protected void onCancelled() {
        // Dropping the listener and spec means nothing from this task is delivered after
        // cancellation.
        onCompletedListener = null;
        spec = "";
        timestamp = 0;
    }

    @Override
    protected void onPostExecute(Result result) {
        if (isCancelled()) return;

        if (onCompletedListener != null) {
            if (result != null) {
                onCompletedListener.onCompleted(result.streamTitle, result.icyName);
            } else {
                onCompletedListener.onCompleted("", "");
            }
        }
    }

    public void setMaxHeaderSearchTime(long maxHeaderSearchTime) {
        this.maxHeaderSearchTime = maxHeaderSearchTime;
    }

    public void setOnCompletedListener(OnCompletedListener onCompletedListener) {
        this.onCompletedListener = onCompletedListener;
    }

    static class Result {
        String streamTitle = "";
        String icyName = "";
    }

    public interface OnCompletedListener {
        void onCompleted(String streamTitle, String icyName);
    }
}
