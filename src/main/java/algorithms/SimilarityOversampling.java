/*
 * Oversamples one named class by duplicating its instances in order of a similarity score until it
 * matches the combined size of all other classes. The -C option names the class and -F loads a
 * ConfigFile. batchFinished splits the buffered input per class, scores the minority instances
 * with a nearest-neighbour search over the whole input, ranks them by score and appends copies to
 * the input buffer, which is then pushed in full.
 */
package algorithms;

import helpers.DataSplitter;
import helpers.SimilarityMethod;

import java.util.ArrayList;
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

public class SimilarityOversampling extends Filter {
    private String minorityClass;
    private ConfigFile configFile;
    /**
     * Neighbour count handed to NearestNeighboursSearch; setOptions leaves it at its default.
     */
    private int nearestNeighboursNo = 5;
    /**
     * Passed through to SimilarityMethod.calculateIndices as the configuration number.
     */
    private int similarityConfigurationNo = 2;

    public String globalInfo() {
        return "Similarity OverSampling Filter";
    }

    public static void main(String[] args) {
        runFilter(new SimilarityOversampling(), args);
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

        // Total minus twice the minority count equals the other classes' size minus the minority
        // size: 100 instances with 20 minority give 60 copies.
        int difference = inputInstances.size() - 2 * dataset.get(getMinorityClass()).size();

        if (difference > 0) {
            NearestNeighboursSearch nearestNeighboursSearch = new NearestNeighboursSearch(inputInstances, getNearestNeighboursNo());
            Map<Integer, Double> indices = SimilarityMethod.calculateIndices(dataset.get(minorityClass),
                    nearestNeighboursSearch,
                    inputInstances,
                    configFile,
                    similarityConfigurationNo);

            List<Integer> sortedExamples = new ArrayList<>();

            // Rebuilding the map in ascending key order makes the next sort, which is stable,
            // break score ties by the smaller index.
            indices = indices.entrySet().stream()
                    .sorted((k1, k2) -> k1.getKey().compareTo(k2.getKey()))
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue,
                            (e1, e2) -> e1, LinkedHashMap::new));
            // Keys are positions in inputInstances, and the ranking puts the highest scores first.
            indices.entrySet().stream()
                    .sorted(Map.Entry.<Integer, Double>comparingByValue().reversed())
                    .forEachOrdered(x -> sortedExamples.add(x.getKey()));

            List<Integer> examplesToCopy = new ArrayList<>();
            // The modulus repeats the ranking when more copies are needed than there are ranked
            // examples: ranking [7, 3, 9] with difference 5 copies 7, 3, 9, 7, 3.
            for (int i = 0; i < difference; i++)
                examplesToCopy.add(sortedExamples.get(i % sortedExamples.size()));

            for (Integer example: examplesToCopy) {
                // Copies are appended at the end, so the positions taken from the ranking still
                // refer to the original instances.
                inputInstances.add(inputInstances.get(example));
            }
        }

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
