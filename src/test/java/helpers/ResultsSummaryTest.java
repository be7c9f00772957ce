/*
 * Checks ResultsSummary: results are added per dataset with addResultToSummary, and writeToCSV
 * then writes one semicolon-separated file per measure and classifier into the working directory.
 * The first line of each file names the columns, so cell finds values by column name. The tests
 * cover which column and row a result lands in, zeros in unfilled cells, and the exceptions for
 * keys without a column.
 */
package helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ResultsSummaryTest {

	private static final List<Object> CLASSES = List.of("A", "B");
	private static final int[][] MATRIX = {{3, 1}, {1, 1}};

	/**
	 * Looks the column up by its header name, then returns that cell of the given row, so no
	 * assertion depends on column positions.
	 */
	private static String cell(String file, int row, String column) throws Exception {
		List<String> lines = Files.readAllLines(Paths.get(file));
		int index = List.of(lines.get(0).split(";")).indexOf(column);
		return lines.get(row).split(";")[index];
	}

	@Test
	void resultLandsInTheColumnOfItsMethodApproachAndOption() throws Exception {
		ResultsSummary summary = new ResultsSummary(2);
		summary.addResultToSummary("first", CLASSES, List.of("B"), Map.of(new ResultID("NCR", "kNN", "minority_class_by_examples_no", "OVA"), MATRIX));
		summary.addResultToSummary("second", CLASSES, List.of("B"), Map.of(new ResultID("SOUP4", "PART", "", ""), MATRIX));
		summary.writeToCSV();
		// The matrix gets A right 3 times of 4 and B once of 2, so the G-mean is sqrt(0.75 * 0.5).
		String gmean = String.format("%.5f", Math.sqrt(0.75 * 0.5));
		String zero = String.format("%.5f", 0.0);
		assertEquals("first", cell("gmean_kNN.csv", 1, "Dataset"));
		assertEquals(gmean, cell("gmean_kNN.csv", 1, "OVA NCR 2"));
		// The other option's column, and the other dataset's row, hold zero rather than blanks.
		assertEquals(zero, cell("gmean_kNN.csv", 1, "OVA NCR 1"));
		assertEquals(zero, cell("gmean_kNN.csv", 2, "OVA NCR 2"));
		// For B, precision and recall are both 1/2, so both the minority average and F1 are 0.5.
		assertEquals(String.format("%.5f", 0.5), cell("average_minority_PART.csv", 2, "SOUP CH.MIN.ORDER UNSAFE SIM1"));
		assertEquals(String.format("%.5f", 0.5), cell("F1_score_minority_PART.csv", 2, "SOUP CH.MIN.ORDER UNSAFE SIM1"));
		// No J48 result was added, yet the J48 file still has its header and two dataset rows.
		assertEquals(3, Files.readAllLines(Paths.get("gmean_J48.csv")).size());
	}

	@Test
	void rowsOfDatasetsNeverAddedAreLeftOut() throws Exception {
		ResultsSummary summary = new ResultsSummary(3);
		summary.addResultToSummary("only", CLASSES, List.of("B"), Map.of(new ResultID("BASE", "J48", "", ""), MATRIX));
		summary.writeToCSV();
		// One dataset added of room for three: only the header and that one row are written.
		assertEquals(2, Files.readAllLines(Paths.get("gmean_J48.csv")).size());
	}

	@Test
	void unknownClassifierOrColumnThrows() {
		ResultsSummary summary = new ResultsSummary(2);
		// A classifier with no file, or a ROS run with no option under OVO, ends in a
		// NullPointerException.
		assertThrows(NullPointerException.class, () -> summary.addResultToSummary("d", CLASSES, List.of("B"), Map.of(new ResultID("BASE", "SVM", "", ""), MATRIX)));
		assertThrows(NullPointerException.class, () -> summary.addResultToSummary("d", CLASSES, List.of("B"), Map.of(new ResultID("ROS", "J48", "", "OVO"), MATRIX)));
	}
}
