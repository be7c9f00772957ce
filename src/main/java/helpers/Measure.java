package helpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Measure class calculates and returns different performance measures based on the given confusion matrix.
 *
 */
public class Measure {

	/**
	 * Square matrix indexed [actual][predicted], in the order of classesNames.
	 */
	private int[][] confusionMatrix;
	private List<Object> classesNames;//class names in the order of the confusion matrix rows/columns
	private List<String> minorityClasses;
	/**
	 * One row per class: {TP, FN, FP, TN}, treating that class as positive and all others as
	 * negative.
	 */
	private int[][] binaryConfusionMatrixValuesForEachClass;
	private Map<String,Double> sensitivityPerClass;
	private Map<String,Double> F1ScorePerClass;
	private double gmean;
	private double averageMinority;
	private double F1ScorePerMinorityClasses;
	

	/**
	 * Initializes the object to calculate and return the different performance measures for the given data.
	 * @param confusionMatrix The confusion matrix
	 * @param classesNames The class names in the order of the confusion matrix
	 * @param minorityClasses The names of the minority classes
	 */
	public Measure( int[][] confusionMatrix, List<Object> classesNames, List<String> minorityClasses ) {
		// The matrix and names must be set before the per-class counts are derived from them.
		setConfusionMatrix( confusionMatrix );
		setClassesNames( classesNames );
		setMinorityClasses(minorityClasses);
		calculateBinaryConfusionMatrixValuesForEachClass();
	}
	
	
	/**
	 * (Auxiliary - Private) Calculates the binary confusion matrix values (true positive, false negative, false positive and true negative) for
	 * each class based on the confusion matrix.
	 */
	private void calculateBinaryConfusionMatrixValuesForEachClass(){
		// Example for 3 classes [[5,1,0],[2,6,1],[0,1,4]] and class 0: TP=5, FN=1 (row 0), FP=2
		// (column 0), TN=6+1+1+4=12.
		binaryConfusionMatrixValuesForEachClass = new int[ classesNames.size() ][4];
		// rows: class labels
		// columns: TP FN FP TN
		for( int i = 0 ; i < classesNames.size() ; i++ ){
			int truePositive = confusionMatrix[i][i];
			int falseNegative = 0;
			int falsePositive = 0;
			int trueNegative = 0;
			//false negative and false positive. we sum up the values of the i-th row and the i-th column respectively.
			for( int j = 0 ; j < classesNames.size() ; j++ ){
				if( i == j )
					continue;
				else{
					falseNegative += confusionMatrix[i][j]; //row examples
					falsePositive += confusionMatrix[j][i]; //column examples
				}
			}
			//true negative. we sum up the remaining values of the confusion matrix.
			for( int k = 0 ; k < classesNames.size() ; k++ ){
				for( int l = 0 ; l < classesNames.size() ; l++ ){
					// Skips every cell in row i or column i, leaving the cells that involve
					// neither actual nor predicted class i.
					if( k == i || l == i )
						continue;
					trueNegative += confusionMatrix[k][l];
				}
			}		
			//add the values for the specific class to the array
			binaryConfusionMatrixValuesForEachClass[i][0] = truePositive;
			binaryConfusionMatrixValuesForEachClass[i][1] = falseNegative;
			binaryConfusionMatrixValuesForEachClass[i][2] = falsePositive;
			binaryConfusionMatrixValuesForEachClass[i][3] = trueNegative;
		}//end for
	}

	
	/**
	 *  (Auxiliary - Private) Calculates and returns the sensitivity of a class. 
	 *  The sensitivity is computed by taking the rate of the correct positive predictions to the total positive examples.
	 */
	private double calculateSensitivity( int truePositive , int falseNegative ){
		double correctPositivePredictionsForMinorityClass = truePositive;
		double totalExamplesForMinorityClass = (double) truePositive + falseNegative;	
		return  correctPositivePredictionsForMinorityClass/totalExamplesForMinorityClass;
	}
	
	
	private double calculatePrecision( int truePositive , int falsePositive ){
		// NaN when the class was never predicted (TP+FP=0).
		return truePositive / ((double)truePositive + falsePositive);
	}
	
	
	private double calculateRecall( int truePositive , int falseNegative ){
		return calculateSensitivity( truePositive, falseNegative);
	}
	
	
	private double calculateF1Score( int truePositive , int falseNegative , int falsePositive ){		
		double recall = calculateRecall( truePositive, falseNegative );
		double precision = calculatePrecision( truePositive, falsePositive );
		
		double F1Score = 2.0 * recall * precision / ( precision + recall );
		// Maps 0/0 cases, such as no TP or no predictions, to 0 instead of propagating NaN.
		if( Double.isNaN(F1Score) )
			F1Score = 0.0;
		return F1Score;
	}
	
	
	private void calculateSensitivityPerClass(){		
		setSensitivityPerClass( new HashMap<String,Double>() );
		for( int i = 0 ; i < classesNames.size() ; i++ )
			sensitivityPerClass.put( classesNames.get(i).toString(), calculateSensitivity( binaryConfusionMatrixValuesForEachClass[i][0], binaryConfusionMatrixValuesForEachClass[i][1] ) );		
	}
	
	
	/**
	 * Calculates and stores the G-mean rate for multiclass classification.
	 */
	private void calculateGmean(){		
		// Geometric mean of the per-class sensitivities: for sensitivities 0.5, 0.8 and 1.0 this
		// is (0.4)^(1/3) ≈ 0.737. Any class with zero sensitivity makes it 0.
		double gmean = 1;
		for( Object className : classesNames ){				
			// Keys are toString() of each class name, matching how calculateSensitivityPerClass
			// stores them.
			gmean *= getSensitivityPerClass().get( className.toString() );
		}			
		gmean = Math.pow( gmean , (double) 1/classesNames.size() );
		setGmean( gmean );
	}
	
	
	private void calculateAverageMinorityForMinorityClasses(){		
		double averageMinority = 0.0;
		int n = 0;
		for( int i = 0 ; i < binaryConfusionMatrixValuesForEachClass.length ; i++ )
			if( minorityClasses.contains( classesNames.get(i) ) ){
				averageMinority +=  calculateSensitivity( binaryConfusionMatrixValuesForEachClass[i][0], binaryConfusionMatrixValuesForEachClass[i][1] );
				n++;
			}
		// NaN when no minority class is found (n = 0).
		setAverageMinority( averageMinority / n );
	}
	
	
	/**
	 * Despite the target map's name, only minority classes are stored.
	 */
	private void calculateF1ScoreForMinorityClasses(){
		setF1ScorePerClass( new HashMap<String,Double>() );
		for( int i = 0; i < binaryConfusionMatrixValuesForEachClass.length ; i++ )
			if( minorityClasses.contains( classesNames.get(i) ) )
				F1ScorePerClass.put( classesNames.get(i).toString(), calculateF1Score( binaryConfusionMatrixValuesForEachClass[i][0], binaryConfusionMatrixValuesForEachClass[i][1] , binaryConfusionMatrixValuesForEachClass[i][2]) );
	}
	
	
	/*
	 * Getters-Setters
	 */
	public int[][] getConfusionMatrix() {
		return confusionMatrix;
	}
	public void setConfusionMatrix(int[][] confusionMatrix) {
		this.confusionMatrix = confusionMatrix;
	}
	public List<Object> getClassesNames() {
		return classesNames;
	}
	public void setClassesNames(List<Object> classesNames) {
		this.classesNames = classesNames;
	}
	public int[][] getBinaryConfusionMatrixValuesForEachClass() {
		return binaryConfusionMatrixValuesForEachClass;
	}
	public void setBinaryConfusionMatrixValuesForEachClass(int[][] binaryConfusionMatrixValuesForEachClass) {
		this.binaryConfusionMatrixValuesForEachClass = binaryConfusionMatrixValuesForEachClass;
	}
	public Map<String,Double> getSensitivityPerClass() {
		// Computed on first access and cached afterwards.
		if( sensitivityPerClass == null )
			calculateSensitivityPerClass();
		return sensitivityPerClass;
	}
	public void setSensitivityPerClass(Map<String,Double> sensitivityPerClass) {
		this.sensitivityPerClass = sensitivityPerClass;
	}
	public double getGmean() {
		// A zero value doubles as "not computed", so a true G-mean of 0 is recomputed on every
		// call.
		if( gmean == 0.0 )
			calculateGmean();
		return gmean;
	}
	public void setGmean(double gmean) {
		this.gmean = gmean;
	}
	public double getAverageMinority() {		
		// Same 0.0 sentinel as getGmean: a true average of 0 is recomputed each call. NaN is
		// cached.
		if( averageMinority == 0.0 )
			calculateAverageMinorityForMinorityClasses();
		return averageMinority;
	}
	public void setAverageMinority(double averageMinority) {
		this.averageMinority = averageMinority;
	}
	public void setMinorityClasses( List<String> minorityClasses ) {
		this.minorityClasses = minorityClasses;
	}
	public Map<String, Double> getF1ScorePerClass() {
		if( F1ScorePerClass == null )
			calculateF1ScoreForMinorityClasses();
		return F1ScorePerClass;
	}
	public void setF1ScorePerClass(Map<String, Double> f1ScorePerClass) {
		F1ScorePerClass = f1ScorePerClass;
	}
	public double getF1ScorePerMinorityClasses() {
		// Replaces any map set through setF1ScorePerClass with a freshly computed one.
		if( F1ScorePerMinorityClasses == 0.0 ){
			calculateF1ScoreForMinorityClasses();
			double sum = 0.0;
			for( double value : F1ScorePerClass.values() )
				sum += value;
			setF1ScorePerMinorityClasses( sum / F1ScorePerClass.size() ); //NaN if there are no minority classes
		}
		return F1ScorePerMinorityClasses;
	}
	public void setF1ScorePerMinorityClasses(double f1ScorePerMinorityClasses) {
		F1ScorePerMinorityClasses = f1ScorePerMinorityClasses;
	}

}//end class
