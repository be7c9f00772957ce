package lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weka.core.Instances;

/**
 * Class representing a searching for the nearest neighbours with the use of the HVDM
 * (Heterogeneous Value Difference Metric) matrix.
 * 
 * The HVDM is a heterogeneous metric, which measures the distance between two
 * examples with any combination of nominal and numeric attributes.
 * 
 * Each object contains both the entire examples set and HVDM matrix.
 */
public class NearestNeighboursSearch {
	
	/** training set for the classifier */
	private Instances trainingSet;
	
	/** number of nearest neighbours */
	private int nearestNeighboursNo;
	
	/** HVDM matrix */
	private double[][] m_hvdm;
	
	/**
	 * Constructs object and calculates an HVDM matrix.
	 * @param trainingSet the dataset
	 * @param nearestNeighboursNo number of nearest neighbours
	 */
	public NearestNeighboursSearch(Instances trainingSet, int nearestNeighboursNo) {
		this.trainingSet = trainingSet;
		this.nearestNeighboursNo = nearestNeighboursNo;
		setM_hvdm( calculateHVDMMatrix() );
	}
	
	/**
	 * Calculates the nearest neighbours for the entire training set.
	 * @return the nearest neighbours for the entire training set.
	 */
	public int[][] calculateNearestNeighbours(){
		// Rows of the result are replaced by the per-example call below, so each row has at most
		// nearestNeighboursNo entries; an empty training set yields an empty array.
		int[][] knn = new int[trainingSet.numInstances()][nearestNeighboursNo];
		for (int i=0; i<trainingSet.numInstances(); i++) {
			knn [i] = calculateNearestNeighbours(i);
		}
		return knn;
	}
	
	/**
	 * Calculates the nearest neighbours of an example with the given index.
	 * @param instanceId index of an example for which the nearest neighbours should be found
	 * @return the nearest neighbours for the example with the given index
	 */
	public int[] calculateNearestNeighbours(int instanceId){
		// Only finite distances to other examples are candidates; the example itself is always
		// excluded, so at most numInstances()-1 neighbours can be found.
		HashMap<Integer, Double> instancesHVDM = new HashMap<Integer, Double>();
		for( int j=0; j<trainingSet.numInstances(); j++ ){
			if( j != instanceId && 
					Double.isInfinite(getM_hvdm()[instanceId][j]) == false &&
					Double.isNaN(getM_hvdm()[instanceId][j]) == false ) {
				instancesHVDM.put(j, getM_hvdm()[instanceId][j]);
			}
		}

		//SORTING first by the distance and second by the index of an example (descending)
		List<Integer> sortedNeighbours = new ArrayList<Integer>();
		// Ties on distance are broken by the larger index first, so the order is deterministic;
		// e.g. equal distances for examples 3 and 7 rank 7 before 3.
		instancesHVDM
				.entrySet()
				.stream()
				.sorted(Map.Entry.<Integer, Double>comparingByValue().
						thenComparing((c1, c2) -> c2.getKey().compareTo(c1.getKey()) )
				)
				.forEachOrdered(e -> sortedNeighbours.add(e.getKey()));

		// When fewer candidates exist than nearestNeighboursNo, only those are returned.
		int[] knn = new int[Math.min(nearestNeighboursNo, sortedNeighbours.size())];
		for (int k=0; k<knn.length; k++) {
			knn[k] = sortedNeighbours.get(k);
		}
		return knn;
	}
	
	/**
	 * Calculates the distances between all pairs of examples according to HVDM.
	 * @return HVDM matrix
	 */
	private double[][] calculateHVDMMatrix() {
		// The first dimension has numAttributes()-1 slots, which lines up with attribute indices
		// only when the class is the last attribute, as readArffData sets it.
		double licznik [][][] = new double[trainingSet.numAttributes()-1][trainingSet.numInstances()][trainingSet.numClasses()];
		for (int a =0; a < trainingSet.numAttributes(); a++) {
			if(a == trainingSet.classIndex()){continue;}
				
			if (trainingSet.attribute(a).isNominal()) {
				//counts of examples per attribute value and class
				for (int k = 0; k<trainingSet.numInstances(); k++) 
				{			
					if(trainingSet.instance(k).isMissing(a)==false)
					{					
					// Nominal counts are indexed by value index and class index; missing values
					// are skipped so they do not add to any count.
					licznik[trainingSet.attribute(a).index()][(int)trainingSet.instance(k).value(a)]
							[(int)trainingSet.instance(k).classValue()]++;
					}
				}	
			}		
			if (trainingSet.attribute(a).isNumeric()) {	
			//minimum and maximum of the numeric attribute
			double min = Double.POSITIVE_INFINITY;
			double max = Double.NEGATIVE_INFINITY;
			for(int i=0; i<trainingSet.numInstances(); i++) 
				{
					if(trainingSet.instance(i).value(a) < min)
					{
						min=trainingSet.instance(i).value(a);
					}
					if(trainingSet.instance(i).value(a) > max)
					{
						max=trainingSet.instance(i).value(a);
					}
					// For numeric attributes the min and max are stored in the first two class
					// cells of value row 0, which needs at least two classes.
					licznik[a][0][0]=min;
					licznik[a][0][1]=max;
				}			
			}
		}
		// The matrix is full rather than triangular, so each pair is computed twice; the diagonal
		// is ignored later by the neighbour search.
		double[][] m_hvdm = new double[trainingSet.numInstances()][trainingSet.numInstances()];
		for(int i=0;i<trainingSet.numInstances();i++)
		{
			for(int j=0;j< trainingSet.numInstances();j++)
			{
				double tmp = 0;
				for (int a = 0; a < trainingSet.numAttributes()-1; a++)
				{	
				// A missing value on either side adds a fixed distance of 1 for that attribute.
				if(trainingSet.instance(i).isMissing(a) == false && trainingSet.instance(j).isMissing(a) == false)
				{		
				if (trainingSet.attribute(a).isNominal() && trainingSet.attribute(a).index() !=  trainingSet.classIndex()) 
				{
					double m1 = 0;
					double m2 = 0;
					double x = 0;					
					for(int m = 0;m<trainingSet.numClasses();m++)
					{
						m1 += licznik[a][(int)trainingSet.instance(i).value(a)][m];
						m2 += licznik[a][(int)trainingSet.instance(j).value(a)][m];
					}						
					for(int n = 0;n<trainingSet.numClasses();n++)
					{
						// m1 and m2 are the total counts for each value; a value never seen with a
						// non-missing class gives 0/0 and the distance becomes NaN, which the
						// neighbour search filters out.
						x += Math.pow(((licznik[a][(int)trainingSet.instance(i).value(a)][n]/m1)-(licznik[a][(int)trainingSet.instance(j).value(a)][n]/m2)),2);
					}
					tmp += Math.pow(x,2);
				}
				if (trainingSet.attribute(a).isNumeric() && trainingSet.attribute(a).index() !=  trainingSet.classIndex())
				{
					// Equal values, or a constant attribute whose range is zero, add nothing,
					// which avoids dividing by zero; e.g. values 2 and 6 over range 8 add (4/8)^2
					// = 0.25.
					if(Math.abs(trainingSet.instance(i).value(a)-trainingSet.instance(j).value(a)) != 0 
					&& Math.abs(licznik[a][0][0] - licznik[a][0][1]) != 0 )
					{
					tmp += Math.pow(Math.abs(trainingSet.instance(i).value(a)-trainingSet.instance(j).value(a))/Math.abs(licznik[a][0][0] - licznik[a][0][1]) ,2);
					}
				}
				}
				else 
				{
					tmp += 1;					
				}
				// Assigned once per pair after all attributes have been summed.
				m_hvdm[i][j] = Math.sqrt(tmp);				
				}
			}
			
		}
		return m_hvdm;
	}

	/**
	 *  Gets model's hvdm (the distance between two examples according to HVDM)
	 * @return hvdm matrix
	 */
	public double[][] getM_hvdm() {
		return m_hvdm;
	}
	
	/**
	 * Sets model hvdm
	 * @param m_hvdm hvdm to set
	 */
	public void setM_hvdm(double[][] m_hvdm) {
		this.m_hvdm = m_hvdm;
	}
	
	
}
