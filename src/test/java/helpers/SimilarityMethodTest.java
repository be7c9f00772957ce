package helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import javafx.util.Pair;

import lib.NearestNeighboursSearch;

import properties.ConfigFile;

import weka.core.Instances;

class SimilarityMethodTest {

	// two neighbours each, ties to the larger index: 0 -> 1 M, 2 m; 1 -> 2 m, 0 M; 2 -> 1 M, 0 M;
	// 5 -> 6 m, 2 m; 6 -> 5 m, 10 M; 10 -> 6 m, 5 m
	private static Instances data() throws Exception {
		return TestData.arff(new String[] {"x numeric", "class {M,m}"}, "0,M", "1,M", "2,m", "5,m", "6,m", "10,M");
	}

	@Test
	void indexIsTheMeanSimilarityOfTheNeighboursClasses() throws Exception {
		Instances data = data();
		ConfigFile configFile = TestData.config("minority_classes_names=m");
		// Indices are keyed by the position in data of each minority example.
		Map<Integer, Double> indices = SimilarityMethod.calculateIndices(DataSplitter.splitDatasetPerClass(data).get("m"),
				new NearestNeighboursSearch(data, 2), data, configFile, 2);
		// configuration 2: the same class 1, minority and majority 0.15
		assertEquals(Map.of(2, 0.15, 3, 1.0, 4, (1 + 0.15) / 2), indices);
	}

	@Test
	void safeLevelsOfMinorityAndMajority() throws Exception {
		ConfigFile configFile = TestData.config("minority_classes_names=m");
		// configuration 3: the share of neighbours of the example's own class, m (0 + 1 + 0.5) / 3
		// and M (0.5 + 0.5 + 0) / 3
		Pair<Double, Double> safeLevels = SimilarityMethod.calculateSafeLevels(data(), 2, configFile, 3);
		assertEquals(0.5, safeLevels.getKey(), 1e-12);
		assertEquals(1 / 3.0, safeLevels.getValue(), 1e-12);
		// the same with a minority label that ARFF quotes
		Instances quoted = data();
		quoted.renameAttributeValue(quoted.classAttribute(), "m", "m m");
		// Renaming the label must change neither level.
		assertEquals(safeLevels, SimilarityMethod.calculateSafeLevels(quoted, 2, TestData.config("minority_classes_names=m m"), 3));
	}
}
