package org.syroren.Gazimustafakemal;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;

public final class FileUtils {

    private static final String TAG = "FileUtils";




    public static String ensureFileProtocol(String oldURL) {
        if (oldURL == null) return "file://";

        String newURL = null;

        if (!oldURL.toLowerCase().startsWith("file://")) {

            // rewrite all non-file protocols to begin "file"

            // <protocol>://
            int i = oldURL.indexOf("://");

            if (i == -1) { // no protocol, so just add "file" as protocol
                newURL = "file://" + oldURL;
            }
            else { // has protocol AND is not equal to "file"

                // get just the rest
                String andTheRest = oldURL.substring(i);    // ://<the rest>

                // put "file" with the rest
                newURL = "file" + andTheRest;
            }

        }
        else {

            newURL = oldURL;

        }

        return newURL;
    }


    /**
     * Returns the string with exactly one trailing separator: "a" gives "a/", and "a///" gives
     * "a/". Null, empty or all-separator input gives a single separator.
     */
    public static String ensureSingleTrailingSlash(String nonempty) {

        if (nonempty != null) {

            // need to ensure only one trailing slash
            int size = nonempty.length();

            int i = size;

            while (--i >= 0) {
                char c = nonempty.charAt(i);
                // i stops at the last non-separator, and substring(0, i + 2) keeps that char plus
                // one separator.
                if (c != File.separatorChar) {
                    // terminate and return
                    if (i == size-1) {
                        return nonempty + File.separator;
                    }
                    else {
                        // keep exactly one of the trailing slashes
                        return nonempty.substring(0, i + 2);
                    }
                }
            }
        }

        return File.separator;      // null, empty or only slashes
    }


    /**
     * Only the last character is checked, so "a//" comes back unchanged. For "" both sides are -1,
     * so the empty string also comes back unchanged, not as a separator.
     */
    public static String ensureTrailingSlash(String nonempty) {
        if (nonempty != null) {
            if (nonempty.lastIndexOf(File.separatorChar) != nonempty.length()-1) {
                return nonempty + File.separator;
            }
            else
                return nonempty;
        }
        return File.separator;
    }






    /**
     * Reads to end of stream; a cap of 0 or less means no limit. The cap is checked after each
     * read of up to 8192 bytes, so the result can pass it: with cap 10 and a first read of 8192,
     * all 8192 bytes come back. The stream is not closed here, and an IOException escapes
     * unchecked.
     */
    static byte[] readBytes(InputStream inputStream, int cap) {
        try {
            // this dynamically extends to take the bytes you read
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            // this is storage overwritten on each iteration with bytes
            int bufferSize = 8192;
            byte[] buffer = new byte[bufferSize];

            // we need to know how may bytes were read to write them to the byteBuffer
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
                if (cap > 0 && byteBuffer.size() >= cap) {

                   return byteBuffer.toByteArray();
                }
            }

            // and then we can return your byte array.
            return byteBuffer.toByteArray();
        } catch (IOException e) {
            // rethrow without declaring the checked exception
            throw FileUtils.<RuntimeException>sneakyThrow(e);
        }
    }
    
    
    /**
     * Re-encodes the reader's chars into bytes with the given encoding. A null reader gives an
     * empty array, and an unknown encoding throws UnsupportedEncodingException.
     */
    static byte[] readBytes(Reader inputReader, int cap, String encoding) throws IOException{
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        
        if(inputReader!=null){
            // wrap output stream
            OutputStreamWriter outputWriter = new OutputStreamWriter(byteBuffer, encoding);
    
            // this is storage overwritten on each iteration with chars
            int bufferSize = 8192;
            char[] buffer = new char[bufferSize];
    
            // we need to know how many chars were read to write them to the buffer
            int len = 0;
            while ((len = inputReader.read(buffer)) != -1) {
                outputWriter.write(buffer, 0, len);
                // The writer holds encoded bytes in its own buffer, so byteBuffer.size() can lag
                // behind the chars written and the cap may take effect later.
                if (cap > 0 && byteBuffer.size() >= cap) {
                   break;
                }
            }

            // push any buffered chars into the byte buffer
            outputWriter.flush();
        }
        
        return byteBuffer.toByteArray();
    }

    /**
     * Null in, null out. The stream is read to its end, or past cap, but it is not closed.
     */
    static ByteArrayInputStream readToByteArrayInputStream(FileInputStream fis, int cap) {
        // read into a ByteArrayInputStream
        if(fis!=null){
            return new ByteArrayInputStream(FileUtils.readBytes(fis,cap));
        }
        return null;
    }
    
    static ByteArrayInputStream readToByteArrayInputStream(String url, int cap) {
        try{
            // read into a ByteArrayInputStream
            if(url!=null){
                FileInputStream fis = new FileInputStream(url);
                try {
                    return new ByteArrayInputStream(FileUtils.readBytes(fis,cap));
                } finally {
                    fis.close();
                }
            }
            return null;
        } catch (IOException e) {
            // rethrow without declaring the checked exception
            throw FileUtils.<RuntimeException>sneakyThrow(e);
        }
    }



    /**
     * Decodes with encoding, passes the chars through EntityFixingReader, then encodes again with
     * the same encoding. A null fis gives null.
     */
    static ByteArrayInputStream readToByteArrayInputStreamFixingXmlEntities(FileInputStream fis, int cap, String encoding) throws IOException{
        
        // read into a ByteArrayInputStream
        ByteArrayInputStream bais = null;
        
        EntityFixingReader efr = null;
        
        if(fis!=null){
            try{
                BufferedReader br = new BufferedReader(new InputStreamReader(fis, encoding));
                efr = new EntityFixingReader(br);
                bais = new ByteArrayInputStream(FileUtils.readBytes(efr,cap,encoding));
            }finally{
                // A failure on close is only printed, so a result that was already read is still
                // returned.
                if(efr!=null) try {
                    efr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } 
            }
        }
        return bais;
        
    }




    public static boolean testExists(String path) {
        boolean does_exists = false;

        if (path != null && path.length() > 0) {

            // replace 'file://' with '/'
            String pathWithoutProtocol = path.replaceFirst("file://", "/");

            File file = new File(pathWithoutProtocol);
            if(file.exists()){
                does_exists=true;
            }
        }
        return does_exists;
    }

    /**
     * Paths starting with "file:" come back unchanged. Others are joined to the parent of appDir,
     * not to appDir itself: appDir "/data/app/docs" with "x.png" gives "/data/app/x.png". Returns
     * "" for a null path or when appDir has no parent.
     */
    public static String getAbsolutePath(String path, String appDir) {



        String new_path = "";

        if( path != null ) {

            if(isExternal(path)) {
                return path;
            }
            else {
                String documentsPath = FileUtils.getFolderPath(appDir, false);

                if(documentsPath!=null && documentsPath.length()>0) {
                    new_path = documentsPath + File.separator + path;
                }

            }
        }

        return new_path;
    }



    public static String getFolderPath(String path, boolean withTrailingSlash) {

        String parentPath = "";

        if( path != null ) {

            int index = path.lastIndexOf( File.separator );

            // index > 0 skips a separator at position 0, so "/a" and "a" both give "". "/a/b.txt"
            // gives "/a/" or "/a".
            if( index > 0 ) {
                parentPath = path.substring( 0, withTrailingSlash ? (index+1) : index );
            }
        }

        return parentPath;

    }

    public static String getExtension(String path, boolean withDot) {
        String ext = "";

        if (path != null) {

            // The last dot anywhere counts, even one in a folder name: "/a.b/c" gives "b/c", and
            // "x.tar.gz" gives "gz".
            int index = path.lastIndexOf('.');

            if( index >= 0 ) {
                ext = path.substring( withDot ? index : index+1 );
            }
        }

        return ext;
    }


    /**
     * "a.png" with "_2" gives "a_2.png". Without a dot, the insert is appended.
     */
    public static String insertBeforeExtension(String path, String insert) {
        String newPath;

        if (path != null) {

            int index = path.lastIndexOf('.');

            if( index >= 0 ) {
                StringBuilder sb = new StringBuilder(path);
                sb.insert(index, insert);
                newPath = sb.toString();
            }
            else {
                newPath = path + insert;
            }
        }
        else {
            newPath = "";
        }

        return newPath;
    }





    /**
     * Removes at most one separator, so "a//" gives "a/". Null gives "".
     */
    public static String trimTrailingSlash(String nonempty) {
        String newString = "";
        if (nonempty != null) {
            newString = nonempty;
            if (newString.endsWith(File.separator)) {
                newString = newString.substring(0, newString.length() - 1);

            }
        }
        return newString;
    }


    /**
     * All trailing separators go, so "///" gives "".
     */
    public static String trimTrailingSlashes(String nonempty) {
        String newString = "";
        if (nonempty != null) {
            newString = nonempty;
            while (newString.endsWith(File.separator)) {
                newString = newString.substring(0, newString.length() - 1);
            }
        }
        return newString;
    }


    public static boolean isExternal(String path) {
        boolean isExternal = false;
        // Needs at least five chars, then compares the first five to "file:" ignoring case.
        if( path != null && path.length() > 4 ) {
            String protocol = path.substring(0,5);
            isExternal = "file:".equalsIgnoreCase(protocol);
        }
        return isExternal;
    }



    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWriteable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available to at least read */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }


    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // checked exception is thrown unchanged. The RuntimeException return type lets callers
        // write "throw" to end the path.
        throw (T) thrown;
    }

}
