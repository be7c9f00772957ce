/*
 * Reads a key=value text configuration once, at construction, into fields that describe the
 * dataset, minority classes, preprocessing, classifiers, cross-validation and output. Each line is
 * matched by its prefix against known keys, and lines that match no key are ignored.
 * Comma-separated values become lists, and per-classifier option strings are tokenized with Weka's
 * splitOptions. A value-less priority line loads the dataset through Main.readArffData(this), so
 * arff_file_path must appear on an earlier line. getSimilarityBetweenClasses first uses pair
 * similarities from the file, then falls back to Main constants chosen by minority or majority
 * membership and a configuration number.
 */
package properties;

import helpers.DataSplitter;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;

import javafx.util.Pair;

import main.Main;

import weka.core.Instances;

public class ConfigFile {

	private String arffFilePath;
	private List<String> minorityClassesNames;
	private List<String> preprocessingMethod;
	private List<String> preprocessingOptions;
	private int nearestNeigboursNCR;
	/**
	 * Like the other ints, this stays 0 when its key is absent; the default of 5 applies only when
	 * the key is present with an empty value.
	 */
	private int nearestNeigboursSOUP;
	private List<String> classesPriority;
	/**
	 * Keys hold the two class names in the order written in the file; lookups try both orders.
	 */
	private Map<Pair<String, String>, Double> similarities;
	private String decisionTie;
	private List<String> approach;
	private List<String> classifier;
	private int crossValidationFoldsNo;
	private String outputFilePath;
	/**
	 * Keyed by the literal names "J48", "kNN" and "PART"; a missing key means no options line with
	 * a value was read.
	 */
	private Map<String, String[]> classifierOptions;
	private boolean saveConfusionMatricesAfterEachFold;

	public ConfigFile(String configFilePath) {
		parse(configFilePath);
	}

	private void parse(String configFilePath) {

		// Collections are created before reading, so absent keys leave them empty rather than
		// null; arffFilePath, preprocessingOptions, decisionTie and outputFilePath stay null when
		// absent.
		setPreprocessingMethod(new ArrayList<String>());
		setApproach(new ArrayList<String>());
		setClassifier(new ArrayList<String>());
		setClassifierOptions(new HashMap<String, String[]>());
		minorityClassesNames = new ArrayList<>();
		classesPriority = new ArrayList<>();
		similarities = new HashMap<>();
		String line;

		File file = new File(configFilePath);

		try (Scanner scanner = new Scanner(file)) {

			// This call sits outside the inner try, so an empty file throws NoSuchElementException
			// out of the constructor.
			line = scanner.nextLine();
			// nextLine never returns null, so the loop ends only through the return in the
			// end-of-file handler below.
			while (line != null) {

				if (line.startsWith("arff_file_path=")) {

					// split("=")[1] keeps only the text between the first and any second '=';
					// "arff_file_path=" with nothing after it gives a one-element array, so [1]
					// throws.
					this.setArffFilePath(line.split("=")[1]);

				} else if (line.startsWith("minority_classes_names=")) {

					// Names are appended, so repeated lines accumulate;
					// "minority_classes_names=a,b" adds a and b.
					String[] minorityClasses = line.split("=")[1].split(",");
					for (int i = 0; i < minorityClasses.length; i++) {
						minorityClassesNames.add(minorityClasses[i]);
					}

				} else if (line.startsWith("preprocessing_method=")) {

					// Arrays.asList returns a fixed-size list, so later add calls on it throw
					// UnsupportedOperationException.
					this.setPreprocessingMethod(Arrays.asList(line.split("=")[1].split(",")));

				} else if (line.startsWith("preprocessing_options")) {

					String[] options = line.split("=");
					if (options.length <= 1) // no value
						setPreprocessingOptions(Arrays.asList("minority_classes_parameter"));
					else
						setPreprocessingOptions(Arrays.asList(line.split("=")[1].split(",")));

				} else if (line.startsWith("nearest_neighbours_NCR=")) {

					String[] options = line.split("=");
					if (options.length <= 1) // no value
						setNearestNeigboursNCR(3);
					else
						setNearestNeigboursNCR(Integer.parseInt(line.split("=")[1]));

				} else if (line.startsWith("nearest_neighbours_SOUP=")) {

					String[] options = line.split("=");
					if (options.length <= 1) // no value
						setNearestNeigboursSOUP(5);
					else
						setNearestNeigboursSOUP(Integer.parseInt(line.split("=")[1]));
	
				} else if (line.startsWith("priority=")) {

					String[] options = line.split("=");
					if (options.length <= 1) {// no value
						// Replaces the list with the class names in the order returned by
						// DataSplitter.getClassesNamesSortedByExamplesNo.
						Instances data = Main.readArffData(this);
						setClassesPriority(DataSplitter.getClassesNamesSortedByExamplesNo(data));

					} else {
						// Explicit names are appended in the order written, ahead of any from
						// later priority lines.
						String[] classes = options[1].split(",");
						for (String className : classes) {
							classesPriority.add(className);
						}
					}

				} else if (line.startsWith("similarity=")) {
	
					if (line.split("=").length > 1) {
						// Expected form "similarity=(a,b,0.5);(c,d,0.2)": entries are split on
						// ';', and each loses its first and last character, so "(a,b,0.5)" becomes
						// "a,b,0.5" and maps the pair (a,b) to 0.5.
						String[] similarityOptions = line.split("=")[1].split(";");
						for (String option : similarityOptions) {
							option = option.substring(1, option.length()-1); // extract classes labels and similarity
							String[] parts = option.split(",");
							Pair<String, String> classes = new Pair(parts[0], parts[1]);
							similarities.put(classes, Double.parseDouble(parts[2]));
						}
					}

				} else if (line.startsWith("decision_tie=")) {
		
					String[] decisions = line.split("=");
					if (decisions.length <= 1) // no value
						setDecisionTie("the_least_minority_class");
					else
						setDecisionTie("minority".equalsIgnoreCase(decisions[1]) ? "the_least_minority_class"
								: "the_biggest_majority_class");

				} else if (line.startsWith("approach=")) {

					this.setApproach(Arrays.asList(line.split("=")[1].split(",")));

				} else if (line.startsWith("classifier=")) {

					this.setClassifier(Arrays.asList(line.split("=")[1].split(",")));

				} else if (line.startsWith("crossValidationFoldsNo=")) {

					this.setCrossValidationFoldsNo(Integer.parseInt(line.split("=")[1]));

				} else if (line.startsWith("saveConfusionMatricesAfterEachFold=")) {

					// Only "true", ignoring case, gives true; any other value gives false.
					this.setSaveConfusionMatricesAfterEachFold(line.split("=")[1].equalsIgnoreCase("true"));

				} else if (line.startsWith("output_file_path=")) {

					this.setOutputFilePath(line.split("=")[1]);

				} else if (line.startsWith("J48_classifier_options=")) {

					try {
						String[] parts = line.split("=");
						// Only when options are specified
						if (parts.length > 1) {
							// splitOptions tokenizes like a command line and throws on malformed
							// quoting; that is caught below, leaving no J48 entry.
							setClassifierOptions("J48", weka.core.Utils.splitOptions(parts[1]));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (line.startsWith("kNN_classifier_options=")) {

					try {
						String[] parts = line.split("=");
						// Only when options are specified
						if (parts.length > 1) {
							setClassifierOptions("kNN", weka.core.Utils.splitOptions(parts[1]));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (line.startsWith("PART_classifier_options=")) {

					try {
						String[] parts = line.split("=");
						// Only when options are specified
						if (parts.length > 1) {
							setClassifierOptions("PART", weka.core.Utils.splitOptions(parts[1]));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				try {
					// Advancing here is what lets the end-of-file NoSuchElementException end the
					// parse.
					line = scanner.nextLine();
				} catch (NoSuchElementException e) {
					// End of file ends parse; the scanner is closed on the way out.
					return;
				}
			}

		} catch (FileNotFoundException e) {
			// A missing file is only printed, leaving an object with empty collections and null or
			// zero fields.
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {

		String minorityClasses = "";
		for (String mClass : this.getMinorityClassesNames()) {
			minorityClasses += mClass + " ";
		}

		// The minority names already end with a space, so two spaces separate them from the
		// preprocessing list.
		return getArffFilePath() + " " + minorityClasses + " " + getPreprocessingMethod() + " " + getApproach() + " "
				+ getCrossValidationFoldsNo() + " " + getClassifier() + " " + getOutputFilePath();
	}

	// Getters
	public String getArffFilePath() {
		return arffFilePath;
	}

	public String getDatasetName() {
		String arffPath = this.getArffFilePath();
		// Text after the last backslash, minus the last five characters (the length of ".arff"):
		// "data\\glass.arff" gives "glass", while "data/glass.arff" has no backslash and gives
		// "data/glass".
		arffPath = arffPath.replace("//", "\\");
		return arffPath.substring(arffPath.lastIndexOf("\\") + 1, arffPath.length() - 5);
	}

	public List<String> getMinorityClassesNames() {
		return minorityClassesNames;
	}

	public List<String> getPreprocessingMethod() {
		return preprocessingMethod;
	}

	public List<String> getApproach() {
		return approach;
	}

	// Setters
	public void setArffFilePath(String arffFilePath) {
		this.arffFilePath = arffFilePath;
	}

	public void setMinorityClassesNames(List<String> minorityClassesNames) {
		this.minorityClassesNames = minorityClassesNames;
	}

	public void setPreprocessingMethod(List<String> preprocessingMethod) {
		this.preprocessingMethod = preprocessingMethod;
	}

	public void setApproach(List<String> approach) {
		this.approach = approach;
	}

	public List<String> getClassifier() {
		return classifier;
	}

	public void setClassifier(List<String> classifier) {
		this.classifier = classifier;
	}

	public int getCrossValidationFoldsNo() {
		return crossValidationFoldsNo;
	}

	public void setCrossValidationFoldsNo(int crossValidationFoldsNo) {
		this.crossValidationFoldsNo = crossValidationFoldsNo;
	}

	public String getOutputFilePath() {
		return outputFilePath;
	}

	public void setOutputFilePath(String outputFilePath) {
		this.outputFilePath = outputFilePath;
	}

	/**
	 * Returns null when no options line was given for this classifier name, else a copy, since
	 * Weka's setOptions empties the array that it is given.
	 */
	public String[] getClassifierOptions(String classifier) {
		// Scans the entries for an equal key, which gives the same result as a map get.
		for (Map.Entry<String, String[]> entry : this.getClassifierOptions().entrySet()) {
			if (entry.getKey().equals(classifier))
				return entry.getValue().clone();
		}

		return null;
	}

	public void setClassifierOptions(String classifier, String[] classifierOptions) {
		// Replaces any earlier array stored for the same classifier name.
		this.getClassifierOptions().put(classifier, classifierOptions);
	}

	public boolean isSaveConfusionMatricesAfterEachFold() {
		return saveConfusionMatricesAfterEachFold;
	}

	public void setSaveConfusionMatricesAfterEachFold(boolean saveConfusionMatricesAfterEachFold) {
		this.saveConfusionMatricesAfterEachFold = saveConfusionMatricesAfterEachFold;
	}

	public List<String> getPreprocessingOptions() {
		return preprocessingOptions;
	}

	public void setPreprocessingOptions(List<String> preprocessingOptions) {
		this.preprocessingOptions = preprocessingOptions;
	}

	public String getDecisionTie() {
		return decisionTie;
	}

	public void setDecisionTie(String decisionTie) {
		this.decisionTie = decisionTie;
	}

	public int getNearestNeigboursNCR() {
		return nearestNeigboursNCR;
	}

	public void setNearestNeigboursNCR(int nearestNeigboursNCR) {
		this.nearestNeigboursNCR = nearestNeigboursNCR;
	}
	
	/**
	 * Checks run in a fixed order: identical names first, then an explicit file entry in either
	 * order, then a constant picked by minority membership and configurationNo, which must be 1 to
	 * 6 or a NullPointerException is thrown.
	 */
	public double getSimilarityBetweenClasses(String firstClass, String secondClass, int configurationNo) {
		Pair<String, String> classesNames1 = new Pair(firstClass, secondClass);
		Pair<String, String> classesNames2 = new Pair(secondClass, firstClass);
		if (firstClass.equals(secondClass))
			return Main.SIMILARITY_BETWEEN_THE_SAME_CLASSES;
		else if (similarities.containsKey(classesNames1))
			return similarities.get(classesNames1);
		else if (similarities.containsKey(classesNames2))
			return similarities.get(classesNames2);
		else if (minorityClassesNames.contains(firstClass) && minorityClassesNames.contains(secondClass)) {
			// Both minority
			switch (configurationNo) {
				case 1:
					return Main.SAFETY1_SIMILARITY_BETWEEN_MINORITY_CLASSES;
				case 2:
					return Main.SAFETY2_SIMILARITY_BETWEEN_MINORITY_CLASSES;
				case 3:
					return Main.SAFETY3_SIMILARITY_BETWEEN_MINORITY_CLASSES;
				case 4:
					return Main.SAFETY4_SIMILARITY_BETWEEN_MINORITY_CLASSES;
				case 5:
					return Main.SAFETY5_SIMILARITY_BETWEEN_MINORITY_CLASSES;
				case 6:
					return Main.SAFETY6_SIMILARITY_BETWEEN_MINORITY_CLASSES;
				default:
					throw new NullPointerException("Similarity is not defined!");
			}
	
		} else if (!minorityClassesNames.contains(firstClass) && !minorityClassesNames.contains(secondClass)) {
			// Both majority
			switch (configurationNo) {
				case 1:
					return Main.SAFETY1_SIMILARITY_BETWEEN_MAJORITY_CLASSES;
				case 2:
					return Main.SAFETY2_SIMILARITY_BETWEEN_MAJORITY_CLASSES;
				case 3:
					return Main.SAFETY3_SIMILARITY_BETWEEN_MAJORITY_CLASSES;
				case 4:
					return Main.SAFETY4_SIMILARITY_BETWEEN_MAJORITY_CLASSES;
				case 5:
					return Main.SAFETY5_SIMILARITY_BETWEEN_MAJORITY_CLASSES;
				case 6:
					return Main.SAFETY6_SIMILARITY_BETWEEN_MAJORITY_CLASSES;
				default:
					throw new NullPointerException("Similarity is not defined!");
			}
	
		} else if ((!minorityClassesNames.contains(firstClass) && minorityClassesNames.contains(secondClass))
				|| ((minorityClassesNames.contains(firstClass) && !minorityClassesNames.contains(secondClass)))) {
			// Minority vs majority
			switch (configurationNo) {
				case 1:
					return Main.SAFETY1_SIMILARITY_BETWEEN_MINORITY_AND_MAJORITY_CLASSES;
				case 2:
					return Main.SAFETY2_SIMILARITY_BETWEEN_MINORITY_AND_MAJORITY_CLASSES;
				case 3:
					return Main.SAFETY3_SIMILARITY_BETWEEN_MINORITY_AND_MAJORITY_CLASSES;
				case 4:
					return Main.SAFETY4_SIMILARITY_BETWEEN_MINORITY_AND_MAJORITY_CLASSES;
				case 5:
					return Main.SAFETY5_SIMILARITY_BETWEEN_MINORITY_AND_MAJORITY_CLASSES;
				case 6:
					return Main.SAFETY6_SIMILARITY_BETWEEN_MINORITY_AND_MAJORITY_CLASSES;
				default:
					throw new NullPointerException("Similarity is not defined!");
			}
		}
	
		// No input reaches this line; the compiler still needs a return or throw here, because it
		// cannot prove that the branches above are exhaustive.
		throw new NullPointerException("Similarity is not defined!");
	}
	
	/**
	 * Returns the live map, so changes to it affect later similarity lookups.
	 */
	public Map<Pair<String, String>, Double> getSimilarities() {
		return similarities;
	}

	public void setSimilarities(Map<Pair<String, String>, Double> similarities) {
		this.similarities = similarities;
	}

	public List<String> getClassesPriority() {
		return classesPriority;
	}

	public void setClassesPriority(List<String> classesPriority) {
		this.classesPriority = classesPriority;
	}

	public int getNearestNeigboursSOUP() {
		return nearestNeigboursSOUP;
	}

	public void setNearestNeigboursSOUP(int nearestNeigboursSOUP) {
		this.nearestNeigboursSOUP = nearestNeigboursSOUP;
	}

	/**
	 * Returns the live map that setClassifierOptions(String, String[]) writes into; replacing it
	 * with the setter below also redirects those writes.
	 */
	public Map<String, String[]> getClassifierOptions() {
		return classifierOptions;
	}

	public void setClassifierOptions(Map<String, String[]> classifierOptions) {
		this.classifierOptions = classifierOptions;
	}
}
