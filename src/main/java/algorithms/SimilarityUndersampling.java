/*
 * Removes instances of a non-minority class in order of a similarity score so that the
 * non-minority count can fall to the minority count. The -C option names the minority class and -F
 * loads a ConfigFile. batchFinished splits the buffered input per class, scores the chosen class
 * with a nearest-neighbour search over the whole input, deletes its lowest-scored instances from
 * the input buffer and pushes what remains.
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

public class SimilarityUndersampling extends Filter {
    private String minorityClass;
    private ConfigFile configFile;
    /**
     * Neighbour count for NearestNeighboursSearch; the options leave it at 5 unless a setter
     * changes it.
     */
    private int nearestNeighboursNo = 5;
    /**
     * Handed unchanged to SimilarityMethod.calculateIndices.
     */
    private int similarityConfigurationNo = 2;

    public String globalInfo() {
        return "Similarity UnderSampling Filter";
    }

    public static void main(String[] args) {
        runFilter(new SimilarityUndersampling(), args);
    }

    @Override
    public void setOptions(String[] options) throws Exception {
        setMinorityClass(Utils.getOption('C', options));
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

        // With two classes of 80 and 20, difference is 100 - 40 = 60, so 60 of the 80 are deleted,
        // leaving 20 of each.
        int difference = inputInstances.size() - 2 * dataset.get(getMinorityClass()).size();
        String majorityClassName = "";
        // With more than two classes only the last non-minority class in map order is scored and
        // trimmed, while difference still counts all of them, so that class may be removed whole.
        for (Map.Entry<String, Map<Integer, Instance>> data : dataset.entrySet())
            if (!data.getKey().equals(getMinorityClass()))
                majorityClassName = data.getKey();

        if (difference > 0) {
            // The neighbour search is built on the full input before any deletion.
            NearestNeighboursSearch nearestNeighboursSearch = new NearestNeighboursSearch(inputInstances, getNearestNeighboursNo());
            Map<Integer, Double> indices = SimilarityMethod.calculateIndices(dataset.get(majorityClassName),
                    nearestNeighboursSearch,
                    inputInstances,
                    configFile,
                    similarityConfigurationNo);

            List<Integer> sortedExamples = new ArrayList<>();

            // Ordering by key first makes the value sort below, which is stable, break score ties
            // by the smaller index.
            indices = indices.entrySet().stream()
                    .sorted((k1, k2) -> k1.getKey().compareTo(k2.getKey()))
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue,
                            (e1, e2) -> e1, LinkedHashMap::new));
            // Ranks the keys, which are positions in inputInstances, from the highest score down.
            indices.entrySet().stream()
                    .sorted(Map.Entry.<Integer, Double>comparingByValue().reversed())
                    .forEachOrdered(x -> sortedExamples.add(x.getKey()));

            List<Integer> examplesToDelete = new ArrayList<>();
            // Walks up from the lowest-ranked end, taking difference examples, or all of them when
            // fewer, those with the smallest scores.
            for (int i = sortedExamples.size() - 1; i >= Math.max(0, sortedExamples.size() - difference); i--)
                examplesToDelete.add(sortedExamples.get(i));

             // Sorting ascending and then reversing deletes the largest positions first, keeping
             // the smaller stored positions valid as the buffer shrinks.
             Collections.sort(examplesToDelete);
             Collections.reverse(examplesToDelete);
             for (Integer example: examplesToDelete)
                 inputInstances.delete(example);
        }

        // The buffer is pushed after deletion and before flushInput clears it.
        for (Instance instance : inputInstances)
            push(instance);

        flushInput();
        m_NewBatch = true;
        m_FirstBatchDone = true;
        return (numPendingOutput() != 0);
    }

    public void setMinorityClass(String minorityClass) {
        this.minorityClass = minorityClass;
    }

    public String getMinorityClass() {
        return minorityClass;
    }

    public ConfigFile getConfigFile() {
        return configFile;
    }

    public void setConfigFile(ConfigFile configFile) {
        this.configFile = configFile;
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
}
