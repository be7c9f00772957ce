/*
 * Runs stratified k-fold cross-validation over a Weka dataset and collects one summed confusion
 * matrix for each combination of preprocessing method, classifier, decomposition approach and
 * preprocessing option. calculateScore drives everything. Each fold's training part is either used
 * as is, filtered as a whole, or split into binary subproblems by binarize (OVO pairs or OVA
 * one-against-rest sets), then filtered, trained and applied to the fold's test part. Binary
 * predictions are merged back into multi-class labels by majority vote (OVO) or highest "+"
 * probability (OVA), with ties settled by class size through getClassWithMaxScore. Per-fold
 * matrices pile up in results, and getConfusionMatrices sums them.
 */
package algorithms;

import helpers.DataSplitter;
import helpers.ResultID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.util.Pair;

import lib.NCR;

import properties.ConfigFile;

import weka.classifiers.Classifier;
import weka.classifiers.Evaluation;
import weka.classifiers.lazy.IBk;
import weka.classifiers.rules.PART;
import weka.classifiers.trees.J48;
import weka.core.Attribute;
import weka.core.Instances;
import weka.filters.Filter;

public class CrossValidation {
	private Instances instances;
	private ConfigFile configFile;
	private int foldNo;
	/**
	 * Class values in the order of the full dataset's class attribute; this order fixes the row
	 * and column index of every confusion matrix built here.
	 */
	private List<Object> classesNames;
	/**
	 * One confusion matrix per fold is appended under each key, so the list length grows with the
	 * fold count; getConfusionMatrices adds them together.
	 */
	private Map<ResultID, List<int[][]>> results;
	
	public CrossValidation(Instances instances, ConfigFile configFile){
		this.instances = instances;
		this.configFile = configFile;
		// The fold count is read once here; setFoldNo can later replace it before calculateScore
		// runs.
		this.foldNo = configFile.getCrossValidationFoldsNo();
		this.classesNames = Collections.list(this.instances.classAttribute().enumerateValues());
		this.setResults(new HashMap<>());
	}
	
	public void calculateScore(){
		// Weka's stratify reorders the shared instances in place so that trainCV and testCV give
		// folds with similar class proportions; it must run before the fold loop.
		this.instances.stratify(foldNo);
		for (int i=0;i<foldNo;i++){
			// An exception anywhere in a fold is printed and ends that fold's remaining methods,
			// but the next fold still runs, so such a fold adds no matrices for the skipped keys.
			try {
				for (String method: configFile.getPreprocessingMethod()){			
					if (method.equals("BASE")){
						Instances trainingData = instances.trainCV(foldNo, i);
						Instances testData = instances.testCV(foldNo, i);
						// BASE trains on the raw fold, and its results are stored with empty
						// approach and option strings.
						writeBaseOrGlobalCSResults(trainingData, testData, method);
					} else if (method.equals("GlobalCS") || method.startsWith("SOUP")){
						// multi-class methods preprocess the whole training fold at once
						Filter filter = this.getFilter(method, "");
						// The filter takes its header from the full dataset, which has the same
						// attributes as the training fold it is then applied to.
						filter.setInputFormat(this.instances);
						Instances trainingData = Filter.useFilter(this.instances.trainCV(foldNo, i), filter);
						Instances testData = this.instances.testCV(foldNo, i);
						writeBaseOrGlobalCSResults(trainingData, testData, method);
					} else {
						for(String approach: configFile.getApproach()){
							// For OVO each pair carries an empty name; for OVA it carries the
							// class treated as "+".
							List<Pair<Instances,String>> instancesAndClassNameList = this.binarize(this.instances.trainCV(foldNo, i), approach);
							Instances testData = this.instances.testCV(foldNo, i);

							for (String preprocessingOption : this.configFile.getPreprocessingOptions()) {
								// Classifier name, then test row index, then one predicted class
								// value per pairwise model; the list for a row grows by one for
								// each pair.
								Map<String, Map<Integer, List<Double>>> partOVOResults = new HashMap<>();
								// Classifier name, then test row index, then OVA class name, then
								// that model's class distribution for the row.
								Map<String, Map<Integer, Map<String, double[]>>> partOVAResults = new HashMap<>();
								for (Pair<Instances,String> instancesSet: instancesAndClassNameList){
									// Stays null when the preprocessing option is neither of the
									// two recognized values.
									Instances trainingData = null;
									if ("OVO".equals(approach)){
										List<String> instancesSetClassesNames = DataSplitter.getClassesNames(instancesSet.getKey());
										if (instancesSetClassesNames.size()>2){
											System.err.println("Error in OVO!");
										}
										// With this option a pair is filtered only when at least
										// one of its classes is listed as minority in the config;
										// pairs of two majority classes train unchanged.
										if ("minority_classes_parameter".equals(preprocessingOption)){
											boolean isMinorityFirstClass = this.configFile.getMinorityClassesNames().contains(instancesSetClassesNames.get(0));
											boolean isMinoritySecondClass = this.configFile.getMinorityClassesNames().contains(instancesSetClassesNames.get(1));
											if (isMinorityFirstClass || isMinoritySecondClass){
												String minorityClassName = "";
												if (isMinorityFirstClass && isMinoritySecondClass) {
													List<Integer> classesExamplesNo = DataSplitter.getClassesExamplesNo(instancesSet.getKey(), instancesSetClassesNames);
													// When both classes are listed as minority, the one
													// with fewer examples is passed to the filter; with
													// equal counts, e.g. 5 and 5, the second class is
													// chosen.
													minorityClassName = classesExamplesNo.get(0)<classesExamplesNo.get(1)?instancesSetClassesNames.get(0):instancesSetClassesNames.get(1);
												} else {
													minorityClassName = isMinorityFirstClass?instancesSetClassesNames.get(0):instancesSetClassesNames.get(1);
												}

												Filter filter = this.getFilter(method, minorityClassName);
												filter.setInputFormat(instancesSet.getKey());
												trainingData = Filter.useFilter(instancesSet.getKey(), filter);
											} else {
												trainingData = instancesSet.getKey();
											}
										} else if ("minority_class_by_examples_no".equals(preprocessingOption)){
											List<Integer> classesExamplesNo = DataSplitter.getClassesExamplesNo(instancesSet.getKey(), instancesSetClassesNames);
											// The minority is decided purely by counts in this
											// pair; e.g. 12 versus 30 picks the first class, and a
											// tie picks the second.
											String minorityClassName = classesExamplesNo.get(0)<classesExamplesNo.get(1)?instancesSetClassesNames.get(0):instancesSetClassesNames.get(1);
											Filter filter = this.getFilter(method, minorityClassName);
											filter.setInputFormat(instancesSet.getKey());
											trainingData = Filter.useFilter(instancesSet.getKey(), filter);
										}
									} else if ("OVA".equals(approach)){
										if ("minority_classes_parameter".equals(preprocessingOption)){
											if (this.configFile.getMinorityClassesNames().contains(instancesSet.getValue())){
												// In OVA sets the target class is relabeled "+", so
												// "+" is the minority passed to the filter.
												Filter filter = this.getFilter(method, "+");
												filter.setInputFormat(instancesSet.getKey());
												trainingData = Filter.useFilter(instancesSet.getKey(), filter);
											} else {
												trainingData = instancesSet.getKey();
											}
										} else if ("minority_class_by_examples_no".equals(preprocessingOption)){
											List<String> instancesSetClassesNames = DataSplitter.getClassesNames(instancesSet.getKey());
											List<Integer> classesExamplesNo = DataSplitter.getClassesExamplesNo(instancesSet.getKey(), instancesSetClassesNames);
											// Here the smaller of the "+" and "-" groups becomes
											// the minority, so for a large target class the filter
											// may get "-".
											String minorityClassName = classesExamplesNo.get(0)<classesExamplesNo.get(1)?instancesSetClassesNames.get(0):instancesSetClassesNames.get(1);
											Filter filter = this.getFilter(method, minorityClassName);
											filter.setInputFormat(instancesSet.getKey());
											trainingData = Filter.useFilter(instancesSet.getKey(), filter);
										}
									}
									
									for(String classifierName: configFile.getClassifier()){
										Classifier classifier = this.getClassifier(classifierName);
										classifier.buildClassifier(trainingData);

										if (classifier instanceof J48) {
											// Prints the tree size of each J48 model as a side
											// output; it does not affect the stored results.
											System.out.println(approach+" "+method+" "+preprocessingOption+" "+((J48) classifier).measureTreeSize());
										}
										
										if ("OVO".equals(approach)){
											for (int j=0;j<testData.size();j++){
												// OVO training sets keep the original class
												// attribute, so the predicted value is an index into
												// the full class list and getClassName can read it
												// from the test header.
												this.addToOVOPartResult(partOVOResults, classifierName, j, classifier.classifyInstance(testData.get(j)));
											}
										} else if ("OVA".equals(approach)){
											// The test fold gets the same +/- class attribute as
											// the OVA training sets so the model can be applied to
											// it; row order is kept, so index j still matches
											// testData row j.
											Instances tempTestData = this.renameTestInstancesOVAApproach(testData);
											
											for (int j=0;j<tempTestData.size();j++){
												// The distribution is ordered "+", "-", so index 0
												// is the probability that the row belongs to this
												// set's target class.
												this.addToOVAPartResult(partOVAResults, classifierName, j, classifier.distributionForInstance(tempTestData.get(j)), instancesSet.getValue());
											}
										}
									}
								} 
									
								Map<String, int[][]> partResults = new HashMap<>();
								if ("OVO".equals(approach)){
									// The merge runs only after every binary subproblem has added
									// its predictions for all test rows.
									this.addOVOResultsToPartResults(partResults, partOVOResults, testData);
								} else if ("OVA".equals(approach)){
									this.addOVAResultsToPartResults(partResults, partOVAResults, testData);
								}
						
								for(Map.Entry<String,int[][]> partResult: partResults.entrySet()){
									this.addConfusionMatrixToResults(partResult.getValue(), method, partResult.getKey(), approach, preprocessingOption);
								}
							}
						}	
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Builds one n-by-n matrix per classifier, where n is the number of classes in the full
	 * dataset. For each test row, the pairwise predictions are turned into class names and the
	 * most frequent one becomes the prediction. For example, with classes A, B and C and votes A,
	 * A, B, row actual=B adds one to cell [B][A].
	 */
	private void addOVOResultsToPartResults(Map<String, int[][]> partResults, Map<String, Map<Integer, List<Double>>> partOVOResults, Instances testData) {
		for (Map.Entry<String, Map<Integer, List<Double>>> partOVOResult: partOVOResults.entrySet()){
			int[][] confusionMatrix = new int[this.classesNames.size()][this.classesNames.size()];
			String classifier = partOVOResult.getKey();
			Map<Integer, List<Double>> instancesIdsAndResults = partOVOResult.getValue();
			for (Map.Entry<Integer, List<Double>> instanceIdAndResults: instancesIdsAndResults.entrySet()){
				// The row index stored as key is the index in the unmodified test fold, so the
				// actual class comes from there.
				String realClass = testData.classAttribute().value((int)testData.get(instanceIdAndResults.getKey()).classValue());
				List<String> elementsClassesNames = new ArrayList<>();
				for (Double result: instanceIdAndResults.getValue()){
					elementsClassesNames.add(this.getClassName(testData, result));
				}
				String predictedClass = this.getMostFrequentElement(elementsClassesNames);
				int predictedClassIndex = classesNames.indexOf(predictedClass);
				int originalClassIndex = classesNames.indexOf(realClass);
				// Rows are actual classes and columns predicted ones, the same layout as Weka's
				// Evaluation matrix.
				confusionMatrix[originalClassIndex][predictedClassIndex]++;
			}
			partResults.put(classifier, confusionMatrix);
		}
	}

	/**
	 * Maps a numeric class value to its label using the given header; the value is truncated to an
	 * int index.
	 */
	private String getClassName(Instances instances, double classValue){
		return instances.classAttribute().value((int) classValue);
 	}
	
	/**
	 * Counts each label, sorts the counts in descending order and gathers every label that has the
	 * top count. A single winner is returned directly, and several are passed to the tie rule. For
	 * example, votes A, B, C each once give a three-way tie, while A, A, B return A. The list must
	 * not be empty, because the first sorted entry is read without a check.
	 */
	private String getMostFrequentElement(List<String> list){
		Map<String, Integer> classesAndExamplesNo = new LinkedHashMap<>();
		for (String element: list){
			if (classesAndExamplesNo.containsKey(element)){
				classesAndExamplesNo.put(element, classesAndExamplesNo.get(element)+1);
			} else {
				classesAndExamplesNo.put(element, 1);
			}
		}

		Map<String, Integer> sortedClassesAndExamplesNo = new LinkedHashMap<String,Integer>();
		classesAndExamplesNo.entrySet()
        	.stream()
            .sorted((Map.Entry.<String, Integer>comparingByValue().reversed()))
            .forEachOrdered(e -> sortedClassesAndExamplesNo.put(e.getKey(), e.getValue()));
	
		Map.Entry<String, Integer> entry = sortedClassesAndExamplesNo.entrySet().iterator().next();
		int maxScore = entry.getValue();
		List<String> classesWithMaxScore = new ArrayList<>();
		for (Map.Entry<String, Integer> stringIntegerEntry: sortedClassesAndExamplesNo.entrySet()){
			// getValue is unboxed to int here because maxScore is an int, so this compares counts,
			// not object identity.
			if (stringIntegerEntry.getValue()==maxScore){
				classesWithMaxScore.add(stringIntegerEntry.getKey());
			}
		}
		if (classesWithMaxScore.size()>1){
			return this.getClassWithMaxScore(classesWithMaxScore);
		} else {
			return classesWithMaxScore.get(0);
		}
	}

	/**
	 * Settles a tie using a ranking of all classes: configured minority classes first, then the
	 * remaining majority classes, each group in the order DataSplitter.rankClassesByExamplesNo
	 * returns for "ascending". The config's decision-tie setting picks either the earliest tied
	 * class in this ranking or a tied class found by scanning from the end. Any other setting
	 * returns the empty string.
	 */
	private String getClassWithMaxScore(List<String> classesWithMaxScore) {
		String maxScoreClassName = "";
		List<String> sortedClassesNames = new ArrayList<>();
		// The ranking uses the whole dataset, not the current fold, so tie outcomes are the same
		// in every fold.
		sortedClassesNames.addAll(DataSplitter.rankClassesByExamplesNo(this.instances, this.configFile.getMinorityClassesNames(), "ascending"));
		List<String> majorityClassesNames = DataSplitter.getMajorityClassesNames(this.getStringClassesNames(), this.configFile.getMinorityClassesNames());
		sortedClassesNames.addAll(DataSplitter.rankClassesByExamplesNo(this.instances, majorityClassesNames, "ascending"));
		if ("the_least_minority_class".equalsIgnoreCase(this.configFile.getDecisionTie())){
			for (String className: sortedClassesNames){
				if (classesWithMaxScore.contains(className)){
					maxScoreClassName = className;
					break;
				}
			}
		} else if ("the_biggest_majority_class".equalsIgnoreCase(this.configFile.getDecisionTie())){
			for (int i=sortedClassesNames.size()-1;i>0;i--){
				if (classesWithMaxScore.contains(sortedClassesNames.get(i))){
					maxScoreClassName = sortedClassesNames.get(i);
					break;
				}
			}
		}
		return maxScoreClassName;
	}
	
	/**
	 * Same matrix layout as the OVO merge, but each row's prediction comes from comparing the
	 * one-against-rest "+" probabilities.
	 */
	private void addOVAResultsToPartResults(Map<String, int[][]> partResults, Map<String,Map<Integer, Map<String, double[]>>> partOVAResults, Instances testData) {
		for (Map.Entry<String,Map<Integer, Map<String, double[]>>> partOVAResult: partOVAResults.entrySet()){
			int[][] confusionMatrix = new int[this.classesNames.size()][this.classesNames.size()];
			String classifier = partOVAResult.getKey();
			Map<Integer, Map<String, double[]>> instancesIdsAndResults = partOVAResult.getValue();
			for (Map.Entry<Integer, Map<String, double[]>> instanceIdAndResults: instancesIdsAndResults.entrySet()){
				String realClass = testData.classAttribute().value((int)testData.get(instanceIdAndResults.getKey()).classValue());
				String predictedClass = this.getOVAResult(instanceIdAndResults.getValue());
				int predictedClassIndex = this.classesNames.indexOf(predictedClass);
				int originalClassIndex = this.classesNames.indexOf(realClass);
				confusionMatrix[originalClassIndex][predictedClassIndex]++;
			}
			partResults.put(classifier, confusionMatrix);
		}
	}

	/**
	 * Returns the class whose model gave the highest "+" probability. Because the comparison uses
	 * >=, a later equal score replaces an earlier one, and every class equal to the maximum is
	 * then collected. For example, A 0.7, B 0.2, C 0.7 ties A and C, which goes to
	 * getClassWithMaxScore. Since max starts at 0.0, a row where all scores are 0 ties every
	 * class.
	 */
	private String getOVAResult(Map<String, double[]> results) {
		double max = 0.0;
		String maxScoreClassName = "";
		// Index 0 is the "+" value, because the relabeled class attribute lists "+" before "-".
		int tempOneIndex = 0;
		for (Map.Entry<String, double[]> entry: results.entrySet()){
			double currentClassScore = entry.getValue()[tempOneIndex];
			if (currentClassScore>=max){
				max = currentClassScore;
				maxScoreClassName = entry.getKey();
			}
		}
	
		List<String> classesWithMaxScore = new ArrayList<>();
		for (Map.Entry<String, double[]> entry: results.entrySet()){
			if (entry.getValue()[tempOneIndex]==max){
				classesWithMaxScore.add(entry.getKey());
			}
		}
		if (classesWithMaxScore.size()>1){
			maxScoreClassName = this.getClassWithMaxScore(classesWithMaxScore);
		}
		return maxScoreClassName;
	}

	/**
	 * Adds one pairwise prediction for a test row, creating the classifier's map and the row's
	 * list on first use; later calls append, so the list follows the order of the pair loop.
	 */
	private void addToOVOPartResult(Map<String, Map<Integer,List<Double>>> partOVOResult, String classifier, Integer instanceID, Double result){
		if (partOVOResult.containsKey(classifier)){
			Map<Integer, List<Double>> instancesIdsAndResults = partOVOResult.get(classifier);
			if (instancesIdsAndResults.containsKey(instanceID)){
				partOVOResult.get(classifier).get(instanceID).add(result);
			} else {
				List<Double> results = new ArrayList<>();
				results.add(result);
				partOVOResult.get(classifier).put(instanceID, results);
			}
		} else {
			Map<Integer, List<Double>> results = new HashMap<>();
			List<Double> doubleList = new ArrayList<>();
			doubleList.add(result);
			results.put(instanceID, doubleList);
			partOVOResult.put(classifier, results);
		}
	}
	
	/**
	 * Stores one OVA distribution for a test row under the target class name. A second call with
	 * the same class name would replace the earlier entry, but each OVA set has its own class.
	 */
	private void addToOVAPartResult(Map<String, Map<Integer,Map<String,double[]>>> partOVAResult, String classifier, Integer instanceID, double[] result, String className){
		if (partOVAResult.containsKey(classifier)){
			Map<Integer, Map<String,double[]>> instancesIdsAndResults = partOVAResult.get(classifier);
			if (instancesIdsAndResults.containsKey(instanceID)){
				partOVAResult.get(classifier).get(instanceID).put(className, result);
			} else {
				Map<String, double[]> results = new HashMap<>();
				results.put(className, result);
				partOVAResult.get(classifier).put(instanceID, results);
			}
		} else {
			Map<String, double[]> results = new HashMap<>();
			results.put(className, result);
			Map<Integer, Map<String,double[]>> instancesIdsAndResults = new HashMap<>();
			instancesIdsAndResults.put(instanceID, results);
			partOVAResult.put(classifier, instancesIdsAndResults);
		}
	}

	/**
	 * Splits a training fold into binary training sets. OVO creates one set per unordered pair of
	 * classes, e.g. 4 classes give 6 sets. Each set keeps the original header and holds the rows
	 * of its two classes. OVA creates one set per class, with all rows relabeled "+" for that
	 * class and "-" for the rest. Any other approach throws UnsupportedOperationException.
	 */
	private List<Pair<Instances,String>> binarize(Instances data, String approach){
		List<Pair<Instances,String>> result = new ArrayList<>();
		// Groups the fold's rows by class name; a class absent from this fold may have no entry.
		Map<String, Instances> dataset = DataSplitter.splitDataSet(data);
		List<String> allClassesNames = getStringClassesNames();
		if (approach.equals("OVO")){
			for (int i=0;i<allClassesNames.size();i++){
				for (int j=i+1;j<allClassesNames.size();j++){
					if (!allClassesNames.get(i).equals(allClassesNames.get(j))){
						// Empty copy of the fold's header, so the pair keeps the full original
						// class attribute.
						Instances instances = new Instances(data,0);
						instances.addAll(dataset.get(allClassesNames.get(i)));
						instances.addAll(dataset.get(allClassesNames.get(j)));
						result.add(new Pair<>(instances,""));
					}
				}
			}
			return result;
		} else if (approach.equals("OVA")){
			for (String className: allClassesNames){
				Instances instances = new Instances(data,0);
				for (Map.Entry<String, Instances> entry: dataset.entrySet()){
					Instances tempInstances = entry.getValue();
					Instances changedInstances = this.renameClassValueByRemovingAndAddingClassAttribute(tempInstances, className, allClassesNames);
					// The first group replaces the empty copy with one that has the new +/-
					// header; adding relabeled rows to the old header would not match.
					if (instances.size()==0){
						instances = new Instances(changedInstances);
					} else {
						instances.addAll(changedInstances);
					}
				}
				result.add(new Pair<>(instances, className));
			}
			return result;
		} else {
			throw new UnsupportedOperationException(approach+" is not supported");
		}
	}
	
	/**
	 * Relabels the test fold so that the first class found by splitDataSet becomes "+" and all
	 * others "-". The rows keep their order, so row j still matches row j of the input. The class
	 * index is set to the new last attribute.
	 */
	private Instances renameTestInstancesOVAApproach(Instances instances){
		Instances result = new Instances(instances,0);
		Map<String, Instances> dataset = DataSplitter.splitDataSet(instances);
		// An empty test fold keeps its original header, and its class index is only moved to the
		// last attribute.
		if (!dataset.isEmpty()){
			String unchangedClassName = dataset.keySet().iterator().next();
			result = this.renameClassValueByRemovingAndAddingClassAttribute(instances, unchangedClassName, new ArrayList<>(dataset.keySet()));
		}
		result.setClassIndex(result.numAttributes()-1);
		return result;
	}
	
	/**
	 * Returns a copy where a new nominal class with values "+" and "-" is appended, and each row
	 * is "+" when its original class equals unchangedClassName. The attribute just before the new
	 * one is then deleted, which removes the original class only when that class was the last
	 * attribute. Rows keep their order, because labels are set by position from the input.
	 */
	private Instances renameClassValueByRemovingAndAddingClassAttribute(Instances instances, String unchangedClassName, List<String> allClasses){
		Instances newData = new Instances(instances);
		List<String> attributeValues = new ArrayList<>();
		attributeValues.add("+");
		attributeValues.add("-");
		newData.insertAttributeAt(new Attribute("tempClassLabel",attributeValues), newData.numAttributes());
		for (int i=0;i<newData.numInstances();i++){
			newData.instance(i).setValue(newData.numAttributes()-1, instances.get(i).stringValue(instances.classAttribute()).equals(unchangedClassName)?"+":"-");
		}
		// The class index must move to the new attribute before the old class column is deleted,
		// since Weka does not allow deleting the class attribute.
		newData.setClassIndex(newData.numAttributes()-1);
		newData.deleteAttributeAt(newData.numAttributes()-2);
		return newData;
	}
	
	/**
	 * Builds the filter for a method name. Binary methods get the minority class label, and "+" is
	 * used for OVA sets. SOUP1 to SOUP12 differ only in three settings: the class-order flag, the
	 * safe-start flag and the similarity configuration number. For example, SOUP5 uses true, false
	 * and 2. Unknown names throw UnsupportedOperationException.
	 */
	private Filter getFilter(String methodName, String minorityClass){
		if (methodName.equals("NCR")){
			NCR ncr = new NCR();
			ncr.setNearestNeighboursNo(this.configFile.getNearestNeigboursNCR());
			ncr.setMinorityClass(minorityClass);
			return ncr;
		} else if (methodName.equals("ROS")){
			RandomOversampling randomOversampling = new RandomOversampling();
			randomOversampling.setMinorityClass(minorityClass);
			return randomOversampling;
		} else if (methodName.equals("RUS")){
			RandomUndersampling randomUndersampling = new RandomUndersampling();
			randomUndersampling.setMinorityClass(minorityClass);
			return randomUndersampling;
		} else if (methodName.equals("GlobalCS")){
			return new GlobalCS();
		} else if (methodName.equals("SO")){
			SimilarityOversampling similarityOversampling = new SimilarityOversampling();
			similarityOversampling.setConfigFile(this.configFile);
			similarityOversampling.setMinorityClass(minorityClass);
			similarityOversampling.setSimilarityConfigurationNo(2);
			return similarityOversampling;
		} else if (methodName.equals("SU")){
			SimilarityUndersampling similarityUndersampling = new SimilarityUndersampling();
			similarityUndersampling.setConfigFile(this.configFile);
			similarityUndersampling.setMinorityClass(minorityClass);
			similarityUndersampling.setSimilarityConfigurationNo(2);
			return similarityUndersampling;
		} else if (methodName.equals("SOUP1")) {
			SimilarityOversamplingUndersamplingPreprocessing soup = new SimilarityOversamplingUndersamplingPreprocessing();
			soup.setConfigFile(this.configFile);
			soup.setChangeMinorityClassesOrder(false);
			soup.setStartOversamplingSafe(true);
			soup.setSimilarityConfigurationNo(1);
			return soup;
		} else if (methodName.equals("SOUP2")) {
			SimilarityOversamplingUndersamplingPreprocessing soup = new SimilarityOversamplingUndersamplingPreprocessing();
			soup.setConfigFile(this.configFile);
			soup.setChangeMinorityClassesOrder(false);
			soup.setStartOversamplingSafe(true);
			soup.setSimilarityConfigurationNo(2);
			return soup;
		} else if (methodName.equals("SOUP3")) {
			SimilarityOversamplingUndersamplingPreprocessing soup = new SimilarityOversamplingUndersamplingPreprocessing();
			soup.setConfigFile(this.configFile);
			soup.setChangeMinorityClassesOrder(false);
			soup.setStartOversamplingSafe(true);
			soup.setSimilarityConfigurationNo(3);
			return soup;
		} else if (methodName.equals("SOUP4")) {
			SimilarityOversamplingUndersamplingPreprocessing soup = new SimilarityOversamplingUndersamplingPreprocessing();
			soup.setConfigFile(this.configFile);
			soup.setChangeMinorityClassesOrder(true);
			soup.setStartOversamplingSafe(false);
			soup.setSimilarityConfigurationNo(1);
			return soup;
		} else if (methodName.equals("SOUP5")) {
			SimilarityOversamplingUndersamplingPreprocessing soup = new SimilarityOversamplingUndersamplingPreprocessing();
			soup.setConfigFile(this.configFile);
			soup.setChangeMinorityClassesOrder(true);
			soup.setStartOversamplingSafe(false);
			soup.setSimilarityConfigurationNo(2);
			return soup;
		} else if (methodName.equals("SOUP6")) {
			SimilarityOversamplingUndersamplingPreprocessing soup = new SimilarityOversamplingUndersamplingPreprocessing();
			soup.setConfigFile(this.configFile);
			soup.setChangeMinorityClassesOrder(true);
			soup.setStartOversamplingSafe(false);
			soup.setSimilarityConfigurationNo(3);
			return soup;
		} else if (methodName.equals("SOUP7")) {
			SimilarityOversamplingUndersamplingPreprocessing soup = new SimilarityOversamplingUndersamplingPreprocessing();
			soup.setConfigFile(this.configFile);
			soup.setChangeMinorityClassesOrder(true);
			soup.setStartOversamplingSafe(true);
			soup.setSimilarityConfigurationNo(1);
			return soup;
		} else if (methodName.equals("SOUP8")) {
			SimilarityOversamplingUndersamplingPreprocessing soup = new SimilarityOversamplingUndersamplingPreprocessing();
			soup.setConfigFile(this.configFile);
			soup.setChangeMinorityClassesOrder(true);
			soup.setStartOversamplingSafe(true);
			soup.setSimilarityConfigurationNo(2);
			return soup;
		} else if (methodName.equals("SOUP9")) {
			SimilarityOversamplingUndersamplingPreprocessing soup = new SimilarityOversamplingUndersamplingPreprocessing();
			soup.setConfigFile(this.configFile);
			soup.setChangeMinorityClassesOrder(true);
			soup.setStartOversamplingSafe(true);
			soup.setSimilarityConfigurationNo(3);
			return soup;
		} else if (methodName.equals("SOUP10")) {
			SimilarityOversamplingUndersamplingPreprocessing soup = new SimilarityOversamplingUndersamplingPreprocessing();
			soup.setConfigFile(this.configFile);
			soup.setChangeMinorityClassesOrder(true);
			soup.setStartOversamplingSafe(true);
			soup.setSimilarityConfigurationNo(4);
			return soup;
		} else if (methodName.equals("SOUP11")) {
			SimilarityOversamplingUndersamplingPreprocessing soup = new SimilarityOversamplingUndersamplingPreprocessing();
			soup.setConfigFile(this.configFile);
			soup.setChangeMinorityClassesOrder(true);
			soup.setStartOversamplingSafe(true);
			soup.setSimilarityConfigurationNo(5);
			return soup;
		} else if (methodName.equals("SOUP12")) {
			SimilarityOversamplingUndersamplingPreprocessing soup = new SimilarityOversamplingUndersamplingPreprocessing();
			soup.setConfigFile(this.configFile);
			soup.setChangeMinorityClassesOrder(true);
			soup.setStartOversamplingSafe(true);
			soup.setSimilarityConfigurationNo(6);
			return soup;
		}
		else {
			throw new UnsupportedOperationException(methodName+" is not supported");
		}
	}
	
	/**
	 * Creates a new, untrained classifier for each call, with options read from the config under
	 * the same name. Any failure, including an unknown name, is caught and printed, and null is
	 * returned.
	 */
	private Classifier getClassifier(String classifierName){
		try {
			if (classifierName.equals("J48")){
				J48 j48Classifier = new J48();
				j48Classifier.setOptions(this.configFile.getClassifierOptions("J48"));
				return j48Classifier;
			} else if (classifierName.equals("kNN")){
				IBk knnClassifier = new IBk();
				knnClassifier.setOptions(this.configFile.getClassifierOptions("kNN"));
				return knnClassifier;
			} else if (classifierName.equals("PART")){
				PART partClassifier = new PART();
				partClassifier.setOptions(this.configFile.getClassifierOptions("PART"));
				return partClassifier;
			} else {
				throw new UnsupportedOperationException(classifierName+" is not implemented");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return null;
	}
	
	/**
	 * Appends a fold's matrix to the list under the key built from method, classifier,
	 * preprocessing option and approach, creating the list on first use.
	 */
	private void addConfusionMatrixToResults(int[][] confusionMatrix, String method, String classifier, String approach, String preprocessingOption){
		ResultID resultID = new ResultID(method, classifier, preprocessingOption, approach);
		if (this.results.containsKey(resultID)){
			this.results.get(resultID).add(confusionMatrix);
		} else {
			List<int[][]> confusionMatrices = new ArrayList<>();
			confusionMatrices.add(confusionMatrix);
			this.results.put(resultID, confusionMatrices);
		}
	}
	
	/**
	 * Trains and tests each configured classifier on one already prepared fold, using Weka's
	 * Evaluation for the multi-class confusion matrix. Results are stored with empty approach and
	 * option strings.
	 */
	private void writeBaseOrGlobalCSResults(Instances trainingData, Instances testData, String method){
		try {	
			for(String classifierName: this.configFile.getClassifier()){
				Classifier classifier = this.getClassifier(classifierName);
				classifier.buildClassifier(trainingData);

				if (classifier instanceof J48) {
					System.out.println(method+" "+((J48) classifier).measureTreeSize());
				}
				
				// Evaluation takes its class header and priors from the training data, so that
				// data must have the same attributes as the test data.
				Evaluation evaluation = new Evaluation(trainingData);
				evaluation.evaluateModel(classifier, testData);
				double[][] foldConfusionMatrix = evaluation.confusionMatrix();
				int[][] confusionMatrix = new int[foldConfusionMatrix.length][foldConfusionMatrix.length];
				for (int k=0;k<foldConfusionMatrix.length;k++){
					for (int l=0;l<foldConfusionMatrix.length;l++){
						// Weka stores counts as doubles; for unweighted rows they are whole
						// numbers, so the cast keeps them. For example, a fold with 10 test rows
						// gives cells that sum to 10.
						confusionMatrix[k][l] = (int)foldConfusionMatrix[k][l];
					}
				}
				this.addConfusionMatrixToResults(confusionMatrix, method, classifierName, "", "");
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sums each key's fold matrices element by element, so a cell with 3 in fold 1 and 4 in fold 2
	 * becomes 7. The size is taken from the first matrix, and keys with no matrices are left out.
	 */
	public Map<ResultID,int[][]> getConfusionMatrices() {
		Map<ResultID,int[][]> result = new HashMap<>();
		for (Map.Entry<ResultID,List<int[][]>> entry: this.results.entrySet()){
			List<int[][]> matrices = entry.getValue();
			if (matrices.size()>0){
				int size = matrices.get(0).length;
				int[][] confusionMatrix = new int[size][size];
				for (int[][] matrix: matrices){
					for (int i=0;i<size;i++){
						for (int j=0;j<size;j++){
							confusionMatrix[i][j]+=matrix[i][j];
						}
					}
				}
				result.put(entry.getKey(), confusionMatrix);
			}
		}
		return result;
	}
	
	public Instances getInstances() {
		return instances;
	}

	/**
	 * classesNames and foldNo are not recomputed here; they keep the values set in the constructor
	 * or by their own setters.
	 */
	public void setInstances(Instances instances) {
		this.instances = instances;
	}

	public ConfigFile getConfigFile() {
		return configFile;
	}

	public void setConfigFile(ConfigFile configFile) {
		this.configFile = configFile;
	}

	public int getFoldNo() {
		return foldNo;
	}

	public void setFoldNo(int foldNo) {
		this.foldNo = foldNo;
	}
	
	public List<Object> getClassesNames() {
		return classesNames;
	}
	
	public List<String> getStringClassesNames(){
		// Converts each class value to its string form; a null value stays null.
		return this.classesNames.stream().map(object -> Objects.toString(object, null)).collect(Collectors.toList());
	}

	public void setClassesNames(List<Object> classesNames) {
		this.classesNames = classesNames;
	}

	public Map<ResultID, List<int[][]>> getResults() {
		return results;
	}

	public void setResults(Map<ResultID, List<int[][]>> results) {
		this.results = results;
	}

}
