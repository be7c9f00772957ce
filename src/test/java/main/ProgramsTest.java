/*
 * Runs Main once for all tests, on the shipped config and on a second config derived from it. It
 * then checks the results file, the CSV summaries and the log, and feeds them to
 * SensitivitySummary and TreeSizeParser. runMain captures standard output as the log and saves it
 * to target/main.log for the tree-size test. It also parses the pooled confusion matrices of
 * results_example.txt into matrices, keyed by heading. The tests read these static fields, so they
 * depend on @BeforeAll running first.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Main on the shipped example and a second config, then SensitivitySummary and TreeSizeParser on what it wrote. */
class ProgramsTest {

	/**
	 * Rows per class of the example, A, B and C, used for row sums and sensitivities.
	 */
	private static final int[] CLASS_SIZES = {40, 12, 8};
	private static List<String> log;
	private static Map<String, int[][]> matrices;

	@BeforeAll
	static void runMain() throws Exception {
		// The second config is the shipped one with BASE as its only method and its own output
		// file.
		List<String> second = Files.readAllLines(Paths.get("data/config_file_example")).stream()
				.map(line -> line.startsWith("preprocessing_method=") ? "preprocessing_method=BASE"
						: line.startsWith("output_file_path=") ? "output_file_path=target/results_second.txt" : line)
				.collect(Collectors.toList());
		Files.write(Paths.get("target/config_file_second"), second);
		// The results file is deleted first, so matrices come only from this run.
		Files.deleteIfExists(Paths.get("results_example.txt"));

		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			// Both configs in one call; each is expected to add its own dataset row to the
			// summaries.
			Main.main(new String[] {"data/config_file_example", "target/config_file_second"});
		} finally {
			System.setOut(out);
		}
		log = List.of(buffer.toString().split("\\R"));
		Files.write(Paths.get("target/main.log"), log);
		matrices = readMatrices("results_example.txt");
	}

	/** The pooled confusion matrices of a results file, by their heading. */
	private static Map<String, int[][]> readMatrices(String path) throws Exception {
		List<String> lines = Files.readAllLines(Paths.get(path));
		Map<String, int[][]> result = new LinkedHashMap<>();
		// A heading is any line followed by one ending in "<-- classified as", and the three lines
		// after that are parsed as tab-separated ints. The bound i + 1 keeps the look-ahead in
		// range.
		for (int i = lines.indexOf("Confusion matrices:") + 1; i + 1 < lines.size(); i++) {
			if (!lines.get(i + 1).endsWith("<-- classified as"))
				continue;
			int[][] matrix = new int[3][];
			for (int row = 0; row < 3; row++)
				matrix[row] = Arrays.stream(lines.get(i + 2 + row).trim().split("\t")).mapToInt(Integer::parseInt).toArray();
			// A repeated heading keeps the last matrix read.
			result.put(lines.get(i).trim(), matrix);
		}
		return result;
	}

	private static String sensitivity(int[][] matrix, int row) {
		// Correct count over class size, with the five decimals the summaries use.
		return String.format("%.5f", matrix[row][row] / (double) CLASS_SIZES[row]);
	}

	private static List<String> csv(String path) throws Exception {
		return Files.readAllLines(Paths.get(path));
	}

	@Test
	void mainCrossValidatesEveryMethodAndSummarises() throws Exception {
		// BASE and GlobalCS, 5 methods x 2 approaches x 2 options, 12 SOUPs; 3 classifiers each
		assertEquals((2 + 20 + 12) * 3, matrices.size());
		for (Map.Entry<String, int[][]> matrix : matrices.entrySet())
			for (int row = 0; row < 3; row++)
				assertEquals(CLASS_SIZES[row], Arrays.stream(matrix.getValue()[row]).sum(), matrix.getKey());

		// G-mean of BASE J48 is built from its diagonal, then compared with the CSV after the cube
		// root.
		int[][] base = matrices.get("BASE J48");
		double gmean = 1;
		for (int row = 0; row < 3; row++)
			gmean *= base[row][row] / (double) CLASS_SIZES[row];
		for (String measure : new String[] {"gmean", "average_minority", "F1_score_minority"})
			for (String classifier : new String[] {"J48", "kNN", "PART"})
				assertEquals(3, csv(measure + "_" + classifier + ".csv").size());
		List<String> gmeans = csv("gmean_J48.csv");
		assertEquals(List.of("Dataset", "BASE", "GLOBAL CS"), List.of(gmeans.get(0).split(";")).subList(0, 3));
		assertEquals(List.of("example", String.format("%.5f", Math.cbrt(gmean))), List.of(gmeans.get(1).split(";")).subList(0, 2));
		// the second config runs BASE alone on the same data
		assertEquals(gmeans.get(1).split(";")[1], gmeans.get(2).split(";")[1]);
		assertEquals("second", gmeans.get(2).split(";")[0]);
		assertEquals(String.format("%.5f", 0.0), gmeans.get(2).split(";")[2]);

		List<String> safeLevels = csv("safe_levels.csv");
		assertEquals(3, safeLevels.size());
		// Safe levels depend on the data alone, so both rows match apart from the dataset name.
		assertEquals(safeLevels.get(1).replace("example", "second"), safeLevels.get(2));
		// Ten log lines start with "BASE " across both configs.
		assertEquals(10, log.stream().filter(line -> line.startsWith("BASE ")).count());
	}

	@Test
	void sensitivitySummaryTabulatesTheResults() throws Exception {
		// Reads results_example.txt and writes one sensitivity CSV per classifier.
		SensitivitySummary.main(new String[] {"results_example.txt"});
		for (String classifier : new String[] {"J48", "kNN", "PART"}) {
			List<String> lines = csv("sensitivity_" + classifier + ".csv");
			assertEquals("Zbior:;example", lines.get(0));
			assertEquals(6, lines.size());
			for (int row = 0; row < 3; row++) {
				// The limit -1 keeps trailing empty cells in the split.
				List<String> cells = List.of(lines.get(2 + row).split(";", -1));
				assertEquals(15, cells.size());
				// Each row: the class letter, an empty cell, then BASE and SOUP1 to SOUP12, 15
				// cells in all.
				List<String> expected = new ArrayList<>(List.of("ABC".substring(row, row + 1), "", sensitivity(matrices.get("BASE " + classifier), row)));
				for (int soup = 1; soup <= 12; soup++)
					expected.add(sensitivity(matrices.get("SOUP" + soup + " " + classifier), row));
				assertEquals(expected, cells);
			}
		}
	}

	@Test
	void sensitivitySummarySkipsAnEmptyFileAndReadsHeadersWithNoBlankLineBefore() throws Exception {
		Files.write(Paths.get("target/empty_results.txt"), new byte[0]);
		Files.write(Paths.get("target/sensitivities_hand.txt"), List.of("Sensitivities BASE J48", "A 0.50000", "B 1.00000",
				"Sensitivities SOUP1 J48", "A 0.25000", "B 0.75000"));
		// The empty file adds no rows; the header names the dataset of the second file.
		SensitivitySummary.main(new String[] {"target/empty_results.txt", "target/sensitivities_hand.txt"});
		List<String> lines = csv("sensitivity_J48.csv");
		assertEquals("Zbior:;hand", lines.get(0));
		// Columns absent from the file, SOUP2 to SOUP12, stay empty.
		assertEquals("A;;0.50000;0.25000;;;;;;;;;;;", lines.get(2));
		assertEquals("B;;1.00000;0.75000;;;;;;;;;;;", lines.get(3));
	}

	@Test
	void treeSizeParserSumsTheLoggedTreeSizes() throws Exception {
		TreeSizeParser.main(new String[] {"target/main.log"});
		Map<String, String> rows = new LinkedHashMap<>();
		for (String line : csv("tree_size.csv"))
			rows.put(line.substring(0, line.indexOf(';')), line);
		// A header plus one row for each of 34 labels, one per method besides the classifiers.
		assertEquals(1 + 34, rows.size());
		// Each pair is a CSV label and the log prefix its lines carry: option 1 is
		// minority_classes_parameter, option 2 minority_class_by_examples_no, and SOUP12 is
		// labelled C.ORDER SAFE SIM6.
		String[][] labelsAndPrefixes = {{"BASE", "BASE "}, {"OVO NCR 1", "OVO NCR minority_classes_parameter "},
				{"OVA SU 2", "OVA SU minority_class_by_examples_no "}, {"SOUP C.ORDER SAFE SIM6", "SOUP12 "}};
		for (String[] labelAndPrefix : labelsAndPrefixes) {
			List<Double> sizes = log.stream().filter(line -> line.startsWith(labelAndPrefix[1]))
					.map(line -> Double.parseDouble(line.substring(line.lastIndexOf(' ') + 1))).collect(Collectors.toList());
			double sum = sizes.stream().mapToDouble(Double::doubleValue).sum();
			// Each row holds the label, the count of matching log lines, and the mean and sum of
			// their last numbers.
			assertEquals(String.format("%s;%d;%.5f;%.5f", labelAndPrefix[0], sizes.size(), sum / sizes.size(), sum), rows.get(labelAndPrefix[0]));
		}
	}
}
