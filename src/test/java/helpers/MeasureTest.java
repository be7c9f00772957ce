/*
 * Checks Measure's per-class counts and summary scores on a fixed 3 by 3 confusion matrix whose
 * rows are actual and columns predicted classes, with B and C as the minority classes.
 */
package helpers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MeasureTest {

	private static final List<Object> CLASSES = List.of("A", "B", "C");

	private final Measure measure = new Measure(new int[][] {{5, 1, 0}, {2, 6, 1}, {0, 1, 4}}, CLASSES, List.of("B", "C"));

	@Test
	void tpFnFpTnPerClass() {
		// Each row is TP, FN, FP, TN; for B, TP 6, FN 2 + 1 = 3, FP 1 + 1 = 2, and TN is 20 - 11 =
		// 9.
		assertArrayEquals(new int[][] {{5, 1, 2, 12}, {6, 3, 2, 9}, {4, 1, 1, 14}}, measure.getBinaryConfusionMatrixValuesForEachClass());
	}

	@Test
	void sensitivitiesGmeanAndAverageMinority() {
		assertEquals(Map.of("A", 5 / 6.0, "B", 6 / 9.0, "C", 4 / 5.0), measure.getSensitivityPerClass());
		// The G-mean is the cube root of all three sensitivities, and the minority average covers
		// B and C only.
		assertEquals(Math.cbrt(5 / 6.0 * 6 / 9.0 * 4 / 5.0), measure.getGmean(), 1e-12);
		assertEquals((6 / 9.0 + 4 / 5.0) / 2, measure.getAverageMinority(), 1e-12);
	}

	@Test
	void f1PerMinorityClassIsZeroWhereUndefined() {
		// B: precision 6/8, recall 6/9; C: precision 4/5, recall 4/5
		assertEquals(2 * 0.75 * (6 / 9.0) / (0.75 + 6 / 9.0), measure.getF1ScorePerClass().get("B"), 1e-12);
		assertEquals(0.8, measure.getF1ScorePerClass().get("C"), 1e-12);
		assertEquals(2, measure.getF1ScorePerClass().size());
		// C is never predicted and has no true positive: 0/0
		Measure neverPredicted = new Measure(new int[][] {{3, 0, 0}, {0, 2, 0}, {1, 1, 0}}, CLASSES, List.of("C"));
		assertEquals(Map.of("C", 0.0), neverPredicted.getF1ScorePerClass());
		assertEquals(0.0, neverPredicted.getGmean());
	}
}
