/*
 * Randomly drops instances that do not carry the named minority class until their count equals the
 * minority count. Instances are split by label against the -C value, and distinct random positions
 * in the non-minority set are chosen and deleted. The kept non-minority instances are pushed
 * before all minority ones.
 */
package algorithms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import weka.core.Instance;
import weka.core.Instances;
import weka.core.Utils;
import weka.filters.Filter;

public class RandomUndersampling extends Filter  {
    private String minorityClass;

    public String globalInfo() {
        return "Simple Random UnderSampling Filter";
    }

    public static void main(String[] args) {
        runFilter(new RandomUndersampling(), args);
    }

    @Override
    public void setOptions(String[] options) throws Exception {
        setMinorityClass(Utils.getOption('C', options));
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
        Instances minorityInstances = new Instances(getInputFormat(), 0);
        Instances majorityInstances = new Instances(getInputFormat(), 0);

        for (Instance instance : getInputFormat())
            if (instance.stringValue(getInputFormat().classAttribute()).equals(minorityClass))
                minorityInstances.add(instance);
            else majorityInstances.add(instance);

        // Example: 90 others and 10 minority instances delete 80 random others, leaving 10 of
        // each.
        int difference = majorityInstances.size() - minorityInstances.size();
        if (difference > 0) {
            Random random = new Random();
            List<Integer> indices = new ArrayList<>();
            // A position already chosen is drawn again, so the indices are distinct; the loop ends
            // because difference never exceeds the non-minority size.
            for (int i = 0; i < difference; i++) {
                boolean found = false;
                while (!found) {
                    Integer index = random.nextInt(majorityInstances.size());
                    if (!indices.contains(index)) {
                        indices.add(index);
                        found = true;
                    }
                }
            }
            // Deleting from the highest index down keeps the smaller indices pointing at their
            // instances; deleting 2 before 5 would instead shift the instance at 5 to 4.
            Collections.sort(indices);
            for (int i = indices.size(); i > 0; i--)
                majorityInstances.delete(indices.get(i - 1));
        }

        for (Instance instance : majorityInstances)
            push(instance);
        for (Instance instance : minorityInstances)
            push(instance);

        flushInput();
        m_NewBatch = true;
        m_FirstBatchDone = true;
        return (numPendingOutput() != 0);
    }

    public void setMinorityClass(String minorityClass) {
        this.minorityClass = minorityClass;
    }
}
