/*
 * Creates empty temporary files with unique names and keeps a default directory for them. The
 * static initializer tries java.io.tmpdir, then user.dir, then ".", keeping the first one that
 * setTempDir accepts. It then looks up File.createTempFile and File.deleteOnExit by reflection.
 * createTempFile calls the platform method when it was found; otherwise it tries counter-based
 * names under tmpFileLock. The directory probes run before these lookups, so their test files go
 * through the counter fallback while counter is still 0.
 */
package jp.co.cybelio.fontutil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Random;

public class TemporaryFile
{
    /**
     * Serializes the fallback name search, which reads and advances counter.
     */
    private static final Object tmpFileLock = new Object();
    private static File tmpdir = null;
    /**
     * Numeric part of fallback file names; it starts at a random 0..65535 and is incremented once
     * for each name tried.
     */
    private static int counter;
    private static Method java_io_File_createTempFile = null;
    private static Method java_io_File_deleteOnExit = null;

    static
    {
        if(tmpdir == null)
            try
            {
                String dir = System.getProperty("java.io.tmpdir", "");
                if(dir.length() > 0)
                    setTempDir(new File(dir));
            }
            catch(Throwable t) { }
        if(tmpdir == null)
            try
            {
                String dir = System.getProperty("user.dir", "");
                if(dir.length() > 0)
                    setTempDir(new File(dir));
            }
            catch(Throwable t) { }
        if(tmpdir == null)
            tmpdir = new File(".");
        counter = (new Random()).nextInt() & 65535;
        
        
        try
        {
            java_io_File_createTempFile = File.class.getMethod("createTempFile", new Class[] {
                String.class, String.class, File.class
            });
        }
        catch(Exception e)
        {
            java_io_File_createTempFile = null;
        }
        
        
        try
        {
            java_io_File_deleteOnExit = File.class.getMethod("deleteOnExit", new Class[0]);
        }
        catch(Exception e)
        {
            java_io_File_deleteOnExit = null;
        }
    }

    private TemporaryFile()
    {
    }

    /**
     * Accepts dir only if it is a directory in which a test file can be created, and deletes that
     * file again. Any failure throws IOException and leaves tmpdir unchanged.
     */
    public static void setTempDir(File dir)
        throws IOException
    {
        if(!dir.isDirectory())
            throw new IOException(new StringBuffer("invalid directory name (").append(dir.getPath()).append(")").toString());
        createTempFile("test", ".tmp", dir).delete();
        tmpdir = dir;
    }

    public static File getTempDir()
    {
        return tmpdir;
    }

    private static File generateFile(String prefix, String suffix, File dir)
    {
        // Prefix "test", counter 5 and suffix ".tmp" give test5.tmp, and counter becomes 6.
        return new File(dir, new StringBuffer(String.valueOf(prefix)).append(Integer.toString(counter++)).append(suffix).toString());
    }

    /**
     * Returns false if the file already exists; otherwise creates it empty and returns true.
     */
    private static boolean checkAndCreate(File file)
        throws IOException
    {
        boolean rv = false;
        if(file.exists())
            return rv;
        (new FileOutputStream(file)).close();
        rv = true;
        return rv;
    }

    public static File createTempFile(String prefix, String suffix, File directory)
        throws IOException
    {
        // A null prefix throws NullPointerException, a prefix shorter than 3 characters throws
        // IllegalArgumentException, and a null suffix becomes ".tmp".
        if(prefix == null)
            throw new NullPointerException();
        if(prefix.length() < 3)
            throw new IllegalArgumentException("Prefix string too short");
        if(suffix == null)
            suffix = ".tmp";
        // A directory that is missing or is not a directory is reported on standard output and
        // replaced by the default directory.
        if(directory != null && (!directory.exists() || !directory.isDirectory()))
        {
            Object os[] = new Object[4];
            os[0] = TemporaryFile.class.getName();
            os[1] = String.valueOf(prefix);
            os[2] = String.valueOf(suffix);
            os[3] = directory.getPath();
            System.out.println(MessageFormat.format("invalid directory name:  at {0}.createTempFile(\"{1}\", \"{2}\", \"{3}\")", os));
            directory = null;
        }
        if(directory == null)
            directory = getTempDir();
        File rv = null;
        if(java_io_File_createTempFile != null)
        {
           try
           {
               // The method is static, so the receiver is null. Every failure becomes an
               // IOException prefixed with the quoted directory path; for
               // InvocationTargetException, the message of the wrapped exception is used.
               rv = (File)java_io_File_createTempFile.invoke(null, new Object[] {
                  prefix, suffix, directory
               });
           }
           catch(InvocationTargetException e)
           {
               throw new IOException(new StringBuffer("\"").append(directory.getPath()).append("\" ").append(e.getTargetException().getMessage()).toString());
           }
           catch(Throwable e)
           {
               throw new IOException(new StringBuffer("\"").append(directory.getPath()).append("\" ").append(e.getMessage()).toString());
           }
        } else
        {
            // Fallback: pick counter-based names until an unused one is created
            synchronized(tmpFileLock)
            {
                try
                {
                    // Tries successive counter values until checkAndCreate makes a file that did
                    // not exist before.
                    do
                    {
                        rv = generateFile(prefix, suffix, directory);
                    } while(!checkAndCreate(rv));
                }
                catch(FileNotFoundException e)
                {
                    // FileOutputStream reports a file it cannot create with FileNotFoundException,
                    // which is rethrown here as permission denied.
                    throw new IOException(new StringBuffer("\"").append(directory.getPath()).append("\" Permission denied.").toString());
                }
                catch(Throwable e)
                {
                    throw new IOException(new StringBuffer("\"").append(directory.getPath()).append("\" ").append(e.getMessage()).toString());
                }
            }
        }
        return rv;
    }

    public static File createTempFile(String prefix, String suffix)
        throws IOException
    {
        return createTempFile(prefix, suffix, null);
    }

    public static void deleteOnExit(File file)
    {
        // Does nothing when File.deleteOnExit was not found; invocation errors are printed, not
        // thrown.
        if(java_io_File_deleteOnExit != null)
            try
            {
                java_io_File_deleteOnExit.invoke(file, new Object[0]);
            }
            catch(Throwable e)
            {
                e.printStackTrace();
            }
    }
}
