/*
 * Checks that ConfigFile, built by TestData.config from key=value lines, exposes each setting
 * through its getters, fills in defaults for empty values, and resolves similarities between
 * classes. Comma lists become string lists and option strings become argument arrays. Similarity
 * lookups depend on the minority class list, on explicit pairs and on a numbered configuration.
 */
package properties;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import helpers.TestData;

class ConfigFileTest {

	@Test
	void readsEveryKey() throws Exception {
		// Every supported key is set once, so each getter below is checked against a non-default
		// value.
		ConfigFile configFile = TestData.config("arff_file_path=data/example.arff", "minority_classes_names=B,C",
				"preprocessing_method=BASE,SOUP3", "preprocessing_options=minority_class_by_examples_no",
				"nearest_neighbours_NCR=7", "nearest_neighbours_SOUP=4", "priority=C,A,B", "similarity=(A,B,0.3);(C,A,0.9)",
				"decision_tie=majority", "approach=OVA", "classifier=kNN,PART", "crossValidationFoldsNo=3",
				"saveConfusionMatricesAfterEachFold=TRUE", "output_file_path=out.txt", "J48_classifier_options=-M 5",
				"kNN_classifier_options=-K 3 -I", "PART_classifier_options=-C 0.1");
		assertEquals("data/example.arff", configFile.getArffFilePath());
		assertEquals(List.of("B", "C"), configFile.getMinorityClassesNames());
		assertEquals(List.of("BASE", "SOUP3"), configFile.getPreprocessingMethod());
		assertEquals(List.of("minority_class_by_examples_no"), configFile.getPreprocessingOptions());
		assertEquals(7, configFile.getNearestNeigboursNCR());
		assertEquals(4, configFile.getNearestNeigboursSOUP());
		assertEquals(List.of("C", "A", "B"), configFile.getClassesPriority());
		// Two parenthesized triples separated by a semicolon yield two similarity entries.
		assertEquals(2, configFile.getSimilarities().size());
		// The value majority is stored under the longer name the_biggest_majority_class.
		assertEquals("the_biggest_majority_class", configFile.getDecisionTie());
		assertEquals(List.of("OVA"), configFile.getApproach());
		assertEquals(List.of("kNN", "PART"), configFile.getClassifier());
		assertEquals(3, configFile.getCrossValidationFoldsNo());
		assertTrue(configFile.isSaveConfusionMatricesAfterEachFold());
		assertEquals("out.txt", configFile.getOutputFilePath());
		// Options for J48 are read even though J48 is not in the classifier list; each option
		// string splits on spaces, so -K 3 -I gives three arguments.
		assertArrayEquals(new String[] {"-M", "5"}, configFile.getClassifierOptions("J48"));
		assertArrayEquals(new String[] {"-K", "3", "-I"}, configFile.getClassifierOptions("kNN"));
		assertArrayEquals(new String[] {"-C", "0.1"}, configFile.getClassifierOptions("PART"));
	}

	@Test
	void emptyValuesTakeDefaults() throws Exception {
		// Each key is present with an empty value, which the getters below treat as an absent
		// setting.
		ConfigFile configFile = TestData.config("arff_file_path=data/example.arff", "preprocessing_options=",
				"nearest_neighbours_NCR=", "nearest_neighbours_SOUP=", "decision_tie=", "priority=");
		assertEquals(List.of("minority_classes_parameter"), configFile.getPreprocessingOptions());
		// Defaults differ per key: 3 neighbours for NCR and 5 for SOUP.
		assertEquals(3, configFile.getNearestNeigboursNCR());
		assertEquals(5, configFile.getNearestNeigboursSOUP());
		assertEquals("the_least_minority_class", configFile.getDecisionTie());
		// classes of the ARFF by their number of examples, largest first
		assertEquals(List.of("A", "B", "C"), configFile.getClassesPriority());
	}

	@Test
	void similarityFromSameClassGivenPairOrConfiguration() throws Exception {
		ConfigFile configFile = TestData.config("minority_classes_names=B,C", "similarity=(A,B,0.3)");
		// A class compared with itself gives 1.0 before the configuration is consulted, so even
		// configuration 9 returns a value.
		assertEquals(1.0, configFile.getSimilarityBetweenClasses("C", "C", 9));
		// The explicit pair (A,B,0.3) overrides configuration 1, which would give 0 for this
		// minority-majority pair, and it applies in either order.
		assertEquals(0.3, configFile.getSimilarityBetweenClasses("A", "B", 1));
		assertEquals(0.3, configFile.getSimilarityBetweenClasses("B", "A", 1));
		// configurations 1 to 6: minority-minority, majority-majority, minority-majority
		double[][] fixed = {{0.8, 0.1, 0}, {0.7, 0.2, 0.15}, {0, 0, 0}, {1, 1, 0}, {0, 0, 0.5}, {1, 0, 0}};
		for (int configuration = 1; configuration <= 6; configuration++) {
			// Configurations start at 1, so configuration 2 reads row {0.7, 0.2, 0.15}.
			double[] expected = fixed[configuration - 1];
			assertEquals(expected[0], configFile.getSimilarityBetweenClasses("B", "C", configuration));
			// D is not in the minority list, so A and D count as a majority-majority pair.
			assertEquals(expected[1], configFile.getSimilarityBetweenClasses("A", "D", configuration));
			assertEquals(expected[2], configFile.getSimilarityBetweenClasses("C", "A", configuration));
			assertEquals(expected[2], configFile.getSimilarityBetweenClasses("A", "C", configuration));
		}
		// Without an explicit pair, a configuration outside 1 to 6 makes the lookup throw
		// NullPointerException.
		assertThrows(NullPointerException.class, () -> configFile.getSimilarityBetweenClasses("B", "C", 7));
	}
}
