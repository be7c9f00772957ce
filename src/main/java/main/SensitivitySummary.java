/*
 * Reads one or more plain-text results files, collects per-class sensitivity values grouped by
 * classifier and method, and writes them as semicolon-separated tables, one file per classifier.
 * main parses each argument into a nested map keyed by dataset name, then classifier, then a list
 * of single-method maps from class name to value. It also registers every classifier it meets in
 * the shared static list. writeResultsToFile runs after all parsing and walks that list to decide
 * which files to create.
 */
package main;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.Set;

public class SensitivitySummary {

	/**
	 * Filled by main in first-seen order across all input files, without duplicates, and read by
	 * writeResultsToFile, so it must be populated before writing.
	 */
	private static List<String> classifiers = new ArrayList<String>();
	
	private static void writeResultsToFile(Map<String, Map<String, List<Map<String, Map<String, String>>>>> resultsPerDataset) {
		
		// Each classifier gets its own file, sensitivity_<classifier>.csv, in the working
		// directory. Every parsed dataset appears in it as one block, in command-line order,
		// because the outer map is a LinkedHashMap.
		for(String classifier : classifiers) {
			
			try {
				FileWriter fileWriter = new FileWriter("sensitivity_" + classifier + ".csv");
				
				PrintWriter printWriter = new PrintWriter(fileWriter);

				// dla kazdego zbioru 
				for(Map.Entry<String, Map<String, List<Map<String, Map<String, String>>>>> datasetResults : resultsPerDataset.entrySet()) {
					
					String dataSetName = datasetResults.getKey();
					
					printWriter.print("Zbior:;" + dataSetName);
					printWriter.println();
					
					
					// The twelve SOUP titles match SOUP1 through SOUP12 below by position; the
					// Licznosci column is always left empty by the row writer.
					printWriter.print("Klasy;Licznosci;BASE;SOUP SAFE SIM1;SOUP SAFE SIM2;SOUP SAFE SIM3;"
							+ "SOUP CH.MIN.ORDER UNSAFE SIM1;SOUP CH.MIN.ORDER UNSAFE SIM2;SOUP CH.MIN.ORDER UNSAFE SIM3;SOUP CH.MIN.ORDER SAFE SIM1;SOUP CH.MIN.ORDER SAFE SIM2;"
							+ "SOUP CH.MIN.ORDER SAFE SIM3;SOUP CH.MIN.ORDER SAFE SIM4;SOUP CH.MIN.ORDER SAFE SIM5;SOUP CH.MIN.ORDER SAFE SIM6");
					
					printWriter.println();
					
					Map<String, List<Map<String, Map<String, String>>>> results = datasetResults.getValue();
					
					// A dataset without a block for this classifier still gets its title and
					// header lines, followed by no rows.
					List<Map<String, Map<String, String>>> classifierResults = results.get(classifier);
					
					// zbior moze nie miec wynikow dla tego klasyfikatora
					if(classifierResults == null)
						classifierResults = new ArrayList<Map<String, Map<String, String>>>();
					
					// wylapujemy wszystkie nazwy klas do pomiarow
					
					List<String> classesNames = new ArrayList<String>();
					
					for(Map<String, Map<String, String>> methodResults : classifierResults) {
						
						for(Map.Entry<String, Map<String, String>> entry : methodResults.entrySet()) {
							
							Set<String> classes = entry.getValue().keySet();
							
							for(String className : classes) {
								if(!classesNames.contains(className))
									classesNames.add(className);
							}
						}
					}
					
					// dla kazdego typu klas
					for(String className : classesNames) {
						
						// Reset for every class, so a method missing for this classifier leaves an
						// empty cell instead of the previous class's value.
						String base = "";
						String soup1 = "";
						String soup2 = "";
						String soup3 = "";
						String soup4 = "";
						String soup5 = "";
						String soup6 = "";
						String soup7 = "";
						String soup8 = "";
						String soup9 = "";
						String soup10 = "";
						String soup11 = "";
						String soup12 = "";
						
						// teraz przechodzimy po wszystkich metodach dla konkretnej nazwy klasy
						for(Map<String, Map<String, String>> methodResults : classifierResults) {
						
							// Each list entry holds exactly one method key, as built in main, so
							// at most one branch fires per entry. If the same method appears twice
							// for a classifier, the later block wins. Method names other than BASE
							// and SOUP1 to SOUP12 are ignored.
							if(methodResults.containsKey("BASE")) {
								base = methodResults.get("BASE").get(className);
							}
							
							if(methodResults.containsKey("SOUP1")) {
								soup1 = methodResults.get("SOUP1").get(className);
							}
							
							if(methodResults.containsKey("SOUP2")) {
								soup2 = methodResults.get("SOUP2").get(className);
							}
							
							if(methodResults.containsKey("SOUP3")) {
								soup3 = methodResults.get("SOUP3").get(className);
							}
							
							if(methodResults.containsKey("SOUP4")) {
								soup4 = methodResults.get("SOUP4").get(className);
							}
							
							if(methodResults.containsKey("SOUP5")) {
								soup5 = methodResults.get("SOUP5").get(className);
							}
							
							if(methodResults.containsKey("SOUP6")) {
								soup6 = methodResults.get("SOUP6").get(className);
							}
							
							if(methodResults.containsKey("SOUP7")) {
								soup7 = methodResults.get("SOUP7").get(className);
							}
							
							if(methodResults.containsKey("SOUP8")) {
								soup8 = methodResults.get("SOUP8").get(className);
							}
							
							if(methodResults.containsKey("SOUP9")) {
								soup9 = methodResults.get("SOUP9").get(className);
							}
							
							if(methodResults.containsKey("SOUP10")) {
								soup10 = methodResults.get("SOUP10").get(className);
							}
							
							if(methodResults.containsKey("SOUP11")) {
								soup11 = methodResults.get("SOUP11").get(className);
							}
							
							if(methodResults.containsKey("SOUP12")) {
								soup12 = methodResults.get("SOUP12").get(className);
							}
						}
						
						
						// wszystkie po prostu doklejamy do siebie
						
						printWriter.print(className);
						// The empty field fills the Licznosci column, so a row reads like
						// "A;;0.91;0.88;..." with thirteen values.
						printWriter.print(";;");
						printWriter.print(base);
						printWriter.print(";");
						printWriter.print(soup1);
						printWriter.print(";");
						printWriter.print(soup2);
						printWriter.print(";");
						printWriter.print(soup3);
						printWriter.print(";");
						printWriter.print(soup4);
						printWriter.print(";");
						printWriter.print(soup5);
						printWriter.print(";");
						printWriter.print(soup6);
						printWriter.print(";");
						printWriter.print(soup7);
						printWriter.print(";");
						printWriter.print(soup8);
						printWriter.print(";");
						printWriter.print(soup9);
						printWriter.print(";");
						printWriter.print(soup10);
						printWriter.print(";");
						printWriter.print(soup11);
						printWriter.print(";");
						printWriter.print(soup12);
						
						printWriter.print("\n");
					}

					printWriter.println();
				}

				printWriter.close();
				
			} catch (IOException e) {
				// A write failure is only printed, and the loop moves on to the next classifier's
				// file.
				e.printStackTrace();
			}
			
		}
		
	}
	
	
	public static void main(String[] args) {
		
		if (args.length < 1) {
			System.err.println("Nie podano nazwy pliku z wynikami");
			System.exit(1);
		}

		// Keyed by the dataset name taken from the argument: the text after the first underscore,
		// minus the last four characters, so "results_iris.csv" becomes "iris". Without an
		// underscore, indexOf returns -1 and the name starts at index 0. Two files that yield the
		// same name replace each other.
		Map<String, Map<String, List<Map<String, Map<String, String>>>>> resultsPerDataset = new LinkedHashMap<String, Map<String, List<Map<String, Map<String, String>>>>>();
		
		// Every argument is read as a separate results file. A missing or empty file is reported
		// and skipped, and the remaining files are still processed.
		for(int cf=0; cf < args.length; cf++) {
		
			File file = new File(args[cf]);
			// classifier -> lista wynikow dla metody -> podlista czulosci -> klasa -> wartosc czulosci
			Map<String, List<Map<String, Map<String, String>>>> resultsByClassifier = new HashMap<String, List<Map<String, Map<String, String>>>>();
			
			//wczytuje wyniki z pliku
			try (Scanner scanner = new Scanner(file)) {
	
				// nextLine never returns null, so the loop below ends only through its break
				// statements.
				String line = scanner.nextLine();
	
				while (line != null) {
	
					// sprawdzamy, czy linia jest naglowkiem czulosci
					if (line.startsWith("Sensitivities SOUP") || line.startsWith("Sensitivities BASE")) {
	
						String method = "";
						String classifier = "";
						String className = "";
						String value = "";
	
						// A header must have exactly three space-separated tokens. For example,
						// "Sensitivities SOUP3 J48" gives method SOUP3 and classifier J48; any
						// other count skips the line.
						String[] splitter = line.split(" ");
	
						// metoda -> klasa -> wartosc czulosci
						Map<String, Map<String, String>> methodClassNameAndValues = new HashMap<String, Map<String, String>>();
						
						if (splitter.length == 3) {
							method = splitter[1];
							classifier = splitter[2];
							
							if(!classifiers.contains(classifier))
								classifiers.add(classifier);
	
							Map<String, String> classNameAndValue = new HashMap<String, String>();
							
							// dla kazdej metody (czyli naglowka sensitivy)
							try {
								line = scanner.nextLine();
							} catch (NoSuchElementException e) {
								// A header on the last line exits the whole read loop, so its
								// classifier is registered but has no stored results.
								break;
							}
							
							// czytaj dopoki jest wiecej akapitow do dodania (classifier + method!)
							while (line.length() > 0) {
							
								// Each result line must be "className value". A blank line ends
								// the block through the loop condition, and any other token count,
								// such as the next header, ends it here; that line is then checked
								// below.
								String[] lineSplitter = line.split(" ");
									
								if (lineSplitter.length != 2)
									break;
									
								className = lineSplitter[0];
								value = lineSplitter[1];
									
								// Values stay as the raw strings from the file and are written out
								// unchanged. A repeated class name within one block keeps its last
								// value.
								classNameAndValue.put(className, value);
								
								try {
									line = scanner.nextLine();
								} catch (NoSuchElementException e) {
									// End of file leaves only the block loop. The collected block
									// is still stored, and the next nextLine call ends the outer
									// loop.
									break;
								}
							}
						
							methodClassNameAndValues.put(method, classNameAndValue);
							
							if(resultsByClassifier.containsKey(classifier)) {
								List<Map<String, Map<String, String>>> tmpResults = resultsByClassifier.get(classifier);
								tmpResults.add(methodClassNameAndValues);
								resultsByClassifier.put(classifier, tmpResults);
							} else {
								List<Map<String, Map<String, String>>> tmpResults = new ArrayList<Map<String, Map<String, String>>>();
								tmpResults.add(methodClassNameAndValues);
								resultsByClassifier.put(classifier, tmpResults);
							}

							// The block ended on the next header, with no blank line before it; that
							// header is read in the next pass rather than skipped.
							if (line.startsWith("Sensitivities"))
								continue;
						}
					}
					
					try {
						line = scanner.nextLine();
					} catch (NoSuchElementException e) {
						break;
					}
				}
				
				// nazwa zbioru: nazwa pliku bez prefiksu do "_" i bez rozszerzenia
				resultsPerDataset.put(args[cf].substring(args[cf].indexOf("_") + 1, args[cf].length() - 4), resultsByClassifier);
				
			} catch (FileNotFoundException | NoSuchElementException e) {
				e.printStackTrace();
			}
		}
		
		// piszemy osobny plik dla kazdego klasyfikatora
		writeResultsToFile(resultsPerDataset);
	}

}
