/*
 * Saves and restores one Java-serialized object per named file in the app's private internal
 * storage. witeObjectToFile opens the file, writes the object with an ObjectOutputStream and syncs
 * the descriptor. readObjectFromFile reads back what was stored under the same name, and the
 * caller casts the result. Neither method throws: failures are printed or ignored, and a failed
 * read returns null.
 */
package com.evvorix.bankguide.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PersistenceLocal {

	public static void witeObjectToFile(Context context, Object object, String fileName)
	{
		ObjectOutputStream objectOut = null;
		FileOutputStream fileOut = null;
		try {
			// MODE_PRIVATE replaces any existing file of this name rather than appending to it.
			fileOut = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(object);
		    fileOut.getFD().sync();
		} catch(IOException e) {
		    e.printStackTrace();
		} finally {
		    if(objectOut != null) {
		        try {
		            objectOut.close();
		            fileOut.close();
		        } catch (IOException e) {
		        }
		    }
		}
	}

	public static Object readObjectFromFile(Context context, String fileName){
		Object object = null;
		ObjectInputStream objectIn = null;
		FileInputStream fileIn = null;
		try {
			// The application context makes the file lookup independent of which Activity or
			// Service is passed in.
			fileIn = context.getApplicationContext().openFileInput(fileName);
			objectIn = new ObjectInputStream(fileIn);
			object = objectIn.readObject();
		} catch(FileNotFoundException e) {
			// A missing file simply yields null
		} catch(IOException e) {
			e.printStackTrace();
		} catch(ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Closing objectIn also closes fileIn; the else branch covers the ObjectInputStream
			// constructor failing, for example on an empty file, after the file was already
			// opened.
			if(objectIn != null) {
				try {
					objectIn.close();
				} catch (IOException e) {
				}
			} else if(fileIn != null) {
				try {
					fileIn.close();
				} catch (IOException e) {
				}
			}
		}

		return object;
	}
}
