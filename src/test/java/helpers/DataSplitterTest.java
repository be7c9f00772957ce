/*
 * Checks DataSplitter's splitting, counting and ranking helpers on eight rows whose classes appear
 * out of declaration order, B before A, and whose declared class D has no rows.
 */
package helpers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import javafx.util.Pair;

import weka.core.Instances;

class DataSplitterTest {

	private static Instances data() throws Exception {
		// A holds the even x values at indices 1, 3, 5 and 7; B and C have 2 each and D none.
		return TestData.arff(new String[] {"x numeric", "class {A,B,C,D}"}, "1,B", "2,A", "3,C", "4,A", "5,B", "6,A", "7,C", "8,A");
	}

	@Test
	void splitsByClassKeepingOrderAndIndices() throws Exception {
		Instances data = data();
		Map<String, Instances> split = DataSplitter.splitDataSet(data);
		// Only three subsets: D, declared but empty, gets none.
		assertEquals(3, split.size());
		assertArrayEquals(new double[] {2, 4, 6, 8}, split.get("A").attributeToDoubleArray(0));
		assertEquals(Set.of(1, 3, 5, 7), DataSplitter.splitDatasetPerClass(data).get("A").keySet());
		assertEquals(new Pair<>("A", 4), DataSplitter.getMajorityClasses(split));
	}

	@Test
	void countsNamesAndRanks() throws Exception {
		Instances data = data();
		// Names come in order of first appearance, not declaration.
		assertEquals(List.of("B", "A", "C"), DataSplitter.getClassesNames(data));
		// Counts follow the requested order and give 0 for the empty D.
		assertEquals(List.of(2, 4, 0), DataSplitter.getClassesExamplesNo(data, List.of("C", "A", "D")));
		assertEquals(List.of("B", "A"), DataSplitter.rankClassesByExamplesNo(data, List.of("A", "B"), "ascending"));
		assertEquals(List.of("A", "B"), DataSplitter.rankClassesByExamplesNo(data, List.of("B", "A"), "descending"));
		// Majority names are the given classes minus the minority list, in their given order.
		assertEquals(List.of("A", "D"), DataSplitter.getMajorityClassesNames(List.of("A", "B", "C", "D"), List.of("B", "C")));
	}

	@Test
	void quotedLabelsKeepTheirNames() throws Exception {
		Instances data = TestData.arff(new String[] {"x numeric", "class {'a 1','b 2'}"}, "1,'b 2'", "2,'a 1'", "3,'b 2'");
		assertEquals(List.of("a 1", "b 2"), DataSplitter.rankClassesByExamplesNo(data, DataSplitter.getClassesNames(data), "ascending"));
	}
}
