/*
 * Checks NearestNeighboursSearch: that its HVDM distance matrix is unchanged when the numeric
 * attributes are rescaled linearly, and how neighbours are ordered and ties broken.
 */
package lib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import helpers.TestData;

import weka.core.Instances;

class NearestNeighboursSearchTest {

	@Test
	void distanceNormalisedByRangeIgnoresLinearRescaling() throws Exception {
		Instances data = TestData.example();
		Instances rescaled = new Instances(data);
		// The first two attributes are mapped from their range onto 0 to 0.9; a distance divided
		// by the attribute's range is then unchanged.
		for (int a = 0; a < 2; a++) {
			double min = data.attributeStats(a).numericStats.min;
			double max = data.attributeStats(a).numericStats.max;
			for (int i = 0; i < data.size(); i++)
				rescaled.get(i).setValue(a, 0.9 * (data.get(i).value(a) - min) / (max - min));
		}
		double[][] distances = new NearestNeighboursSearch(data, 5).getM_hvdm();
		double[][] rescaledDistances = new NearestNeighboursSearch(rescaled, 5).getM_hvdm();
		for (int i = 0; i < data.size(); i++)
			assertArrayEquals(distances[i], rescaledDistances[i], 1e-9);
	}

	@Test
	void neighboursByDistanceTiesToLargerIndexWithoutTheExampleItself() throws Exception {
		Instances data = TestData.arff(new String[] {"x numeric", "class {a,b}"},
				"0,a", "1,a", "3,b", "-1,b", "2,a", "10,b");
		NearestNeighboursSearch search = new NearestNeighboursSearch(data, 4);
		// from x=1: x=0 and x=2 at 1 (index 4 before 0), then x=3 and x=-1 at 2 (index 3 before 2)
		assertArrayEquals(new int[] {4, 0, 3, 2}, search.calculateNearestNeighbours(1));
		// The no-argument call is expected to give one neighbour list per example.
		assertEquals(data.size(), search.calculateNearestNeighbours().length);
	}
}
