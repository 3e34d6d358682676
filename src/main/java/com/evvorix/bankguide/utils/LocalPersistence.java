/*
 * Saves and loads one object per app-private file with Java serialization. Writes replace the
 * file's contents and sync it to storage before closing. Reads return null when the file does not
 * exist yet or cannot be deserialized. Checked errors are printed, not thrown.
 */
package com.evvorix.bankguide.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LocalPersistence {
    public static void witeObjectToFile(Context context, Object object, String fileName) {
        ObjectOutputStream objectOut = null;
        try {

            FileOutputStream fileOut = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            objectOut = new ObjectOutputStream(fileOut);
            // The object graph must be Serializable; otherwise writeObject throws an IOException
            // that is only printed.
            objectOut.writeObject(object);
            // Forces the written bytes to storage before the stream is closed, so the data
            // survives a crash or power loss right after this returns.
            fileOut.getFD().sync();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (objectOut != null) {
                try {
                    objectOut.close();
                } catch (IOException e) {
                    // do nowt
                }
            }
        }
    }

    public static Object readObjectFromFile(Context context, String fileName) {
        ObjectInputStream objectIn = null;
        FileInputStream fileIn = null;

        Object object = null;
        try {

            fileIn = context.getApplicationContext().openFileInput(fileName);
            objectIn = new ObjectInputStream(fileIn);
            object = objectIn.readObject();

        } catch (FileNotFoundException e) {
            // no file written yet, return null
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Closing the object stream also closes the file stream under it, so the file stream
            // is closed directly only when the object stream was never created.
            if (objectIn != null) {
                try {
                    objectIn.close();
                } catch (IOException e) {
                    // do nowt
                }
            } else if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    // do nowt
                }
            }
        }
        return object;

    }
}
