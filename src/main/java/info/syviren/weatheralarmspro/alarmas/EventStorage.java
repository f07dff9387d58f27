/*
 * Stores the alarm's list of events with Java serialization in "info_eventos.data", inside a
 * "notificacionesInfo" folder on external storage. The static events field acts as a cache: it is
 * filled by saveEvents or by a successful read, and loadEvents returns it without touching the
 * disk. deleteEvents removes the file and clears the cache. Reads only resolve class names
 * accepted by isStoredType.
 */
package info.syviren.weatheralarmspro.alarmas;

import android.os.Environment;

import info.syviren.weatheralarmspro.events.Event;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

public class EventStorage {

	private static File storageDir;
	
	private static ObjectOutputStream outputStream;
	private static ObjectInputStream inputStream;
	
	private static ArrayList<Event> events;
	
	public static ArrayList<Event> loadEvents()
	{
		try
		{
			// The disk is read only while the cache is empty; a saved list is returned directly.
			if (events != null)
				return events;
			
			if (inputStream == null)
			{
				if (storageDir == null)
					storageDir = getStorageDir();
				
				inputStream = new ObjectInputStream(new FileInputStream(storageDir.getAbsolutePath() + 
						File.separator + "info_eventos.data"))
				{
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
					{
						// Any class name that isStoredType rejects aborts the whole read, and
						// loadEvents then returns null.
						if (!isStoredType(desc.getName()))
							throw new InvalidClassException(desc.getName(), "Unexpected class in events file");
						return super.resolveClass(desc);
					}

					@Override
					protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
					{
						throw new InvalidClassException("Unexpected proxy class in events file");
					}
				};
			}
			
			// If this read fails, events stays null, so a missing or unreadable file makes
			// loadEvents return null.
			events = (ArrayList<Event>)inputStream.readObject();
		}
		catch (IOException | ClassNotFoundException e)
		{
		}
		finally
		{
			// The file is read once, so its stream is closed and forgotten whether the read
			// worked or not
			try
			{
				if (inputStream != null)
					inputStream.close();
			}
			catch (IOException e)
			{
			}
			inputStream = null;
		}
		
		return events;
	}
	
	public static void saveEvents(ArrayList<Event> _events)
	{
		events = _events;
		
		try
		{
			// Each save rewrites the file, which holds only the latest list
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			{
				storageDir = getStorageDir();
				
				// mkdir creates only the last folder, not any missing parents.
				if (!storageDir.exists())
					storageDir.mkdir();
				
				FileOutputStream fos = new FileOutputStream(storageDir.getAbsolutePath() + 
						File.separator + "info_eventos.data");
				outputStream = new ObjectOutputStream(fos);
				outputStream.writeObject(events);
				outputStream.close();
			}
		}
		catch (IOException e)
		{
		}
	}
	
	public static void deleteEvents()
	{	
		storageDir = getStorageDir();
		
		(new File(storageDir.getAbsolutePath() + File.separator + "info_eventos.data")).delete();
		// Lo borrado deja de leerse: se olvidan la copia en memoria y el flujo de lectura
		events = null;
		inputStream = null;
	}
	
	private static boolean isStoredType(String name)
	{
		String n = name;
		boolean array = false;
		// This strips leading '[' array markers. A single letter left over means a primitive array
		// such as "[I", and "[Ljava.util.ArrayList;" reduces to "java.util.ArrayList".
		while (n.startsWith("["))
		{
			n = n.substring(1);
			array = true;
		}
		if (array)
		{
			if (n.length() == 1)
				return true;
			if (n.startsWith("L") && n.endsWith(";"))
				n = n.substring(1, n.length() - 1);
		}
		if (n.startsWith("info.syviren.weatheralarmspro."))
			return true;
		// Both prefixes are 10 characters long, so finding no dot from index 10 on allows only
		// top-level classes: "java.util.ArrayList" passes, and "java.util.concurrent.X" fails.
		return (n.startsWith("java.lang.") || n.startsWith("java.util."))
				&& n.indexOf('.', 10) < 0;
	}
	
	private static File getStorageDir()
	{
		// The path is built once and reused, including by saveEvents, which reassigns the same
		// value.
		if (storageDir == null)
		{
			File sdCard = Environment.getExternalStorageDirectory();
			storageDir = new File(sdCard.getAbsolutePath() + File.separator + "notificacionesInfo");
		}
		return storageDir;
	}
}
