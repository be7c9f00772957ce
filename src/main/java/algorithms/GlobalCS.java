/*
 * Balances a Weka dataset by oversampling each class smaller than the majority count up to that
 * count, while classes at or above it pass through once. The buffered input is split per class,
 * each smaller class is copied a whole number of times and then topped up with random picks, and
 * the collected list is pushed in class-map order before the input buffer is flushed.
 */
package algorithms;

import helpers.DataSplitter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javafx.util.Pair;

import weka.core.Instance;
import weka.core.Instances;
import weka.filters.Filter;

public class GlobalCS extends Filter {
    public String globalInfo() {
        return "Simple GloabalCS Filter";
    }

    public static void main(String[] args) {
        runFilter(new GlobalCS(), args);
    }

    @Override
    public boolean setInputFormat(Instances instanceInfo) {
        try {
            super.setInputFormat(instanceInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Output keeps the input's attributes unchanged, and returning true tells Weka the output
        // format is known at once; an exception from the superclass is only printed and setup
        // still proceeds.
        setOutputFormat(instanceInfo);
        return true;
    }

    @Override
    public boolean batchFinished() throws Exception {
        Map<String, Instances> dataset = DataSplitter.splitDataSet(getInputFormat());
        Pair<String,Integer> majorityClass = DataSplitter.getMajorityClasses(dataset);

        List<Instance> instances = new ArrayList<>();

        for (Map.Entry<String, Instances> entry : dataset.entrySet()) {
            int size = entry.getValue().size();
            if (size < majorityClass.getValue()) {
                // determine how many times we should add minority class to get to expected values
                int factor = Math.floorDiv(majorityClass.getValue(), size);
                for (Instance instance : entry.getValue()) {
                    for (int i = 0; i < factor; i++) {
                        instances.add(instance);
                    }
                }

                // Whole copies plus remainder random picks give exactly the majority count: with
                // majority 10 and a class of 3, factor is 3 giving 9, and a remainder of 1 adds
                // one random instance, total 10.
                int remainder = majorityClass.getValue() % size;
                Random random = new Random();
                for (int i = 0; i < remainder; i++) {
                    instances.add(entry.getValue().get(random.nextInt(size)));
                }
            } else {
                instances.addAll(entry.getValue());
            }
        }


        for (Instance instance : instances) {
            push(instance);
        }
        flushInput();
        m_NewBatch = true;
        m_FirstBatchDone = true;
        return (numPendingOutput() != 0);
    }
}
