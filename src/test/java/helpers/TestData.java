package helpers;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import properties.ConfigFile;

import weka.core.Instance;
import weka.core.Instances;

/** Builds the small data sets and config files that the tests run on. */
public class TestData {

	/** ARFF data from attribute declarations and data rows; the class is the last attribute. */
	public static Instances arff(String[] attributes, String... rows) throws IOException {
		StringBuilder text = new StringBuilder("@relation test\n");
		for (String attribute : attributes)
			text.append("@attribute ").append(attribute).append('\n');
		text.append("@data\n");
		for (String row : rows)
			text.append(row).append('\n');
		// Parsed as ARFF text, so quoted labels and value lists follow ARFF rules.
		Instances data = new Instances(new StringReader(text.toString()));
		data.setClassIndex(data.numAttributes() - 1);
		return data;
	}

	/** The example shipped in data/, read as Main reads it. */
	public static Instances example() throws IOException {
		return read("data/example.arff");
	}

	public static Instances read(String path) throws IOException {
		Instances data = new Instances(Files.newBufferedReader(new File(path).toPath()));
		data.setClassIndex(data.numAttributes() - 1);
		return data;
	}

	/** A config file holding the given lines, written under target/. */
	public static ConfigFile config(String... lines) throws IOException {
		// The target directory must already exist, or createTempFile throws; the file is removed
		// when the JVM ends.
		File file = File.createTempFile("config_file_", "", new File("target"));
		file.deleteOnExit();
		Files.write(file.toPath(), Arrays.asList(lines));
		return new ConfigFile(file.getPath());
	}

	/** Examples per class label. */
	public static Map<String, Integer> counts(Instances data) {
		// Sorted by label; a class with no examples has no entry, not a 0.
		Map<String, Integer> counts = new TreeMap<>();
		for (Instance instance : data)
			counts.merge(instance.stringValue(data.classIndex()), 1, Integer::sum);
		return counts;
	}
}
