package com.brilalor.security;

import com.brilalor.toolkit.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Create a checksum for a given file
 *
 */
public class FileChecksum {

    /**
     * create checksum -- simply returns a long consisting of the sum of the file's bytes
     * 
     * @param filepath
     * @return
     */
    public long computeChecksum(String filepath) {

        // Any open or read failure returns 0, the same value an empty file gives, so callers can't
        // tell the two apart.
        try {
            File inFile = new File(filepath);

            // Get the size of the file
            int length = (int) inFile.length();
            
            byte[] bytearray = new byte[length];

            long sum = 0;

            try (FileInputStream is = new FileInputStream(inFile)) {
                is.read( bytearray );
            }

            // Java bytes are signed, so each adds -128..127; bytes 0xFF and 0x01 sum to 0, not
            // 256.
            for (int i = 0; i < length; i++) {
            	sum+=bytearray[i];
            }
            return sum;
        } catch (FileNotFoundException ex) {
        	Logger.logInfo("File not found creating checksum:" + ex);
        } catch (IOException ioe) {
        	Logger.logInfo("creating checksum failed:" +ioe);
        }
		return 0;
    }
}
