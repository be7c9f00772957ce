/*
 * Runs the preprocessing filters through Weka's Filter.useFilter, on the shipped example and on
 * small one-attribute sets, and checks the class counts and which examples are kept or copied. The
 * helper filter calls setInputFormat before useFilter, because a Weka filter must know its input
 * format first. The similarity filters also get a minority class, a ConfigFile and a neighbour
 * count through setters before they run. The main entry points are called with command-line flags,
 * and their output files are read back.
 */
package algorithms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.jupiter.api.Test;

import helpers.TestData;

import properties.ConfigFile;

import weka.core.Instances;
import weka.filters.Filter;

class FiltersTest {

	/**
	 * One numeric attribute and a two-label class, M and m, for the similarity tests.
	 */
	private static final String[] X = {"x numeric", "class {M,m}"};

	private static Instances filter(Filter filter, Instances data) throws Exception {
		filter.setInputFormat(data);
		return Filter.useFilter(data, filter);
	}

	/**
	 * Value of the first attribute of the final example; the SOUP test expects its single copy
	 * there.
	 */
	private static double lastX(Instances data) {
		return data.get(data.size() - 1).value(0);
	}

	@Test
	void filterMainsTakeMinorityClassAndConfigFile() throws Exception {
		// Old outputs are removed first, so the counts come from this run's files.
		Files.deleteIfExists(Paths.get("target/ros.arff"));
		Files.deleteIfExists(Paths.get("target/soup.arff"));
		// -C C names C as the minority class; C is expected to grow from 8 to 52, the sum of A's
		// 40 and B's 12, while A and B stay as they are.
		RandomOversampling.main(new String[] {"-i", "data/example.arff", "-o", "target/ros.arff", "-c", "last", "-C", "C"});
		assertEquals(Map.of("A", 40, "B", 12, "C", 52), TestData.counts(TestData.read("target/ros.arff")));

		SimilarityOversamplingUndersamplingPreprocessing.main(new String[] {"-i", "data/example.arff", "-o", "target/soup.arff", "-c", "last", "-F", "data/config_file_example"});
		// ceil((smallest majority 40 + largest minority 12) / 2)
		assertEquals(Map.of("A", 26, "B", 26, "C", 26), TestData.counts(TestData.read("target/soup.arff")));
	}

	@Test
	void globalCSBringsEveryClassToTheLargest() throws Exception {
		// In the example A holds 40, B 12 and C 8, so B and C are raised to 40.
		assertEquals(Map.of("A", 40, "B", 40, "C", 40), TestData.counts(filter(new GlobalCS(), TestData.example())));
	}

	@Test
	void randomUndersamplingCutsTheRestToTheMinority() throws Exception {
		// a minority label that ARFF quotes
		Instances data = TestData.example();
		data.renameAttributeValue(data.classAttribute(), "C", "C c");
		RandomUndersampling rus = new RandomUndersampling();
		rus.setMinorityClass("C c");
		Map<String, Integer> counts = TestData.counts(filter(rus, data));
		// Both are 8: C keeps all 8 of its examples, and the 52 of A and B together are cut to 8.
		assertEquals(8, counts.get("C c"));
		assertEquals(8, counts.getOrDefault("A", 0) + counts.getOrDefault("B", 0));
	}

	@Test
	void similarityOversamplingCopiesHighestScoredFirst() throws Exception {
		// with one neighbour, 10 and 11 are safe (score 1) and 5.4 is not (0.15)
		Instances data = TestData.arff(X, "0,M", "1,M", "2,M", "3,M", "4,M", "5,M", "6,M", "10,m", "11,m", "5.4,m");
		SimilarityOversampling so = new SimilarityOversampling();
		so.setMinorityClass("m");
		so.setConfigFile(TestData.config("minority_classes_names=m"));
		// With one neighbour, each minority example's score follows from the class of its single
		// nearest example.
		so.setNearestNeighboursNo(1);
		Instances result = filter(so, data);
		// m grows from 3 to 7 to match M.
		assertEquals(Map.of("M", 7, "m", 7), TestData.counts(result));
		// The four copies follow the ten inputs at indices 10 to 13; after 10, 11 and 5.4 the
		// fourth copy is 10 again.
		double[] copies = new double[4];
		for (int i = 0; i < 4; i++)
			copies[i] = result.get(10 + i).value(0);
		assertArrayEquals(new double[] {10, 11, 5.4, 10}, copies);
	}

	@Test
	void similarityUndersamplingRemovesLowestScored() throws Exception {
		// M has 5 examples and m 3, so two M examples go; 5.5 and 6.5 lie next to m examples and
		// are dropped, which leaves 2.0 at index 2 and the first m, 5.0, at index 3.
		Instances data = TestData.arff(X, "0,M", "1,M", "2,M", "5.5,M", "6.5,M", "5,m", "6,m", "7,m");
		SimilarityUndersampling su = new SimilarityUndersampling();
		su.setMinorityClass("m");
		su.setConfigFile(TestData.config("minority_classes_names=m"));
		su.setNearestNeighboursNo(1);
		Instances result = filter(su, data);
		assertEquals(Map.of("M", 3, "m", 3), TestData.counts(result));
		assertEquals(2.0, result.get(2).value(0));
		assertEquals(5.0, result.get(3).value(0));
	}

	@Test
	void similarityUndersamplingTrimsOneOfThreeClassesAtMostWhole() throws Exception {
		SimilarityUndersampling su = new SimilarityUndersampling();
		su.setMinorityClass("C");
		su.setConfigFile(TestData.config("minority_classes_names=B,C"));
		// 60 - 2 * 8 = 44 to delete from B, the last other class in map order, which holds 12
		assertEquals(Map.of("A", 40, "C", 8), TestData.counts(filter(su, TestData.example())));
	}

	@Test
	void soupBringsEveryClassToTheMeanAndCopiesFromTheFlaggedEnd() throws Exception {
		String[] attributes = {"x numeric", "class {A,B,C}"};
		String[] rows = {"0,A", "1,A", "2,A", "3,A", "4,A", "5,A", "6,A", "7,A",
				"30,B", "31,B", "32,B", "33,B", "34,B", "50,C", "51,C", "0.4,C"};
		// priority and nearest_neighbours_SOUP come from the config; the loop runs SOUP once from
		// the safe end and once from the unsafe end.
		ConfigFile configFile = TestData.config("minority_classes_names=C", "priority=A,B,C", "nearest_neighbours_SOUP=1");
		for (boolean safe : new boolean[] {true, false}) {
			SimilarityOversamplingUndersamplingPreprocessing soup = new SimilarityOversamplingUndersamplingPreprocessing();
			soup.setConfigFile(configFile);
			soup.setStartOversamplingSafe(safe);
			Instances result = filter(soup, TestData.arff(attributes, rows));
			// ceil((smallest majority 5 + largest minority 3) / 2)
			assertEquals(Map.of("A", 4, "B", 4, "C", 4), TestData.counts(result));
			// the one copy of C: the safe 50, or 0.4 among the A examples
			assertEquals(safe ? 50.0 : 0.4, lastX(result));
		}
	}
}
