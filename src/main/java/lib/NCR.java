package lib;

import java.util.HashMap;
import java.util.Map;

import weka.core.Instances;
import weka.filters.Filter;

/**
 * Neighbourhood Cleaning Rule on two classes, the minority class and all the rest. With the k
 * nearest neighbours (HVDM) of every example in the input set:
 * 1. an example not of the minority class whose neighbours are mostly of another class is removed;
 * 2. for a minority example whose neighbours are mostly of another class, those neighbours that are
 * not of the minority class are removed, where their class holds at least half as many examples as
 * the minority class.
 * Minority examples are never removed; the kept examples go out in their input order.
 */
public class NCR extends Filter {
    /**
     * Used as k for the neighbour search.
     */
    private int nearestNeighboursNo = 3;
    private String minorityClass;

    public String globalInfo() {
        return "Neighbourhood Cleaning Rule Filter";
    }

    @Override
    public boolean setInputFormat(Instances instanceInfo) {
        try {
            super.setInputFormat(instanceInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The output header is the input header unchanged, so kept examples can be pushed as they
        // are.
        setOutputFormat(instanceInfo);
        return true;
    }

    @Override
    public boolean batchFinished() throws Exception {
        Instances inputInstances = getInputFormat();
        int instancesNo = inputInstances.numInstances();

        boolean[] minority = new boolean[instancesNo];
        Map<String, Integer> classesExamplesNo = new HashMap<>();
        for (int i = 0; i < instancesNo; i++) {
            String classLabel = inputInstances.get(i).stringValue(inputInstances.classAttribute());
            // equals on a null minorityClass is false, so with none set no example is minority.
            minority[i] = classLabel.equals(minorityClass);
            classesExamplesNo.merge(classLabel, 1, Integer::sum);
        }
        // 0 when no example carries the minority label; the class-size test below then always
        // passes.
        int minorityExamplesNo = classesExamplesNo.getOrDefault(minorityClass, 0);

        // Examples are only flagged here and dropped after the loop, so every example is judged on
        // neighbours from the full input set, flagged ones included.
        boolean[] removed = new boolean[instancesNo];
        int[][] nearestNeighbours = new NearestNeighboursSearch(inputInstances, nearestNeighboursNo).calculateNearestNeighbours();
        for (int i = 0; i < instancesNo; i++) {
            int otherClassNeighboursNo = 0;
            // Only the minority flags are compared, so two non-minority classes count as one here.
            // With 3 neighbours, 2 of another class give 4 > 3 and act; 1 gives 2 <= 3 and is
            // skipped.
            for (int neighbour : nearestNeighbours[i])
                if (minority[neighbour] != minority[i])
                    otherClassNeighboursNo++;
            // neighbours mostly (more than half) of another class
            if (2 * otherClassNeighboursNo <= nearestNeighbours[i].length)
                continue;

            if (!minority[i]) {
                removed[i] = true;
            } else {
                for (int neighbour : nearestNeighbours[i]) {
                    String neighbourClass = inputInstances.get(neighbour).stringValue(inputInstances.classAttribute());
                    // With 8 minority examples, a class of 4 gives 8 >= 8 and its neighbours go; a
                    // class of 3 gives 6 < 8 and they stay. Flagging the same neighbour twice
                    // changes nothing.
                    if (!minority[neighbour] && 2 * classesExamplesNo.get(neighbourClass) >= minorityExamplesNo)
                        removed[neighbour] = true;
                }
            }
        }

        for (int i = 0; i < instancesNo; i++)
            if (!removed[i])
                push(inputInstances.get(i));

        flushInput();
        m_NewBatch = true;
        m_FirstBatchDone = true;
        // True when at least one example was kept and waits as output.
        return (numPendingOutput() != 0);
    }

    public void setNearestNeighboursNo(int nearestNeighboursNo) {
        this.nearestNeighboursNo = nearestNeighboursNo;
    }

    public void setMinorityClass(String minorityClass) {
        this.minorityClass = minorityClass;
    }
}
