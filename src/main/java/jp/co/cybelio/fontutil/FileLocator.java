/*
 * Wraps a location that is either a URL or, when the text does not parse as a URL, a canonical
 * local File, and opens streams, readers and writers on it. Constructors given a resource name
 * locate it through findResource. That search tries a given directory, the working directory, the
 * folder of the library jar and then class resources, each with locale suffixes from most to least
 * specific. copy streams the content into another locator and marks that target temporary, so
 * cleanup, or finalize, deletes it later. download copies only when the location is not already a
 * local file.
 */
package jp.co.cybelio.fontutil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.StringTokenizer;

public class FileLocator
{
    /**
     * Holds either a URL or a File; the stream methods and isLocalFile branch on which one it is.
     */
    private Object locater;
    /**
     * Set only on the target of copy. cleanup deletes the file only while this is true, then
     * clears it, so a second call deletes nothing.
     */
    private boolean temporary = false;

    public FileLocator() throws IOException
    {
        this("file", ".tmp");
    }
    public FileLocator(String prefix, String suffix) throws IOException
    {
        // The locator made here is not marked temporary; only copy sets that flag.
        this(TemporaryFile.createTempFile(prefix, suffix).toString());
    }
    public FileLocator(String resName, Class c, String jarName) throws FileNotFoundException
    {
        this(resName, null, jarName, c, Locale.getDefault());        
    }
    public FileLocator(String resName, String dir, String jarName, Class c) throws FileNotFoundException
    {
        this(resName, dir, jarName, c, Locale.getDefault());        
    }
    public FileLocator(String resName, String dir, String jarName, Class c, Locale locale) throws FileNotFoundException
    {
        this(findResource(resName, dir, jarName, c, locale));
    }
    public FileLocator(String file)
    {
        try {
            // A string with no known protocol, such as a plain path, makes new URL throw, and the
            // string is then used as a File path.
            locater = new URL(file);
        } catch(MalformedURLException e) {
            locater = getCanonicalFile(file);
        }        
    }
    public File getCanonicalFile(String path)
    {
        return getCanonicalFile(new File(path));
    }
    public File getCanonicalFile(File file)
    {
        String path;
        try {
            path = file.getCanonicalPath();
        } catch(Exception e) {
            // When the canonical form cannot be built, the path is kept as given.
            path = file.getPath();
        }
        return new File(path);
    }

    /**
     * Finds the jar holding class c, or the file named jarName, in three tries: the URL of c's own
     * class file, a resource named jarName, and class path entries named jarName. It throws
     * FileNotFoundException when all of them fail.
     */
    public static String getJavaLibraryPath(String jarName, Class c) throws IOException
    {
        String protocol = "jar:file:";
        if(c != null) {
            // For a class in a jar the URL looks like "jar:file:/x/lib.jar!/pkg/C.class". The text
            // between "jar:file:" and '!' is the jar path, with its %-escapes decoded.
            URL url = getResource(new File(c.getName().replace('.',File.separatorChar)).getName()+".class",c);
            if(url != null) {
                String s = url.toString();
                if(s.startsWith(protocol)) {
                    int pos = s.indexOf('!');
                    if(pos > protocol.length()) {
                        try {
                            File file = new File(new File(new URI(s.substring(protocol.length(), pos)).getPath()).getCanonicalPath());
                            if(file.isFile()) {
                                // A jar whose name differs from jarName throws Error. The
                                // catch(Exception) below does not catch Error, so it leaves the
                                // method.
                                if(jarName != null && !file.getName().equals(jarName)) {
                                    throw new Error("Illegal library file name [" + file.getPath() + "]");
                                }
                                return file.getPath();
                            }
                        } catch(Exception e) {
                        }
                    }
                }
            }
        }
        if(c != null && jarName != null) {
            URL url = getResource(jarName, c);
            // Only a resource served from a plain file path counts here; one inside a jar has
            // protocol "jar" and is skipped.
            if(url != null && url.getProtocol().equalsIgnoreCase("file")) {

                return new File(url.getFile()).getCanonicalPath();
            }
        }

        if(jarName != null) {
            
            for(StringTokenizer cp = new StringTokenizer(
                        System.getProperty("java.class.path",""), File.pathSeparator); cp.hasMoreTokens();)
            {
                File path = new File(cp.nextToken());
                if(path.isFile()) {
                    try {
                        String file = new File(path.getParent(),jarName).getCanonicalPath();
                        // Matches only when the class path entry's own file name is jarName,
                        // because only then does the sibling path built from jarName resolve to
                        // the entry itself.
                        if(file.equals(path.getCanonicalPath())) {
                            return file;
                        }
                    } catch(Exception e) {
                    }
                }
            }
        }
        throw new FileNotFoundException(jarName != null ? jarName : String.valueOf(c));
    }
    /**
     * Tries c's class loader (errors ignored), then the system class loader, then
     * Class.getResource. The first two look the name up from the class path root.
     * Class.getResource resolves a name without a leading '/' relative to c's package.
     */
    public static URL getResource(String resource, Class c) {
        ClassLoader cl = c.getClassLoader();
        if(cl != null) {
            try {
                URL rv;
                if ((rv = cl.getResource(resource)) != null)
                    return rv;
            } catch(Throwable e) {
            }
        }
        URL rv;
        if((rv = ClassLoader.getSystemResource(resource)) != null) {
            return rv;
        }
        return c.getResource(resource);
    }
    public static String findResource(Object dir, String resName, Locale locale) throws FileNotFoundException
    {
        // Locale ja_JP gives the suffix ".ja_JP". A null locale gives no suffix, so only the bare
        // name is tried.
        String suffix = locale != null ? locale.toString() : "";
        if (suffix.length() > 0)
            suffix = '.' + suffix;
        for(;;) {
            // A Class as dir searches through the class loaders and returns a URL string. Any
            // other dir is used as a directory, or the working directory when null, and a found
            // file returns its canonical path.
            if (dir instanceof Class) {
                URL url = getResource(resName + suffix, (Class)dir);
                if (url != null)
                    return url.toString();
            } else {
                File file = dir != null ? (suffix != null ? new File(dir.toString(), resName + suffix)
                        : new File(dir.toString(), resName)) : (suffix != null ? new File(resName + suffix) : new File(resName));
                if(file.isFile()) {
                    try {
                        return file.getCanonicalPath();
                    } catch(Throwable e) {
                    }
                }
            }
            if(suffix.length() == 0) {
                throw new FileNotFoundException(resName);
            }
            int ul = suffix.lastIndexOf('_');
            // Drops the last "_part": ".ja_JP" becomes ".ja". In ".ja" no '_' follows position 0,
            // so it becomes "", and the bare name is tried last before the throw above.
            suffix = suffix.substring(0, ul > 0 ? ul : 0);
        }
    }
    public static String findResource(String resName, String dir, String jarName,
            Class c, Locale locale) throws FileNotFoundException
    {
        // Each step swallows its failure and falls through to the next. Only the class-resource
        // lookup at the end can throw its own FileNotFoundException.
        if(dir != null && dir.length() > 0) {
            try {
                return findResource(dir, resName, locale);
            } catch(Exception e) {
            }
        }
        try {
            return findResource(".", resName, locale);
        } catch(Exception e) {
            if(c != null || jarName != null) {
                try {
                    // getJavaLibraryPath handles a null jarName or a null c by skipping the tries
                    // that need them.
                    return findResource(new File(getJavaLibraryPath(jarName, c)).getParent(), resName, locale);
                } catch(Exception e1) {
                }
            }
            if (c != null)
                return findResource(c, resName, locale);
        }
        throw new FileNotFoundException(resName);
    }
    public static String getResource(String resName, Class c, String jarName) throws FileNotFoundException
    {
        return findResource(resName, null, jarName, c, Locale.getDefault());
    }

    /**
     * Compares by text, so two locators for the same path or URL are equal. hashCode uses the same
     * text to stay consistent.
     */
    public boolean equals(Object obj) {
        return toString().equals(obj.toString());
    }
    public int hashCode() {
        return toString().hashCode();
    }
    public String toString() {
        return locater.toString();
    }
    /**
     * Lets a temporary copy be deleted when the locator is garbage-collected without an explicit
     * cleanup call.
     */
    protected void finalize() {
        cleanup();
    }    
    public boolean cleanup() {
        boolean rv = true;
        if(locater instanceof File && temporary) {
            rv = ((File)locater).delete();
        }
        temporary = false;
        return rv;
    }
    public boolean isLocalFile() {
        return locater instanceof File;
    }
    public FileLocator download(String prefix, String suffix)
    throws IOException {
        // A URL location is fetched into a new temporary file. A local file is returned as is and
        // not copied.
        return isLocalFile() ? this : copy(prefix, suffix);
    }
    public FileLocator copy(String prefix, String suffix)
    throws IOException {
        return copy(new FileLocator(prefix, suffix));
    }
    public FileLocator copy(FileLocator file)
    throws IOException
    {
        InputStream in = getInputStream();
        try {
            OutputStream out = file.getOutputStream();
            // Marked before copying so the catch below can delete a partly written target. On
            // success the target stays marked for a later cleanup.
            file.temporary = true;
            try {
                byte[] buf = new byte[65536];
                int len;
                while((len = in.read(buf)) > 0)
                    out.write(buf, 0, len);
            } finally {
                // The inner finally closes the target even when a read or write fails, before the
                // outer catch deletes it.
                out.close();
            }
        } catch (IOException e) {
            file.cleanup();
            throw e;
        } finally {
            in.close();
        }
        return file;
    }
    public InputStream getInputStream() throws IOException {
        InputStream stream;
        if(locater instanceof File) {
            stream = new FileInputStream((File)locater);
        } else if(locater instanceof URL) {
            URLConnection uc = ((URL)locater).openConnection();
            uc.setDoInput(true);
            uc.setDoOutput(false);
            stream = uc.getInputStream();
        } else {
            throw new FileNotFoundException(toString());
        }
        return stream;
    }
    public OutputStream getOutputStream() throws IOException {
        OutputStream stream;
        if(locater instanceof File) {
            stream = new FileOutputStream((File)locater);
        } else if(locater instanceof URL) {
            URLConnection uc = ((URL)locater).openConnection();
            uc.setDoInput(false);
            uc.setDoOutput(true);
            stream = uc.getOutputStream();
        } else {
            throw new FileNotFoundException(toString());
        }
        return stream;
    }
    public Reader getReader() throws IOException {
        return getReader(null);
    }
    public Reader getReader(String enc) throws IOException {
        InputStream is = getInputStream();
        try {
            Reader rv;
            if(enc != null && enc.length() != 0) {
                rv = new InputStreamReader(is, enc);
            } else {
                rv = new InputStreamReader(is);
            }
            return rv;
        } catch(UnsupportedEncodingException e) {
            // Closes the opened stream so that a bad encoding name does not leave it open.
            is.close();
            throw e;
        }
    }
    public Writer getWriter() throws IOException {
        return getWriter(null);
    }
    public Writer getWriter(String enc) throws IOException {
        OutputStream os = getOutputStream();
        try {
            Writer rv;
            if(enc != null && enc.length() != 0) {
                rv = new OutputStreamWriter(os, enc);
            } else {
                rv = new OutputStreamWriter(os);
            }
            return rv;
        } catch(UnsupportedEncodingException e) {
            os.close();
            throw e;
        }
    }
    public BufferedReader getBufferedReader() throws IOException {
        return getBufferedReader(null);
    }
    public BufferedReader getBufferedReader(String enc) throws IOException {
        return new BufferedReader(getReader(enc));
    }
    public BufferedWriter getBufferedWriter() throws IOException {
        return getBufferedWriter(null);
    }
    public BufferedWriter getBufferedWriter(String enc) throws IOException {
        return new BufferedWriter(getWriter(enc));
    }
    public PrintWriter getPrintWriter() throws IOException {
        return getPrintWriter(null);
    }
    public PrintWriter getPrintWriter(String enc) throws IOException {
        // Output passes through a BufferedWriter, so callers must flush or close the PrintWriter
        // for it to reach the target.
        return new PrintWriter(getBufferedWriter(enc));
    }
}
