package common;

import com.alibaba.fastjson.JSONReader;
import com.alibaba.fastjson.JSONWriter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Read from/write to json file.
 *
 */
public class LocalTool {
	
	/**
	 * Write the object to an existing json file
	 * @param jsonFile
	 * @param object
	 * @throws IOException
	 */
	public static <T> void writeJsonObject(File jsonFile, T object) throws IOException {
		// A null or missing file makes this a no-op; it never creates the file.
		if ((null == jsonFile) || !jsonFile.exists()) {
			return;
		}
		// FileWriter replaces the existing file content rather than appending.
		FileWriter fileWriter = new FileWriter(jsonFile);
		JSONWriter jsonWriter = new JSONWriter(fileWriter);
		try {
			jsonWriter.writeValue(object);
			jsonWriter.close();
		} finally {
			fileWriter.close();
		}
	}

	/**
	 * Read an object of the given class from the json file
	 * @param jsonFile
	 * @param type
	 * @return the object, or null if the file does not exist
	 * @throws Exception
	 */
	public static <T> T readJsonObject(File jsonFile, Class<T> type) throws Exception {
		// A null or missing file returns null, so callers must handle null as well as read
		// exceptions.
		if ((null == jsonFile) || !jsonFile.exists()) {
			return null;
		}

		FileReader fileReader = new FileReader(jsonFile);
		JSONReader jsonReader = new JSONReader(fileReader);
		T value;
		try {
			value = jsonReader.readObject(type);
			jsonReader.close();
		} finally {
			fileReader.close();
		}
		return value;
	}
}
