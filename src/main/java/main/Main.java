package main;

import algorithms.CrossValidation;

import helpers.Measure;
import helpers.ResultID;
import helpers.ResultsSummary;
import helpers.SimilarityMethod;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.util.Pair;

import properties.ConfigFile;

import weka.core.Instances;
import weka.core.converters.ArffLoader;

public class Main {

	//PREPROCESSING METHODS
	public final static String APPROACH_OVO = "OVO";
	public final static String APPROACH_OVA = "OVA";
	/** non sampling approach */
	public final static String BASE = "BASE";
	/** random undersampling */
	public final static String RANDOM_UNDERSAMPLING = "RUS";
	/** random oversampling */
	public final static String RANDOM_OVERSAMPLING = "ROS";
	/** Neighbour Cleaning Rule */
	public final static String NEIGHBOUR_CLEANING_RULE = "NCR";
	public final static String GLOBAL_CS = "GlobalCS";
	/** Similarity Oversampling */
	public final static String SIMILARITY_OVERSAMPLING = "SO";
	/** Similarity Undersampling */
	public final static String SIMILARITY_UNDERSAMPLING = "SU";
	/** Similarity Oversampling and Undersampling Preprocessing*/
	public final static String SOUP1 = "SOUP1";
	public final static String SOUP2 = "SOUP2";
	public final static String SOUP3 = "SOUP3";
	public final static String SOUP4 = "SOUP4";
	public final static String SOUP5 = "SOUP5";
	public final static String SOUP6 = "SOUP6";
	public final static String SOUP7 = "SOUP7";
	public final static String SOUP8 = "SOUP8";
	public final static String SOUP9 = "SOUP9";
	public final static String SOUP10 = "SOUP10";
	public final static String SOUP11 = "SOUP11";
	public final static String SOUP12 = "SOUP12";
	
	/**
	 * Number (or percent if value smaller than 1 ) of samples in minority classes with
	 * respect to the number of samples in majority class  
	 */
	public final static String PREPROCESSING_OPTION_MINORITY_CLASSES_PARAMETER = "minority_classes_parameter";
	
	/**
	 * Minority class with the biggest number of examples is undersampled with respect to
	 * the minority class specified by using this tag.
	 */
	public final static String PREPROCESSING_OPTION_MINORITY_CLASS_BY_EXAMPLES_NO = "minority_class_by_examples_no";
	
	//TIE DECISIONS OPTIONS
	/** in case of a tie use the prediction of the least minority class */
	public final static String DECISION_TIE_USE_THE_LEAST_MINORITY_CLASS = "the_least_minority_class";
	/** in case of a tie use the prediction of the biggest majority class */
	public final static String DECISION_TIE_USE_THE_BIGGEST_MAJORITY_CLASS = "the_biggest_majority_class";
	
	//CLASSIFIERS
	/** J48 is a classifier for generating C4.5 decision tree */
	public final static String CLASSIFIER_J48 = "J48";
	/** k nearest neighbours classifier */
	public final static String CLASSIFIER_KNN = "kNN";
	/** PART generates rules from partial decision trees */
	public final static String CLASSIFIER_PART = "PART";
	
	//TEMPORARY CLASS NAMES
	/** Temp label for the single distinguished class */
	public final static String TEMP_LABEL_ONE = "+";
	/** Temp label for rest classes (one-vs-all approach) */
	public final static String TEMP_LABEL_REST = "-";
	
	//SIMILARITY LEVELS
	/** numeric similarity levels between classes to calculate similarity factor */
	public final static double SIMILARITY_BETWEEN_THE_SAME_CLASSES = 1;
	
	/**
	 * Each SAFETY group gives the three similarity levels between kinds of classes;
	 * minority-to-minority, majority-to-majority and minority-to-majority, all in the range 0 to
	 * 1.
	 */
	public final static double SAFETY1_SIMILARITY_BETWEEN_MINORITY_CLASSES = 0.8;
	public final static double SAFETY1_SIMILARITY_BETWEEN_MAJORITY_CLASSES = 0.1;
	public final static double SAFETY1_SIMILARITY_BETWEEN_MINORITY_AND_MAJORITY_CLASSES = 0;
	
	public final static double SAFETY2_SIMILARITY_BETWEEN_MINORITY_CLASSES = 0.7;
	public final static double SAFETY2_SIMILARITY_BETWEEN_MAJORITY_CLASSES = 0.2;
	public final static double SAFETY2_SIMILARITY_BETWEEN_MINORITY_AND_MAJORITY_CLASSES = 0.15;
	
	public final static double SAFETY3_SIMILARITY_BETWEEN_MINORITY_CLASSES= 0;
	public final static double SAFETY3_SIMILARITY_BETWEEN_MAJORITY_CLASSES = 0;
	public final static double SAFETY3_SIMILARITY_BETWEEN_MINORITY_AND_MAJORITY_CLASSES = 0;
	
	public final static double SAFETY4_SIMILARITY_BETWEEN_MINORITY_CLASSES = 1;
	public final static double SAFETY4_SIMILARITY_BETWEEN_MAJORITY_CLASSES = 1;
	public final static double SAFETY4_SIMILARITY_BETWEEN_MINORITY_AND_MAJORITY_CLASSES = 0;
	
	public final static double SAFETY5_SIMILARITY_BETWEEN_MINORITY_CLASSES = 0;
	public final static double SAFETY5_SIMILARITY_BETWEEN_MAJORITY_CLASSES = 0;
	public final static double SAFETY5_SIMILARITY_BETWEEN_MINORITY_AND_MAJORITY_CLASSES = 0.5;
	
	public final static double SAFETY6_SIMILARITY_BETWEEN_MINORITY_CLASSES = 1;
	public final static double SAFETY6_SIMILARITY_BETWEEN_MAJORITY_CLASSES = 0;
	public final static double SAFETY6_SIMILARITY_BETWEEN_MINORITY_AND_MAJORITY_CLASSES = 0;
	
	//FOR SAVING RESULTS TO CSV
	public final static String DELIMITER = ";";
	public final static String NEW_LINE_SEPARATOR = "\n";

	/**
	 * A LinkedHashMap keeps datasets in the order the configuration files were given, which is the
	 * row order of safe_levels.csv.
	 */
	private static Map<String, Pair<Double, Double>> safeLevels = new LinkedHashMap<String, Pair<Double, Double>>();
	
	public static boolean checkCorrectnessOfMinorityClasses(Instances data, List<String> minorityClasses) {
		// The values are compared as Strings, so minority class names must match the ARFF class
		// labels exactly, including case.
		List<Object> classes = Collections.list(data.classAttribute().enumerateValues());
		for(String minorityClass : minorityClasses) {
			if(!classes.contains(minorityClass)) {
				return false;
			}
		}
		return true;
	}
	
	public static void main(String[] args) {

		// At least one configuration file path is required; every argument is processed as a
		// separate dataset.
		if(args.length < 1) {
			System.err.println("Nie podano nazwy pliku konfiguracyjnego");
			System.exit(1);
		}
		// The summary is sized by the number of configuration files, one entry per dataset.
		ResultsSummary resultsSummary = new ResultsSummary(args.length);
		for(int cf=0; cf<args.length; cf++) {
		
			ConfigFile configFile = new ConfigFile(args[cf]);
		
			//READ ARFF FORMAT DATA
			Instances data = readArffData(configFile);
			// readArffData returns null on an IO failure, and the whole run stops rather than
			// skipping the dataset.
			if(data == null) { 
				System.err.println("Data is empty!");
				System.exit(1);
			}
				
			//Checking correctness of names of minority classes
			if( !checkCorrectnessOfMinorityClasses( data, configFile.getMinorityClassesNames() ) ){
				System.err.println("Minority classes are uncorrectly declared.");
				System.exit(1);
			}
			// The dataset name is the part of the path after "config_file_" (12 characters); when
			// that marker is absent the name is the whole path.
			int marker = args[cf].lastIndexOf("config_file_");
			String datasetName = marker < 0 ? args[cf] : args[cf].substring(marker +12);
			System.out.println(datasetName);
			// Safe levels are computed from the full dataset before cross-validation, with fixed
			// arguments 5 and 3.
			safeLevels.put( datasetName, SimilarityMethod.calculateSafeLevels(data, 5, configFile, 3) );
			
			//performs a cross-validation and obtains confusion matrices
			CrossValidation crossValidation = new CrossValidation( data, configFile );
			crossValidation.calculateScore();
			Map<ResultID, List<int[][]>> results = crossValidation.getResults(); 
			Map<ResultID, int[][]> confusionMatrix = crossValidation.getConfusionMatrices();
			//saves the results to the specified file
			writeResultsToFile(configFile, confusionMatrix, Collections.list(data.classAttribute().enumerateValues()), configFile.getMinorityClassesNames(), results );
		
			//results to the CSV summary
			resultsSummary.addResultToSummary(datasetName, Collections.list(data.classAttribute().enumerateValues()), configFile.getMinorityClassesNames(), confusionMatrix);
		}
		// The CSV summary is written once, after all configuration files have been handled.
		resultsSummary.writeToCSV();
		
		// Written to a fixed file name in the working directory, so each run overwrites the
		// previous one.
		saveSafeLevelsToFile();
	}

	/**
	 * Reads data in ARFF format, using the last attribute as the class.
	 * @return Instances read, or null if reading failed
	 */
	public static Instances readArffData(ConfigFile configFile) {
		try (BufferedReader bufferedReader = new BufferedReader(new FileReader(configFile.getArffFilePath()))) {
            ArffLoader.ArffReader arffReader = new ArffLoader.ArffReader(bufferedReader);
            Instances data = arffReader.getData();
            // The class is always taken to be the last attribute; the HVDM code depends on this
            // layout.
            data.setClassIndex(data.numAttributes() - 1);
            return data;
		} catch (IOException e) {
            e.printStackTrace();
		}
		return null;
	}

	/**
	 * Saves the safe levels to file.
	 */
		private static void saveSafeLevelsToFile() {

			try{
				// The writer is closed only on success; if an exception is thrown, the file may be
				// left incomplete.
				FileWriter fileWriter = new FileWriter("safe_levels.csv");
				//initialize PrintWriter object
				PrintWriter printWriter = new PrintWriter(fileWriter);

				printWriter.print("Dataset");
				printWriter.print(Main.DELIMITER);
				printWriter.print("Safe level minority");
				printWriter.print(Main.DELIMITER);
				printWriter.print("Safe level majority");
				printWriter.print(Main.NEW_LINE_SEPARATOR);

				for( Map.Entry<String, Pair<Double, Double>> result : safeLevels.entrySet() ) {

					String dataset = result.getKey();
					Double minorityClassesSafeLevel = result.getValue().getKey();
					Double majorityClassesSafeLevel = result.getValue().getValue();

					printWriter.print(dataset);
					printWriter.print(Main.DELIMITER);
					// The %.5f format follows the default locale, so the decimal separator may be
					// a comma; the ";" delimiter keeps columns apart either way.
					printWriter.format("%.5f", minorityClassesSafeLevel);
					printWriter.print(Main.DELIMITER);
					printWriter.format("%.5f", majorityClassesSafeLevel);

					printWriter.print(Main.NEW_LINE_SEPARATOR);
				}

				printWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	
	/**
	 * Finishing the algorithm by writing out all results and calculations to the file.
	 * @param configFile the configuration file
	 * @param confusionMatrices confusion matrices calculated during cross-validation
	 * @param classesNames names of classes in the dataset
	 * @param minorityClasses names of minority classes in the dataset
	 * @param results confusion matrices after each fold
	 */
	private static void writeResultsToFile(ConfigFile configFile, Map<ResultID, int[][]> confusionMatrices, List<Object> classesNames, List<String> minorityClasses, Map<ResultID, List<int[][]>> results) {
		try {
			FileWriter fileWriter = new FileWriter( configFile.getOutputFilePath() );
			//initialize PrintWriter object
            PrintWriter printWriter = new PrintWriter(fileWriter);
            
            printWriter.println("Settings:");
            printWriter.println("Dataset: "+configFile.getArffFilePath());
            printWriter.println("Minority classes: "+configFile.getMinorityClassesNames());
            printWriter.println("Preprocessing methods: "+configFile.getPreprocessingMethod());
            printWriter.println("Preprocessing options: "+configFile.getPreprocessingOptions());
            printWriter.println("Nearest neighbours number in NCR: "+configFile.getNearestNeigboursNCR());
            printWriter.println("Nearest neighbours number in SOUP: "+configFile.getNearestNeigboursSOUP());
            printWriter.println("Classes priority in SOUP: "+configFile.getClassesPriority());
            printWriter.println("Similarities between classes: "+configFile.getSimilarities());
            printWriter.println("Decision in case of a tie: "+configFile.getDecisionTie());
            printWriter.println("Approaches: "+configFile.getApproach());
            printWriter.println("Classifiers: "+configFile.getClassifier());
            printWriter.println("Number of folds in cross-validation: "+configFile.getCrossValidationFoldsNo());
            printWriter.println();
            printWriter.println("Results:");
                      
            // Per-fold matrices are printed before the pooled ones and only when the configuration
            // asks for them; folds are numbered from 1.
            if (configFile.isSaveConfusionMatricesAfterEachFold()){
            	printWriter.println("Confusion matrices after each fold:");                    	
                for (Map.Entry<ResultID, List<int[][]>> entry : results.entrySet()){
                	ResultID resultID = entry.getKey();
                	printWriter.println( resultID.getMethod()+" "+resultID.getClassifier()+" "+resultID.getApproach() );
                	int k = 1;
                	for (int[][] cfm : entry.getValue()){   
                		
                    	printWriter.println( "foldNo: " + k );
                    	k++;
                        	// The matrices are square, so their length bounds both the rows and
                        	// the columns.
                        	for( int i = 0; i<cfm.length; i++ ){   
                        		for( int j=0; j<cfm.length; j++ ){   
	                        
                        			printWriter.print( cfm[i][j]+" " );
                        		}
                        		printWriter.println();
                        	}
                        	printWriter.println();
                	}
                }
            }
            
            printWriter.println("Confusion matrices:");
            
            for(Map.Entry<ResultID, int[][]> confusionMatrix : confusionMatrices.entrySet()) {
            	
            	printWriter.println(confusionMatrix.getKey().toString());
                
            	String confusionMatrixClasses = "";
                // The class header follows the order of the attribute's values, which is the order
                // of the matrix rows and columns.
                for(Object className : classesNames) {
	                	
                	confusionMatrixClasses += className+"\t";
                }
                printWriter.println(confusionMatrixClasses+"<-- classified as");
            	
                for(int i=0; i<confusionMatrix.getValue().length; i++) {
	                for(int j=0; j<confusionMatrix.getValue().length; j++) {
	
	                	printWriter.print( confusionMatrix.getValue()[i][j]+"\t" );
	                }
	                printWriter.println();
                }
                printWriter.println();
                
                printWriter.println("TP FN FP TN");
	            // Each row of the binary table holds TP, FN, FP and TN for one class, in the order
	            // of the header printed above.
	            Measure measure = new Measure( confusionMatrix.getValue(), classesNames, minorityClasses );
	            for(int i=0; i<measure.getBinaryConfusionMatrixValuesForEachClass().length; i++) {
	                for(int j=0; j<measure.getBinaryConfusionMatrixValuesForEachClass()[0].length; j++) {
	                	printWriter.print( measure.getBinaryConfusionMatrixValuesForEachClass()[i][j]+" " );
	                }
	                printWriter.println();
	            }
	            printWriter.println();
	            
	            printWriter.println("Sensitivities "+confusionMatrix.getKey().toString());
	            for( Map.Entry<String, Double> entry : measure.getSensitivityPerClass().entrySet() ) {

	                printWriter.format("%s %.5f%n", entry.getKey(), entry.getValue());
	            }
	            
	            printWriter.println();
	            printWriter.format("G-mean: %.5f%n", measure.getGmean());
	            printWriter.println();
	            printWriter.format("Average minority: %.5f%n", measure.getAverageMinority());
	            printWriter.println();
	            printWriter.println("F1 Score for each minority classes:");
	            
	            for( Map.Entry<String, Double> entry : measure.getF1ScorePerClass().entrySet() ) {
	            	
	                printWriter.format("%s %.5f%n", entry.getKey(), entry.getValue());
	            }
	            printWriter.println();
	            
            }
			
            // The output file is closed only on success; an IOException is printed and the file
            // may stay partly written.
            printWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
				
	}
	
}
