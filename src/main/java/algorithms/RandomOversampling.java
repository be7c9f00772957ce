/*
 * Oversamples one named class at random until it matches the combined size of all other classes.
 * The class name comes from the -C option, and the buffered input is split by comparing each
 * instance's class label with it. Random minority copies are then pushed ahead of the full
 * original input.
 */
package algorithms;

import java.util.Random;

import weka.core.Instance;
import weka.core.Instances;
import weka.core.Utils;
import weka.filters.Filter;

public class RandomOversampling extends Filter  {
    private String minorityClass;

    public String globalInfo() {
        return "Simple Random OverSampling Filter";
    }

    public static void main(String[] args) {
        runFilter(new RandomOversampling(), args);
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

        // Copies are drawn with replacement, so the same instance can repeat; for example 90
        // others and 10 minority instances give 80 copies and 90 of each in the output.
        int difference = majorityInstances.size() - minorityInstances.size();
        if (difference > 0) {
            Random random = new Random();
            for (int i = 0; i < difference; i++)
                push(minorityInstances.get(random.nextInt(minorityInstances.size())));
        }

        for (Instance instance : getInputFormat())
            push(instance);

        // Clearing the buffer only after every instance is pushed keeps the iterated input intact.
        flushInput();
        m_NewBatch = true;
        m_FirstBatchDone = true;
        return (numPendingOutput() != 0);
    }

    public void setMinorityClass(String minorityClass) {
        this.minorityClass = minorityClass;
    }
}
