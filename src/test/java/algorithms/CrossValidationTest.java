/*
 * Runs CrossValidation end to end, on the shipped example and on small hand-built ARFF sets, and
 * checks the pooled confusion matrices it returns per ResultID or, in one case, the lines it
 * prints. Each test builds a ConfigFile through TestData.config and hands it, with the data, to
 * run. run calls calculateScore before getConfusionMatrices, so the matrices are read only after
 * scoring. The checks cover J48 options reaching every model, preprocessing options scored apart,
 * the OVO tie rule and each prediction meeting its own test row.
 */
package algorithms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import helpers.ResultID;
import helpers.TestData;

import properties.ConfigFile;

import weka.core.Instances;

class CrossValidationTest {

	/**
	 * Fixes every key but the minority classes, methods, options, J48 options and tie rule: the
	 * example data, OVO, J48, five folds and three NCR neighbours.
	 */
	private static ConfigFile config(String minority, String methods, String options, String classifierOptions, String tie) throws Exception {
		return TestData.config("arff_file_path=data/example.arff", "minority_classes_names=" + minority,
				"preprocessing_method=" + methods, "preprocessing_options=" + options, "nearest_neighbours_NCR=3",
				"approach=OVO", "classifier=J48", "crossValidationFoldsNo=5", "decision_tie=" + tie,
				"J48_classifier_options=" + classifierOptions);
	}

	private static Map<ResultID, int[][]> run(Instances data, ConfigFile configFile) {
		CrossValidation crossValidation = new CrossValidation(data, configFile);
		crossValidation.calculateScore();
		return crossValidation.getConfusionMatrices();
	}

	@Test
	void classifierOptionsHoldForEveryModel() throws Exception {
		// System.out is swapped for a buffer so the printed lines can be compared, and the finally
		// block restores it even when run throws.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			// -M is J48's minimum number of examples per leaf, so each of the five folds is
			// expected to log "BASE 1.0", a tree of one leaf.
			run(TestData.example(), config("B,C", "BASE", "", "-M 40", "minority"));
		} finally {
			System.setOut(out);
		}
		// no split can leave 40 examples on each side of 48 training examples
		assertEquals(List.of("BASE 1.0", "BASE 1.0", "BASE 1.0", "BASE 1.0", "BASE 1.0"), List.of(log.toString().split("\\R")));
	}

	@Test
	void eachPreprocessingOptionVotesAlone() throws Exception {
		// The same SO and SU runs with and without minority_classes_parameter; the results under
		// minority_class_by_examples_no must match cell for cell.
		Map<ResultID, int[][]> both = run(TestData.example(), config("B", "SO,SU", "minority_classes_parameter,minority_class_by_examples_no", "-M 2", "minority"));
		Map<ResultID, int[][]> alone = run(TestData.example(), config("B", "SO,SU", "minority_class_by_examples_no", "-M 2", "minority"));
		for (String method : new String[] {"SO", "SU"}) {
			ResultID id = new ResultID(method, "J48", "minority_class_by_examples_no", "OVO");
			assertArrayEquals(alone.get(id), both.get(id), method);
		}
	}

	@Test
	void ovoTieGoesToSmallestMinorityOrLargestMajority() throws Exception {
		// f separates A from B, g B from C and h C from A; D's two rows (1,1,1) win none of their
		// pairs, so each gets one vote for A, B and C from their pairs and one more from D's pairs
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < 20; i++)
			rows.add("1," + i % 2 + ",0,A");
		for (int i = 0; i < 10; i++)
			rows.add("0,1," + i % 2 + ",B");
		for (int i = 0; i < 6; i++)
			rows.add(i % 2 + ",0,1,C");
		rows.add("1,1,1,D");
		rows.add("1,1,1,D");
		String[] attributes = {"f {0,1}", "g {0,1}", "h {0,1}", "class {A,B,C,D}"};
		ResultID id = new ResultID("NCR", "J48", "minority_classes_parameter", "OVO");

		// Class sizes are A 20, B 10, C 6 and D 2, with B and C as minority, so A and D are the
		// majority classes.
		int[][] minorityTie = run(TestData.arff(attributes, rows.toArray(new String[0])), config("B,C", "NCR", "minority_classes_parameter", "-M 2", "minority")).get(id);
		int[][] majorityTie = run(TestData.arff(attributes, rows.toArray(new String[0])), config("B,C", "NCR", "minority_classes_parameter", "-M 2", "majority")).get(id);
		// Row 3 is class D: with minority ties both D rows go to C, the smaller minority class (6
		// against 10); with majority ties they go to A, the larger majority class.
		assertArrayEquals(new int[] {0, 0, 2, 0}, minorityTie[3]);
		assertArrayEquals(new int[] {2, 0, 0, 0}, majorityTie[3]);
	}

	@Test
	void everyPredictionMeetsItsOwnTestRow() throws Exception {
		// classes first seen against the order in which the test fold is regrouped, with labels
		// that ARFF quotes; x alone separates them
		List<String> rows = new ArrayList<>();
		// Ten rounds of three rows give 10 examples per class, with x near 40, 20 and 0 for 'c 3',
		// 'b 2' and 'a 1'.
		for (int i = 0; i < 10; i++)
			rows.addAll(List.of(40 + i % 2 + ",'c 3'", 20 + i % 2 + ",'b 2'", i % 2 + ",'a 1'"));
		Instances data = TestData.arff(new String[] {"x numeric", "class {'c 3','b 2','a 1'}"}, rows.toArray(new String[0]));
		ConfigFile configFile = TestData.config("minority_classes_names=b 2", "preprocessing_method=ROS,SO", "preprocessing_options=minority_classes_parameter",
				"approach=OVO,OVA", "classifier=J48", "crossValidationFoldsNo=5", "decision_tie=minority", "J48_classifier_options=-M 2");
		Map<ResultID, int[][]> results = run(data, configFile);
		// A diagonal of 10 in every method and approach means each test row was scored against its
		// own class.
		for (String method : new String[] {"ROS", "SO"})
			for (String approach : new String[] {"OVO", "OVA"})
				assertArrayEquals(new int[][] {{10, 0, 0}, {0, 10, 0}, {0, 0, 10}}, results.get(new ResultID(method, "J48", "minority_classes_parameter", approach)), method + " " + approach);
	}
}
