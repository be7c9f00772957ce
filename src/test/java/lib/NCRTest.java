/*
 * Runs NCR through Filter.useFilter with three neighbours and a minority label that ARFF quotes,
 * and checks exactly which examples are kept and in what order.
 */
package lib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import helpers.TestData;

import weka.core.Instance;
import weka.core.Instances;
import weka.filters.Filter;

class NCRTest {

	@Test
	void cleansTheNeighbourhoodOfTheMinorityClass() throws Exception {
		List<String> rows = new ArrayList<>();
		for (int x = 0; x <= 9; x++)
			rows.add(x + ",M");
		// 20.5 is an M example among the minority block at 20 to 23, and 4.4 a minority example
		// among the M examples 0 to 9.
		rows.add("20.5,M");
		for (String x : new String[] {"20", "21", "22", "23", "4.4"})
			rows.add(x + ",'m m'");
		// a minority label that ARFF quotes
		Instances data = TestData.arff(new String[] {"x numeric", "class {M,'m m'}"}, rows.toArray(new String[0]));

		NCR ncr = new NCR();
		ncr.setNearestNeighboursNo(3);
		ncr.setMinorityClass("m m");
		ncr.setInputFormat(data);
		Instances cleaned = Filter.useFilter(data, ncr);

		List<String> kept = new ArrayList<>();
		for (Instance instance : cleaned)
			kept.add(instance.stringValue(1) + instance.value(0));
		// 3, 4 and 5 go as the three M neighbours of 4.4, and 20.5 goes because its neighbours 20,
		// 21 and 22 are all minority.
		assertEquals(List.of("M0.0", "M1.0", "M2.0", "M6.0", "M7.0", "M8.0", "M9.0",
				"m m20.0", "m m21.0", "m m22.0", "m m23.0", "m m4.4"), kept);
	}
}
