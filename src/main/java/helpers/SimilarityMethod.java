/*
 * Scores how well a set of examples sits among neighbours of similar classes, using configured
 * similarities between class labels. For each example, a NearestNeighboursSearch gives its
 * neighbour indices, and getClassLabel turns them into labels. calculateIndex then averages the
 * configured similarity between the example's label and each neighbour label. The public methods
 * return these averages per example, over the whole set, or split into minority and majority
 * classes.
 */
package helpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.util.Pair;

import lib.NearestNeighboursSearch;

import properties.ConfigFile;

import weka.core.Instance;
import weka.core.Instances;

public class SimilarityMethod
{
	/**
	 * The map keys are used as row indices into inputInstances, both for the neighbour search and
	 * for the example's own label. The map values are not read.
	 */
	public static Map<Integer, Double> calculateIndices(Map<Integer, Instance> instances, NearestNeighboursSearch nearestNeighboursSearch, Instances inputInstances, ConfigFile configFile,
			int similarityConfigurationNo)
	{
		Map<Integer, Double> indices = new HashMap<>();
		for(Map.Entry<Integer, Instance> instance : instances.entrySet())
		{
			int[] nearestNeighbours = nearestNeighboursSearch.calculateNearestNeighbours(instance.getKey());
			String instanceClassLabel = inputInstances.get(instance.getKey()).stringValue(inputInstances.classAttribute());
			List<String> nearestNeighboursClassLabels = getClassLabel(nearestNeighbours, inputInstances);
			double index = calculateIndex(instanceClassLabel, nearestNeighboursClassLabels, configFile, similarityConfigurationNo);

			indices.put(instance.getKey(), index);
		}

		return indices;
	}

	/**
	 * Averages every example's index over the set; an empty set gives 0 / 0, which is NaN.
	 */
	public static double calculateSafeLevel(Instances instances, int nearestNeighboursNo, ConfigFile configFile, int similarityConfigurationNo)
	{
		double safeLevel = 0;

		for(int i = 0; i < instances.size(); i++)
		{
			NearestNeighboursSearch nearestNeighboursSearch = new NearestNeighboursSearch(instances, nearestNeighboursNo);
			int[] nearestNeighbours = nearestNeighboursSearch.calculateNearestNeighbours(i);
			String instanceClassLabel = instances.get(i).stringValue(instances.classAttribute());
			List<String> nearestNeighboursClassLabels = getClassLabel(nearestNeighbours, instances);
			double index = calculateIndex(instanceClassLabel, nearestNeighboursClassLabels, configFile, similarityConfigurationNo);

			safeLevel += index;
		}
		safeLevel = safeLevel / instances.size();

		return safeLevel;
	}

	/**
	 * Membership follows the configured minority class names, and every other label counts as
	 * majority. A group with no examples yields NaN for its half of the pair (minority first,
	 * majority second).
	 */
	public static Pair<Double, Double> calculateSafeLevels(Instances instances, int nearestNeighboursNo, ConfigFile configFile, int similarityConfigurationNo)
	{
		double safeLevelForMinorityClasses = 0;
		double safeLevelForMajorityClasses = 0;
		int minorityExamplesNo = 0;
		int majorityExamplesNo = 0;

		List<String> minorityClasses = configFile.getMinorityClassesNames();

		for(int i = 0; i < instances.size(); i++)
		{
			NearestNeighboursSearch nearestNeighboursSearch = new NearestNeighboursSearch(instances, nearestNeighboursNo);
			int[] nearestNeighbours = nearestNeighboursSearch.calculateNearestNeighbours(i);
			String instanceClassLabel = instances.get(i).stringValue(instances.classAttribute());
			List<String> nearestNeighboursClassLabels = getClassLabel(nearestNeighbours, instances);
			double index = calculateIndex(instanceClassLabel, nearestNeighboursClassLabels, configFile, similarityConfigurationNo);

			if(minorityClasses.contains(instanceClassLabel))
			{
				safeLevelForMinorityClasses += index;
				minorityExamplesNo++;
			}
			else
			{
				safeLevelForMajorityClasses += index;
				majorityExamplesNo++;
			}

		}
		safeLevelForMinorityClasses = safeLevelForMinorityClasses / minorityExamplesNo;
		safeLevelForMajorityClasses = safeLevelForMajorityClasses / majorityExamplesNo;

		return new Pair<Double, Double>(safeLevelForMinorityClasses, safeLevelForMajorityClasses);
	}

	/**
	 * Mean of the configured similarities; for example, neighbour labels [A, B, B] with
	 * similarities 1.0, 0.5 and 0.5 to the example's class give 2.0 / 3 ≈ 0.667. An empty
	 * neighbour list gives NaN.
	 */
	private static double calculateIndex(String classLabel, List<String> nearestNeighbours, ConfigFile configFile, int similarityConfigurationNo)
	{
		double index = 0;
		for(String className : nearestNeighbours)
		{
			index += configFile.getSimilarityBetweenClasses(classLabel, className, similarityConfigurationNo);
		}
		index = index / nearestNeighbours.size();
		return index;
	}

	/**
	 * Keeps the neighbour order and duplicate labels, so each neighbour counts once in the mean.
	 */
	private static List<String> getClassLabel(int[] indexes, Instances instances)
	{
		List<String> classLabels = new ArrayList<String>();
		for(int i : indexes)
		{
			classLabels.add(instances.get(i).stringValue(instances.classAttribute()));
		}

		return classLabels;
	}

}
