/*
 * Starts main.Main in a separate JVM on the test classpath, so its exit status can be checked
 * without ending the test run. assertExits expects status 1 and a given message on standard error.
 * The cases are a missing argument and a config that names a minority class absent from the data.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MainErrorsTest {

	private static void assertExits(String message, String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), "main.Main"));
		command.addAll(List.of(args));
		// Standard output is discarded, and standard error is read in full before waitFor so the
		// child cannot block on a full pipe.
		Process process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		String err = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(1, process.waitFor());
		assertTrue(err.contains(message), err);
	}

	@Test
	void exitsOnNoArgumentOrUnknownMinorityClass() throws Exception {
		// No argument at all, so no config file name.
		assertExits("Nie podano nazwy pliku konfiguracyjnego");
		File config = new File("target/config_file_unknown_minority");
		Files.write(config.toPath(), List.of("arff_file_path=data/example.arff", "minority_classes_names=B,Z"));
		// Z is not a class of the example data.
		assertExits("Minority classes are uncorrectly declared.", config.getPath());
	}
}
