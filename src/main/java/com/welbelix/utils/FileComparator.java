/*
 * Orders files with nulls first, then by length, then by content as unsigned bytes. compare
 * handles nulls, directories and lengths, and only reads files of equal length, through
 * compareContent. bufferSize sets both the stream buffer and the chunk size of that read.
 */
package com.welbelix.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class FileComparator implements Comparator<File>
{
    @Override
    public int compare( File f1, File f2 )
    {
        // The same reference, including two nulls, is equal; otherwise a null file sorts before
        // any non-null one.
        if( f1 == f2 )
        {
            return 0;
        }
        if( f1 == null && f2 != null )
        {
            return -1;
        }
        if( f1 != null && f2 == null )
        {
            return 1;
        }
        // Directories are rejected before lengths are read, so no directory reaches the content
        // read.
        if (f1.isDirectory() || f2.isDirectory()) {
            throw new IllegalArgumentException("Unable to compare directory content");
        }
        if( f1.length() < f2.length() )
        {
            return -1;
        }
        if( f1.length() > f2.length() )
        {
            return 1;
        }

        try
        {
            return compareContent( f1, f2 );
        }
        catch( IOException e )
        {
            // compare cannot throw a checked exception, so a read failure surfaces as a
            // RuntimeException that keeps the cause.
            throw new RuntimeException( e.getMessage(), e );
        }
    }

    /**
     * Maps the length in whole kilobytes to a chunk size: 5000 bytes gives k = 4 and 2048; 100000
     * bytes gives k = 97 and 2048 * 32 = 65536.
     */
    private int bufferSize( long len )
    {
        int k = ((int)(len / 1024));
        if( k <= 1 )
        {
            return 1024;
        }
        if( k <= 8 )
        {
            return 2048;
        }
        if( k <= 16 )
        {
            return 2048 * 2;
        }
        if( k <= 32 )
        {
            return 2048 * 4;
        }
        if( k <= 64 )
        {
            return 2048 * 8;
        }
        return 2048 * 32;
    }

    private int compareContent( File f1, File f2 ) throws IOException
    {
        // Both files have the same length here, so f1 alone sets the size.
        int buffer = bufferSize( f1.length() );
        try( BufferedInputStream b1 = new BufferedInputStream( new FileInputStream(f1), buffer ) ) {
            try( BufferedInputStream b2 = new BufferedInputStream( new FileInputStream(f2), buffer ) ) {
                byte[] m1 = new byte[ buffer ];
                byte[] m2 = new byte[ buffer ];
                for( int o1, o2; ; )
                {
                    o1 = b1.read( m1 );
                    o2 = b2.read( m2 );
                    if( o1 < o2 )
                    {
                        return -1;
                    }
                    if( o1 > o2 )
                    {
                        return 1;
                    }
                    if( o1 >= 0 )
                    {
                        // After a short read, the bytes past o1 still hold the previous chunk. o1
                        // equals o2 here, so zeroing that tail in both arrays makes Arrays.equals
                        // compare only this read.
                        if( o1 != buffer )
                        {
                            Arrays.fill( m1, o1, buffer, (byte)0 );
                            Arrays.fill( m2, o1, buffer, (byte)0 );
                        }
                        if( !Arrays.equals(m1, m2) )
                        {
                            // Order comes from the first differing raw byte, compared unsigned.
                            for( int i = 0; i < buffer; i++ )
                            {
                                if( m1[i] != m2[i] )
                                {
                                    return (m1[i] & 0xff) < (m2[i] & 0xff) ? -1 : 1;
                                }
                            }
                        }
                    }
                    // Both streams ended together with no differing byte, so the files are equal.
                    if( o1 < 0 )
                    {
                        break;
                    }
                }
                return 0;
            }
        }
    }
}
