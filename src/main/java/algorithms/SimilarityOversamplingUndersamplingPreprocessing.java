/*
 * Brings each class toward one shared target size, first trimming classes above it and then
 * duplicating classes below it, choosing instances by a similarity score. The ConfigFile supplies
 * class priority, minority class names and the neighbour count. The target is the rounded-up
 * midpoint between the smallest majority class and the largest minority class. Each class is
 * scored with a fresh nearest-neighbour search over the current input, changes are made to the
 * input buffer in place, and the per-class split is rebuilt after each change so later classes see
 * current positions.
 */
package algorithms;

import helpers.DataSplitter;
import helpers.SimilarityMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lib.NearestNeighboursSearch;

import properties.ConfigFile;

import weka.core.Instance;
import weka.core.Instances;
import weka.core.Utils;
import weka.filters.Filter;

public class SimilarityOversamplingUndersamplingPreprocessing extends Filter {
    private ConfigFile configFile;
    private int nearestNeighboursNo = 5;
    /**
     * When true, oversampling copies the highest-scored instances first; when false, the
     * lowest-scored first.
     */
    private boolean startOversamplingSafe = true;
    private int similarityConfigurationNo = 2;
    /**
     * When true, the oversampling pass visits classes in reverse priority order.
     */
    private boolean changeMinorityClassesOrder = true;

    public static void main(String[] args) {
        runFilter(new SimilarityOversamplingUndersamplingPreprocessing(), args);
    }

    @Override
    public void setOptions(String[] options) throws Exception {
        setConfigFile(new ConfigFile(Utils.getOption('F', options)));
        super.setOptions(options);
    }

    @Override
    public boolean setInputFormat(Instances instanceInfo) {
        try {
            super.setInputFormat(instanceInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setOutputFormat(instanceInfo);
        return true;
    }

    @Override
    public boolean batchFinished() throws Exception {
        Instances inputInstances = getInputFormat();
        Map<String, Map<Integer, Instance>> dataset = DataSplitter.splitDatasetPerClass(inputInstances);

        List<String> classesNamesByPriority = new ArrayList<>();
        // Collections.reverse later acts on this copy rather than on the list the ConfigFile
        // returned.
        classesNamesByPriority.addAll(configFile.getClassesPriority());

        List<String> majorityClassesNames = DataSplitter.getMajorityClassesNames(classesNamesByPriority,
                configFile.getMinorityClassesNames());

        int minMajorityClassNo = 0;
        int maxMinorityClassNo = 0;
        // The flag lets the first majority class set the minimum regardless of the starting 0.
        boolean firstMajorityClass = true;
        for (String majorityClass: majorityClassesNames) {
            int majorityClassNo = dataset.get(majorityClass).size();
            if (firstMajorityClass || majorityClassNo < minMajorityClassNo)
                minMajorityClassNo = majorityClassNo;
            firstMajorityClass = false;
        }
        for (String minorityClass: configFile.getMinorityClassesNames()) {
            int minorityClassNo = dataset.get(minorityClass).size();
            if (minorityClassNo > maxMinorityClassNo)
                maxMinorityClassNo = minorityClassNo;
        }
        // Example: a smallest majority class of 50 and a largest minority class of 15 give
        // ceil(32.5) = 33; the target is fixed here and not recomputed after trimming.
        int meanBetweenSmallestMajorityAndLargestMinorityClass = (int) Math.ceil((minMajorityClassNo + maxMinorityClassNo) / 2.0);

        // Classes are trimmed in priority order; a class exactly at the target is left alone by
        // both passes.
        for (String className: classesNamesByPriority) {
            if (dataset.get(className).size() > meanBetweenSmallestMajorityAndLargestMinorityClass) {
                NearestNeighboursSearch nearestNeighboursSearch = new NearestNeighboursSearch(inputInstances, nearestNeighboursNo);
                Map<Integer, Double> indices = SimilarityMethod.calculateIndices(dataset.get(className),
                        nearestNeighboursSearch,
                        inputInstances,
                        configFile,
                        similarityConfigurationNo);

                List<Integer> sortedExamples = new ArrayList<>();

                indices = indices.entrySet().stream()
                        .sorted((k1, k2) -> k1.getKey().compareTo(k2.getKey()))
                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue,
                                (e1, e2) -> e1, LinkedHashMap::new));
                indices.entrySet().stream()
                        .sorted(Map.Entry.<Integer, Double>comparingByValue().reversed())
                        .forEachOrdered(x -> sortedExamples.add(x.getKey()));

                // Example: a class of 50 with target 33 loses its 17 lowest-scored instances,
                // taken from the tail of the descending ranking.
                int difference = dataset.get(className).size() - meanBetweenSmallestMajorityAndLargestMinorityClass;

                List<Integer> examplesToDelete = new ArrayList<>();
                for (int i = sortedExamples.size() - 1; i >= sortedExamples.size() - difference; i--)
                    examplesToDelete.add(sortedExamples.get(i));

                // Deleting positions from highest to lowest keeps the remaining positions valid
                // while the buffer shrinks.
                Collections.sort(examplesToDelete);
                Collections.reverse(examplesToDelete);
                for (Integer example: examplesToDelete)
                    inputInstances.delete(example);

                // refresh the split so the next steps use the updated dataset
                dataset = DataSplitter.splitDatasetPerClass(inputInstances);
            }
        }

        if (isChangeMinorityClassesOrder())
            Collections.reverse(classesNamesByPriority);

        for (String className: classesNamesByPriority) {
            // Sizes here reflect the trimming pass but are compared with the target computed from
            // the original sizes.
            if (dataset.get(className).size() < meanBetweenSmallestMajorityAndLargestMinorityClass) {
                NearestNeighboursSearch nearestNeighboursSearch = new NearestNeighboursSearch(inputInstances, nearestNeighboursNo);
                Map<Integer, Double> indices = SimilarityMethod.calculateIndices(dataset.get(className),
                        nearestNeighboursSearch,
                        inputInstances,
                        configFile,
                        similarityConfigurationNo);
                List<Integer> sortedExamples = new ArrayList<>();

                indices = indices.entrySet().stream()
                        .sorted((k1, k2) -> k1.getKey().compareTo(k2.getKey()))
                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue,
                                (e1, e2) -> e1, LinkedHashMap::new));

                // The ranking direction comes from startOversamplingSafe; ties still fall to the
                // smaller index because the map was first ordered by key.
                indices.entrySet().stream()
                        .sorted(isStartOversamplingSafe() ? Map.Entry.<Integer, Double>comparingByValue().reversed() : Map.Entry.<Integer, Double>comparingByValue())
                        .forEachOrdered(x -> sortedExamples.add(x.getKey()));

                int difference = meanBetweenSmallestMajorityAndLargestMinorityClass - dataset.get(className).size();
                List<Integer> examplesToCopy = new ArrayList<>();
                // The modulus cycles through the ranking: a class of 10 with target 33 needs 23
                // copies, so with 10 ranked examples each is copied twice and the first 3 once
                // more.
                for (int i = 0; i < difference; i++)
                    examplesToCopy.add(sortedExamples.get(i % sortedExamples.size()));

                for (Integer example: examplesToCopy) {
                    // Copies go to the end, so the ranked indices stay valid while appending.
                    inputInstances.add(inputInstances.get(example));
                }

                // refresh the split so the next steps use the updated dataset
                dataset = DataSplitter.splitDatasetPerClass(inputInstances);
            }
        }

        // The buffer now holds the trimmed and extended data; it is pushed in full before
        // flushInput clears it.
        for (Instance instance : inputInstances)
            push(instance);

        flushInput();
        m_NewBatch = true;
        m_FirstBatchDone = true;
        return (numPendingOutput() != 0);
    }

    public ConfigFile getConfigFile() {
        return configFile;
    }

    public void setConfigFile(ConfigFile configFile) {
        this.configFile = configFile;
        // Loading a config also overwrites the neighbour count, so setNearestNeighboursNo only
        // takes effect when called after setConfigFile.
        this.nearestNeighboursNo = configFile.getNearestNeigboursSOUP();
    }

    public int getNearestNeighboursNo() {
        return nearestNeighboursNo;
    }

    public void setNearestNeighboursNo(int nearestNeighboursNo) {
        this.nearestNeighboursNo = nearestNeighboursNo;
    }

    public int getSimilarityConfigurationNo() {
        return similarityConfigurationNo;
    }

    public void setSimilarityConfigurationNo(int similarityConfigurationNo) {
        this.similarityConfigurationNo = similarityConfigurationNo;
    }

    public boolean isStartOversamplingSafe() {
        return startOversamplingSafe;
    }

    public void setStartOversamplingSafe(boolean startOversamplingSafe) {
        this.startOversamplingSafe = startOversamplingSafe;
    }

    public boolean isChangeMinorityClassesOrder() {
        return changeMinorityClassesOrder;
    }

    public void setChangeMinorityClassesOrder(boolean changeMinorityClassesOrder) {
        this.changeMinorityClassesOrder = changeMinorityClassesOrder;
    }
}
