/*
 * Holds the fixed product constants, and when run as a program prints them together with operating
 * system, Java runtime and memory details to standard output. The arguments are ignored.
 */
package jp.co.cybelio.fontutil;

import java.text.MessageFormat;

/**
 * Product Information for fontUtility.
 * <BR>
 * We rebuild this class, when use other project.<BR>
 */
public class ProductInfo
{
    public static final String PRODUCT_NAME = "SVF SoftFont Utility";
    public static final String PRODUCT_COPYRIGHT
		= "Copyright (C) 2005 Sample Vendor Inc.";
    public static final String PRODUCT_VERSION = "1.0a";
    /**
     * Format version of the sftFile layout, printed as "sftFile FormatVersion".
     */
    public static final int    PRODUCT_SFTFILE_VERSION = 1;
    /**
     * Printed as the "Build" line only when it is non-empty; an empty string drops that line
     * entirely.
     */
    public static final String PRODUCT_NOTES = "200603231612";

/**
 * Builds one multi-line report and prints it in a single println. The memory figures are the JVM's
 * free and total heap at that moment, in bytes, with locale grouping from MessageFormat's number
 * style.
 */
public static void main(
	String[] args)
{
    // get java runtime information
    final String mem = MessageFormat.format(
	"{0,number}/{1,number} bytes",
	new Long(Runtime.getRuntime().freeMemory()),
	new Long(Runtime.getRuntime().totalMemory()) );

    // Falls back to an empty string when line.separator is absent, in which case the whole report
    // runs together on one line.
    final String LF = System.getProperty("line.separator", "");
    final String msg = new StringBuffer()
	.append(LF)
	.append("Product Information's").append(LF)
	.append("  Product : ").append(PRODUCT_NAME).append(LF)
	.append("            ").append(PRODUCT_COPYRIGHT).append(LF)
	.append("  Version : ").append(PRODUCT_VERSION).append(LF)
	.append(PRODUCT_NOTES.length()==0 ? "" :
	    new StringBuffer()
	    .append("  Build   : ").append(PRODUCT_NOTES).append(LF)
	    .toString())
	.append("  sftFile FormatVersion : ").append(PRODUCT_SFTFILE_VERSION).append(LF)
	.append(LF)
	.append("Java Runtime Information's").append(LF)
	.append("  Operating system name            : ")
        .append(System.getProperty("os.name")).append(LF)
	.append("  Operating system version         : ")
        .append(System.getProperty("os.version")).append(LF)
	.append("  Operating system architecture    : ")
        .append(System.getProperty("os.arch")).append(LF)
	.append("  Java Runtime Environment version : ")
        .append(System.getProperty("java.version")).append(LF)
	.append("  Java Runtime Environment vendor  : ")
        .append(System.getProperty("java.vendor")).append(LF)
	.append("  Java vendor URL                  : ")
        .append(System.getProperty("java.vendor.url")).append(LF)
	.append("  Java class path                  : ")
        .append(System.getProperty("java.class.path")).append(LF)
	.append("  Java installation directory      : ")
        .append(System.getProperty("java.home")).append(LF)
	.append("  User's home directory            : ")
        .append(System.getProperty("user.home")).append(LF)
	.append("  User's current working directory : ")
        .append(System.getProperty("user.dir")).append(LF)
	.append("  Temporary directory              : -D").append("java.io.tmpdir")
        .append("=").append(System.getProperty("java.io.tmpdir")).append(LF)
	.append("  Temporary directory              : ")
        .append(System.getProperty("java.io.tmpdir")).append(LF)
	.append("  Free/Total memory size           : ").append(mem).append(LF)
	.toString();
	
    // println adds one more separator after the trailing blank line already in msg.
    System.out.println( msg );
}// main()

}// ProductInfo
