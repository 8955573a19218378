/*
 * Writes and reads the app snapshot as one Java-serialized object in the private file "data", and
 * offers helpers to test whether a private file exists and to log a private file as a hex dump.
 * serializeData and loadSerializedData are the write and read halves used by AppSerializableData.
 * Both log an error and return false or null rather than throwing.
 */
package nl.melvalia.smsforwarder.logic.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializationUtils {
    private final static String TAG = "SMSForwarder:SerializationUtils";

    /**
     * Logs the file as rows of 32 bytes, each row showing its offset, the hex values and their
     * printable form.
     */
    public static void hexDump(Context context, String dumpfname) {
        FileInputStream fis;
        try {
            fis = context.openFileInput(dumpfname);
            int           value;
            int           count = 0;
            String        charLine = "================ Hex dump of " + dumpfname + ": ", hexLine = "";

            while ((value = fis.read()) != -1) {
                // A row is flushed before bytes 0, 32, 64 and so on, and the first flush logs the
                // header held in charLine. Each row is therefore logged only when the next one
                // starts.
                if (count % 32 == 0) {
                    Log.d(TAG, hexLine + " " + charLine);
                    hexLine = String.format("%04X ", count) + " : ";
                    charLine = "";
                }
                // Only printable ASCII from 32 to 126 appears as itself; every other byte shows as
                // a dot.
                if (value >= 32 && value <=126)
                    charLine += (char)value;
                else
                    charLine += ".";
                hexLine += String.format("%02X ", value);
                count++;
            }
            fis.close();
            // eob is the number of bytes on the final row. For 40 bytes, 39 % 32 + 1 = 8, so 24
            // three-space pads line up the character column. For an empty file, -1 % 32 is -1 in
            // Java, so eob is 0 and the header is logged after 32 pads.
            int eob = (count - 1) % 32 + 1;
            if (eob <= 32) {
                //  Last line
                for (int i = eob; i < 32; i++) {
                    hexLine += "   ";
                }
                Log.d(TAG, hexLine + " " + charLine);
            }
            Log.d(TAG, "================ File " + dumpfname + " total length: " + count + " bytes. ==============");
        } catch (IOException e) {
            Log.d(TAG, "Cannot open " + dumpfname + " : Error", e);
        }
    }

    /**
     * Resolves the name inside the app's private files directory, the same place openFileInput and
     * openFileOutput use.
     */
    public static boolean fileExist(Context context, String fname){
        File file = context.getFileStreamPath(fname);
        return file.exists();
    }

    public static boolean serializeData(Context context, AppSerializableData adata) {
        ObjectOutputStream os = null;

        try {
            // MODE_PRIVATE replaces any existing data file instead of appending to it.
            os = new ObjectOutputStream(context.openFileOutput("data", Context.MODE_PRIVATE));
            os.writeObject(adata);
            os.close();
            return true;
        } catch (IOException e) {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            Log.e(TAG, "loadSerializedData: Error", e);
            return false;
        }
    }

    public static AppSerializableData loadSerializedData(Context context) {
        ObjectInputStream is = null;

        try {
            //  Check file existence
            if (!fileExist(context, "data"))
                return null;
            is = new ObjectInputStream(context.openFileInput("data"));
            Object storedObject = is.readObject();

            if (storedObject instanceof Serializable) {
                return (AppSerializableData) storedObject;
            }

        } catch (IOException | ClassNotFoundException e) {
            Log.e(TAG, "loadSerializedData: Error", e);
        } finally {
            // The finally block closes the stream on the returning path and on the failing path
            // alike.
            try {
                if (is != null)
                    is.close();
            } catch (IOException ex) {
                Log.e(TAG, "loadSerializedData: Error", ex);
            }
        }

        // Reached after a read error or when the stored object is not Serializable.
        return null;
    }
}
