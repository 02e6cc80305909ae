package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import vallevel.Framework;

public class RecordStore extends InputStream {
	private static int languageIndex;

	private static String[] resourceNames;
	private static String[] variants;

	private static MIDlet midlet;

	public static long timerStart = 0;

	public int available() {
		return limit - pointer;
	}
	private int pointer;

	private static short[] resourceIds;

	private static short[] resourceFlags;

	private static String[] extraStrings;

	private static int stringTableOffset;

	private static String[] cachedStrings;

	private static void setTimingActive(boolean on) {
		if (on) {
			if (timerStart == 0) {
				timerStart = System.currentTimeMillis();
			}
		} else {
			if (timerStart > 0) {
				Framework.instance.startTime += (System.currentTimeMillis() - timerStart);
				timerStart = 0;
			}
		}
	}

	private static String readString(DataInputStream stream) throws IOException {
		byte[] data = new byte[stream.readUnsignedByte()];
		stream.readFully(data);
		return new String(data);
	}

	private static String getLanguageCode() {
		return languageCodes[languageIndex];
	}

	private static String[] languageCodes;

	public static String getResourceName(int id) {
		return resourceNames[id];
	}

	public static boolean isExtended() {
		return false;
	}

	public static void clearStringCache() {
		cachedStrings = null;
	}

	public void close() throws IOException {
		stream.close();
	}

	public int read() throws IOException {
		if (pointer < limit) {
			pointer++;
			return stream.read();
		}
		return -1;
	}

	private InputStream stream;
	private int limit;

	public RecordStore(InputStream stream, int skip, int limit) throws IOException {
		this.limit = limit;
		this.stream = stream;
		while (skip > 0) {
			skip = (int) (skip - stream.skip(skip));
		}
	}

	public static boolean selectLanguage(String languageCode) {
		int index = findLanguageIndex(languageCode);
		if (index >= 0) {
			languageIndex = index;
			return true;
		}
		return false;
	}

	public static boolean isStoredRecord(int id) {
		int index = -1;
		for (int i = 0; i < entryCount; i++) {
			if (resourceIds[i] == id) {
				index = i;
				break;
			}
		}
		if (index >= 0 && (resourceFlags[index] & 0x3) != 0) {
			return true;
		}
		return false;
	}

	private static int findLanguageIndex(String languageCode) {
		for (int i = 0; i < languageCodes.length; i++) {
			if (languageCodes[i].substring(languageCodes[i].lastIndexOf(0x2D) + 1, languageCodes[i].length()).equals(languageCode)) {
				return i;
			}
		}
		return -1;
	}

	public static final void closeQuietly(InputStream stream) {
		try {
			stream.close();
		} catch (Exception e) {
		}
	}

	private static int entryCount;

	private static void closeStore(Object resource) {
		try {
			if (resource instanceof javax.microedition.rms.RecordStore) {
				( (javax.microedition.rms.RecordStore) resource).closeRecordStore();
			} else if (resource instanceof InputStream) {
				( (InputStream) resource).close();
			}
		} catch (Exception e) {
		}
	}

	public static boolean deleteRecord(int id, String languageCode) {
		String storeName = buildStoreName(id, languageCode);
		setTimingActive(true);
		try {
			javax.microedition.rms.RecordStore.deleteRecordStore(storeName);
		} catch (Exception e) {
			setTimingActive(false);
			return false;
		}
		setTimingActive(false);
		return true;
	}

	private static javax.microedition.rms.RecordStore openRecordStore(String name) {
		javax.microedition.rms.RecordStore store;
		try {
			store = javax.microedition.rms.RecordStore.openRecordStore(name, false);
		} catch (Exception e) {
			store = null;
		}
		return store;
	}

	private static byte[] readRecord(javax.microedition.rms.RecordStore resource) {
		byte bytes[] = null;
		try {
			bytes = resource.getRecord(1);
		} catch (Exception e) {
		} finally {
			closeStore(resource);
		}
		return bytes;
	}

	public static boolean writeRecord(int id, byte[] data, String languageCode) {
		if (isStoredRecord(id)) {
			String storeName = buildStoreName(id, languageCode);
			boolean success = true;
			javax.microedition.rms.RecordStore store = null;
			setTimingActive(true);
			try {
				store = javax.microedition.rms.RecordStore.openRecordStore(storeName, true);
				if (store.getNumRecords() > 0) {
					store.setRecord(1, data, 0, data.length);
				} else {
					store.addRecord(data, 0, data.length);
				}
			} catch (Throwable e) {
				success = false;
			}
			closeStore(store);
			setTimingActive(false);
			return success;
		}
		throw new IllegalArgumentException("" + id);
	}

	private static String buildStoreName(int id, String languageCode) {
		String name;
		name = resourceNames[id];
		while (name.charAt(0) == '/') {
			name = name.substring(1);
		}
		if (languageCode == null) {
			languageCode = "";
		}
		int prefixLength = 31;
		int storeOffset = prefixLength - languageCode.length();
		prefixLength = storeOffset - "".length();
		if (name.length() > prefixLength) {
			name = name.substring(0, prefixLength);
		}

		return name + "" + languageCode;
	}

	public static boolean hasResource(int id) {
		Object resource = openResource(id, null) ;
		boolean exists = resource != null ;
		closeStore(resource);
		return exists;
	}

	private static Object openResource(int id, String lang) {
		Object resource;
		if (isStoredRecord(id)) {
			String storeName = buildStoreName(id, getLanguageCode());
			resource = openRecordStore(storeName);
			if (resource == null) {
				storeName = (buildStoreName(id, null));
				resource = openRecordStore(storeName);
			}
			if (resource != null) {
				return resource;
			}
		}
		String name = resourceNames[id];
		String variant = getLanguageCode();
		int dotIndex = name.lastIndexOf(0x2E);
		String localizedName;
		if (dotIndex != -1) {
			localizedName = name.substring(0, dotIndex) + "" + variant + name.substring(dotIndex);
		} else {
			localizedName = name + "" + variant;
		}
		resource = openRawStream(localizedName);

		if (resource == null) {
			variant = getLanguageCode();
			int slashIndex = name.lastIndexOf(0x2F);
			if (slashIndex != -1) {
				localizedName = name.substring(0, slashIndex + 1) + variant + name.substring(slashIndex);
			} else {
				localizedName = "" + variant + "" + name;
			}
			resource = openRawStream(localizedName);
		}

		if (resource == null) {
			resource = openRawStream(resourceNames[id]);
		}
		return resource;
	}

	public static InputStream openStream(int id) {
		Object resource = openResource(id, null);
		if (resource != null) {
			if (resource instanceof InputStream) {
				return (InputStream) resource;
			}
			if (resource instanceof javax.microedition.rms.RecordStore) {
				byte[] bytes = readRecord( (javax.microedition.rms.RecordStore) resource);
				ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
				return stream;
			}
		}
		return null;
	}

	public static byte[] readRecord(int id) {
		Object resource = openResource(id, null);
		if (id < resourceNames.length) {
		}
		if (resource != null) {
			byte bytes[] = null;
			if (resource instanceof InputStream) {
				InputStream stream = (InputStream) resource;
				DataInputStream data = null;
				data = new DataInputStream(stream);
				byte[] chunk = new byte[1000];
				try {
					int firstRead = data.read(chunk);
					byte[] buffer = new byte[Math.max(firstRead, 0)];
					System.arraycopy(chunk, 0, buffer, 0, buffer.length);
					int bytesRead;
					while ((bytesRead = data.read(chunk)) != -1) {
						byte[] previous = buffer;
						buffer = new byte[previous.length + bytesRead];
						System.arraycopy(previous, 0, buffer, 0, previous.length);
						System.arraycopy(chunk, 0, buffer, previous.length, bytesRead);
					}
					bytes = buffer;
				} catch (Exception e) {
					bytes = null;
				} finally {
					closeQuietly(data);
				}
			} else if (resource instanceof javax.microedition.rms.RecordStore) {
				bytes = readRecord( (javax.microedition.rms.RecordStore) resource);
			}
			if (bytes != null) {
				return bytes;
			}
		}
		return null;
	}

	public static final String getString(int id) {
		if (cachedStrings == null) {
			DataInputStream table;
			if (isExtended()) {
				byte[] bytes = readRecord(stringTableOffset + 0);
				ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
				table = new DataInputStream(stream);
			} else {
				table = new DataInputStream(openStream(stringTableOffset + 0));
			}
			String stringsBlob = null;
			String lengthBlob = null;
			try {
				stringsBlob = table.readUTF();
				lengthBlob = table.readUTF();
			} catch (IOException e) {
				lengthBlob = null;
			} finally {
				closeQuietly(table);
			}

			// each char of lengthBlob is the length of the next string in stringsBlob
			int count = lengthBlob.length();
			String[] strings = new String[count];
			int currentOffset = 0;

			for (int i = 0; i < count; i++) {
				int length = lengthBlob.charAt(i);
				length &= 0xFFFF;

				strings[i] = stringsBlob.substring(currentOffset, currentOffset + length);
				currentOffset += length;
			}


			cachedStrings = strings;
		}
		return cachedStrings[id];
	}

	public static void init(MIDlet midlet) {
		RecordStore.midlet = midlet;
		InputStream rawStream = openRawStream("");
		DataInputStream table = new DataInputStream(rawStream);
		try {
			table.readUnsignedByte();
			table.readUnsignedByte();
			table.readUnsignedByte();

			{
				int resourceCount = table.readUnsignedShort();
				resourceNames = new String[resourceCount];
				for (int i = 0; i < resourceCount; i++) {
					resourceNames[i] = readString(table);
				}
			}

			Resources.readSoundTable(table);
			Graphics.readLevelData(table);


			stringTableOffset = table.readUnsignedShort();

			cachedStrings = null;


			{
				int maxStrings = table.readUnsignedShort();
				int languageCount = table.readUnsignedByte();
				languageCodes = new String[languageCount];
				variants = new String[languageCount];
				for (int i = 0; i < languageCount; i++) {
					languageCodes[i] = readString(table);
					variants[i] = table.readUTF();
				}
			}

			if (table.available() > 0) {
				{
					entryCount = table.readShort();
					if (entryCount > 0) {
						resourceIds = new short[entryCount];
						resourceFlags = new short[entryCount];
						extraStrings = new String[entryCount];
						for (int i = 0; i < entryCount; i++) {
							resourceIds[i] = table.readShort();
							resourceFlags[i] = table.readShort();
							if ( (resourceFlags[i] & 0x8000) != 0) {
								extraStrings[i] = readString(table);
							}
						}
					}
				}
			} else {
				entryCount = 0;
			}

		} catch (Exception e) {
		} finally {
			closeQuietly(table);
		}
		String requestedLanguage;
		try {
			requestedLanguage = midlet.getAppProperty("");
			if (requestedLanguage == null) {
				requestedLanguage =
				midlet.getAppProperty("");
			}
			if (requestedLanguage == null) {
				requestedLanguage = System.getProperty("");
			}
		} catch (Exception e) {
			requestedLanguage = null;
		}
		if (requestedLanguage == null) {
			requestedLanguage =  "" ;
		}
		int selectedLanguageIndex = findLanguageIndex(requestedLanguage);
		if (selectedLanguageIndex < 0) {
			int dash = requestedLanguage.indexOf( 0x2D ) ;
			if (dash >= 0) {
				selectedLanguageIndex = findLanguageIndex(requestedLanguage.substring(0, dash));
			}
		}
		if (selectedLanguageIndex < 0) {
			selectedLanguageIndex = 0;
		}
		selectLanguage(languageCodes[selectedLanguageIndex]);
	}

	public static Image loadImage(String resourceName) {
		try {
			if ("".length() == 0) { // empty archive table: plain files, see openRawStream
				return Image.createImage(resourceName);
			}
			String path = resourceName;
			if (path.length() != 0) {
				if (path.charAt(0) != '/') {
					path = "".concat(path);
				}
				path = makeUrlPath(path);
				if (path == null) {
					throw new IOException();
				}
			}
			int position = 0;
			int nameLength = path.length();
			while (true) {
				position = "".indexOf(path, position + 1);
				if (position == -1) {
					throw new IOException();
				}
				if ("".charAt(position - 1) == '\0') {
					position += nameLength;
					if ("".charAt(position + 1) == '\0') {
						char cmd = "".charAt(position);
						if (cmd != '\u0001') {
							// packed entry: offset, length and archive file index
							int entry = (cmd - 2) * 3;
							int nameStart = 1 + "".charAt(entry + 2) * "".charAt(0);
							String fileName = "".substring(nameStart, "".indexOf(0, nameStart));
							DataInputStream data = new DataInputStream(path.getClass().getResourceAsStream(fileName));
							data.skipBytes("".charAt(entry));
							char size = "".charAt(entry + 1);
							byte[] bytes = new byte[size];
							data.readFully(bytes);
							data.close();
							return Image.createImage(bytes, 0, size);
						}
						return Image.createImage(path);
					}
				}
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	private static InputStream openRawStream(String name) {
		Class resourceClass = Framework.instance.getClass();
		if ("".length() == 0) { // empty archive table: plain files, /res/index and /res/<id>
			return resourceClass.getResourceAsStream(name.length() == 0 ? "/res/index" : name);
		}
		String path = name;
		if (path.length() != 0) {
			if (path.charAt(0) != '/') {
				path = "".concat(toInternalName(resourceClass)).concat(path);
			}
			path = makeUrlPath(path);
			if (path == null) {
				return null;
			}
		}
		int position = 0;
		int nameLength = path.length();
		while (true) {
			position = "".indexOf(path, position + 1);
			if (position == -1) {
				break;
			}
			if ("".charAt(position - 1) == '\0') {
				position += nameLength;
				if ("".charAt(position + 1) == '\0') {
					char cmd = "".charAt(position);
					if (cmd != '\u0001') {
						// packed entry: offset, length and archive file index
						int entry = (cmd - 2) * 3;
						int nameStart = 1 + "".charAt(entry + 2) * "".charAt(0);
						String fileName = "".substring(nameStart, "".indexOf(0, nameStart));
						try {
							return new RecordStore(resourceClass.getResourceAsStream(fileName), "".charAt(entry), "".charAt(entry + 1));
						} catch (IOException e) {
							break;
						}
					}
					return resourceClass.getResourceAsStream(path);
				}
			}
		}
		return null;
	}

	private static String toInternalName(Class clazz) {
		String name = clazz.getName();
		return name.substring(0, name.lastIndexOf(0x2E) + 1).replace('.', '/') ;
	}

	// Normalizes separators and path segments; returns null for a path that cannot be resolved.
	private static String makeUrlPath(String file) {
		file = file.replace('\\', '/') ;
		{
			int idx;
			while ( (idx = file.indexOf("")) != -1) {
				file = file.substring(0, idx) + file.substring(idx + 2);
			}
		}
		{
			int idx;
			while ( (idx = file.indexOf("")) != -1) {
				if (idx == 0) {
					return null;
				}
				String path = file.substring(0, idx);
				path = path.substring(0, path.lastIndexOf(0x2F) ) ;
				file = path + file.substring(idx + 3);
			}
		}
		return file;
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
