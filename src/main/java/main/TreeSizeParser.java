/*
 * Reads the results file named on the command line and picks out lines whose leading words name a
 * method and variant. The number on each such line goes into one list per variant. After the whole
 * file is read, it writes tree_size.csv with a header and one row per list, giving the count of
 * values, their mean and their sum. The static lists are the only shared state: the reading loop
 * fills them completely before the writing block reads them. The mean and sum helpers each walk a
 * list once to produce the numeric columns.
 */
package main;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Programu do sumowania wielkosci drzew w
 * poszczegolnych iteracjach
 */
public class TreeSizeParser {

	/**
	 * Each list collects, in file order, the numbers parsed from one kind of input line, and
	 * becomes exactly one CSV row.
	 */
	private static List<Double> base = new ArrayList<Double>();
	private static List<Double> globalcs = new ArrayList<Double>();
	/**
	 * The lists ending in 1 take lines whose third word is minority_classes_parameter, and those
	 * ending in 2 take lines whose third word is minority_class_by_examples_no.
	 */
	private static List<Double> ovoros1 = new ArrayList<Double>();
	private static List<Double> ovoros2 = new ArrayList<Double>();
	private static List<Double> ovorus1 = new ArrayList<Double>();
	private static List<Double> ovorus2 = new ArrayList<Double>();
	private static List<Double> ovoncr1 = new ArrayList<Double>();
	private static List<Double> ovoncr2 = new ArrayList<Double>();
	private static List<Double> ovoso1 = new ArrayList<Double>();
	private static List<Double> ovoso2 = new ArrayList<Double>();
	private static List<Double> ovosu1 = new ArrayList<Double>();
	private static List<Double> ovosu2 = new ArrayList<Double>();
	private static List<Double> ovaros1 = new ArrayList<Double>();
	private static List<Double> ovaros2 = new ArrayList<Double>();
	private static List<Double> ovarus1 = new ArrayList<Double>();
	private static List<Double> ovarus2 = new ArrayList<Double>();
	private static List<Double> ovancr1 = new ArrayList<Double>();
	private static List<Double> ovancr2 = new ArrayList<Double>();
	private static List<Double> ovaso1 = new ArrayList<Double>();
	private static List<Double> ovaso2 = new ArrayList<Double>();
	private static List<Double> ovasu1 = new ArrayList<Double>();
	private static List<Double> ovasu2 = new ArrayList<Double>();
	/**
	 * soup1 to soup12 take lines starting SOUP1 to SOUP12. Their CSV labels group them as three
	 * SAFE, three C.ORDER UNSAFE and six C.ORDER SAFE rows.
	 */
	private static List<Double> soup1 = new ArrayList<Double>();
	private static List<Double> soup2 = new ArrayList<Double>();
	private static List<Double> soup3 = new ArrayList<Double>();
	private static List<Double> soup4 = new ArrayList<Double>();
	private static List<Double> soup5 = new ArrayList<Double>();
	private static List<Double> soup6 = new ArrayList<Double>();
	private static List<Double> soup7 = new ArrayList<Double>();
	private static List<Double> soup8 = new ArrayList<Double>();
	private static List<Double> soup9 = new ArrayList<Double>();
	private static List<Double> soup10 = new ArrayList<Double>();
	private static List<Double> soup11 = new ArrayList<Double>();
	private static List<Double> soup12 = new ArrayList<Double>();
	
	/**
	 * Every field in the CSV, header included, is separated by a semicolon.
	 */
	private static String DELIMETER = ";";
	/**
	 * Rows end with a bare line feed regardless of the platform's own line separator.
	 */
	private static String NEW_LINE = "\n";
	
	/**
	 * Runs in two phases: parse the whole input into the static lists, then write one summary row
	 * per list. The phases must stay in this order.
	 */
	public static void main(String[] args) {
		// Exactly one argument, the input path, is required; zero or several arguments exit with
		// status 1 before anything is read.
		if (args.length != 1) {
			System.err.println("Nie podano nazwy pliku z wynikami");
			System.exit(1);
		}
		
		// try-with-resources closes the Scanner whether the loop ends normally or by an exception.
		try (Scanner sc = new Scanner(new File(args[0]))) {
			
			// The file must hold at least one line. On an empty file nextLine throws
			// NoSuchElementException, which only FileNotFoundException's handler below does not
			// cover.
			String line = sc.nextLine();
			
			// nextLine never returns null, so this condition stays true; the loop actually ends
			// through the hasNext check at the bottom.
			while(line != null) {
				// Splitting on a single space means doubled spaces yield empty tokens and shift
				// the indexes. For example, "BASE 7" gives splitter[1] = "7", and "OVO ROS
				// minority_classes_parameter 12" gives splitter[3] = "12".
				String[] splitter = line.split(" ");
				// The first matching prefix wins, and lines matching none are skipped silently. A
				// line with too few tokens throws ArrayIndexOutOfBoundsException, and a
				// non-numeric token throws NumberFormatException; neither is caught, so the
				// program stops before any CSV is written.
				if (line.startsWith("BASE")) {
					base.add(Double.parseDouble(splitter[1]));
				} else if (line.startsWith("GlobalCS")) {
					globalcs.add(Double.parseDouble(splitter[1]));
				} else if (line.startsWith("OVO NCR minority_classes_parameter")) {
					ovoncr1.add(Double.parseDouble(splitter[3]));
				} else if (line.startsWith("OVO NCR minority_class_by_examples_no")) {
					ovoncr2.add(Double.parseDouble(splitter[3]));
				} else if (line.startsWith("OVA NCR minority_classes_parameter")) {
					ovancr1.add(Double.parseDouble(splitter[3]));
				} else if (line.startsWith("OVA NCR minority_class_by_examples_no")) {
					ovancr2.add(Double.parseDouble(splitter[3]));
				} else if (line.startsWith("OVO ROS minority_classes_parameter")) {
					ovoros1.add(Double.parseDouble(splitter[3]));
				} else if (line.startsWith("OVO ROS minority_class_by_examples_no")) {
					ovoros2.add(Double.parseDouble(splitter[3]));
				} else if (line.startsWith("OVA ROS minority_classes_parameter")) {
					ovaros1.add(Double.parseDouble(splitter[3]));
				} else if (line.startsWith("OVA ROS minority_class_by_examples_no")) {
					ovaros2.add(Double.parseDouble(splitter[3]));
				} else if (line.startsWith("OVO RUS minority_classes_parameter")) {
					ovorus1.add(Double.parseDouble(splitter[3]));
				} else if (line.startsWith("OVO RUS minority_class_by_examples_no")) {
					ovorus2.add(Double.parseDouble(splitter[3]));
				} else if (line.startsWith("OVA RUS minority_classes_parameter")) {
					ovarus1.add(Double.parseDouble(splitter[3]));
				} else if (line.startsWith("OVA RUS minority_class_by_examples_no")) {
					ovarus2.add(Double.parseDouble(splitter[3]));
				} else if (line.startsWith("OVO SO minority_classes_parameter")) {
					ovoso1.add(Double.parseDouble(splitter[3]));
				} else if (line.startsWith("OVO SO minority_class_by_examples_no")) {
					ovoso2.add(Double.parseDouble(splitter[3]));
				} else if (line.startsWith("OVA SO minority_classes_parameter")) {
					ovaso1.add(Double.parseDouble(splitter[3]));
				} else if (line.startsWith("OVA SO minority_class_by_examples_no")) {
					ovaso2.add(Double.parseDouble(splitter[3]));
				} else if (line.startsWith("OVO SU minority_classes_parameter")) {
					ovosu1.add(Double.parseDouble(splitter[3]));
				} else if (line.startsWith("OVO SU minority_class_by_examples_no")) {
					ovosu2.add(Double.parseDouble(splitter[3]));
				} else if (line.startsWith("OVA SU minority_classes_parameter")) {
					ovasu1.add(Double.parseDouble(splitter[3]));
				} else if (line.startsWith("OVA SU minority_class_by_examples_no")) {
					ovasu2.add(Double.parseDouble(splitter[3]));
				} else if (line.startsWith("SOUP1 ")) {
					soup1.add(Double.parseDouble(splitter[1]));
				} else if (line.startsWith("SOUP2")) {
					soup2.add(Double.parseDouble(splitter[1]));
				} else if (line.startsWith("SOUP3")) {
					soup3.add(Double.parseDouble(splitter[1]));
				} else if (line.startsWith("SOUP4")) {
					soup4.add(Double.parseDouble(splitter[1]));
				} else if (line.startsWith("SOUP5")) {
					soup5.add(Double.parseDouble(splitter[1]));
				} else if (line.startsWith("SOUP6")) {
					soup6.add(Double.parseDouble(splitter[1]));
				} else if (line.startsWith("SOUP7")) {
					soup7.add(Double.parseDouble(splitter[1]));
				} else if (line.startsWith("SOUP8")) {
					soup8.add(Double.parseDouble(splitter[1]));
				} else if (line.startsWith("SOUP9")) {
					soup9.add(Double.parseDouble(splitter[1]));
				} else if (line.startsWith("SOUP10")) {
					soup10.add(Double.parseDouble(splitter[1]));
				} else if (line.startsWith("SOUP11")) {
					soup11.add(Double.parseDouble(splitter[1]));
				} else if (line.startsWith("SOUP12")) {
					soup12.add(Double.parseDouble(splitter[1]));
				}
				
				// hasNext looks for another token rather than another line, so trailing blank or
				// whitespace-only lines end the loop instead of being read.
				if(!sc.hasNext())
					break;
				
				line = sc.nextLine();
			}
		} catch (FileNotFoundException ex) {
			// A missing input file prints the trace and exits with status 1, so no CSV is created.
			ex.printStackTrace();
			System.exit(1);
		}
		
		try {
			/*
			 * Zapisanie liczby, sredniej i sumy wielkosci drzew
			 * dla kazdej metody do pliku CSV
			 */
			FileWriter fw = new FileWriter("tree_size.csv");
			// The FileWriter creates or overwrites tree_size.csv in the current working directory.
			PrintWriter pw = new PrintWriter(fw);
			
			// The header names the four columns every row below fills: method label, count, mean
			// tree size and total tree size.
			pw.print("Metoda");
			pw.print(DELIMETER);
			pw.print("Liczba drzew");
			pw.print(DELIMETER);
			pw.print("Srednia wielkosc drzewa");
			pw.print(DELIMETER);
			pw.print("Suma wielkosci wszystkich drzew");
			pw.print(NEW_LINE);
			
			// Each row follows the same pattern of label, list size, mean and sum, with both
			// numbers printed to five decimals. An empty list prints 0, NaN and 0.00000, since
			// mean divides by zero size.
			pw.print("BASE");
			pw.print(DELIMETER);
			pw.print(base.size());
			pw.print(DELIMETER);
			// format uses the default locale, so the decimal separator may be a comma rather than
			// a point depending on the machine.
			pw.format("%.5f", mean(base));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(base));
			pw.print(NEW_LINE);
			
			pw.print("GlobalCS");
			pw.print(DELIMETER);
			pw.print(globalcs.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(globalcs));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(globalcs));
			pw.print(NEW_LINE);
			
			// Rows are written in a fixed order independent of the input: BASE and GlobalCS, then
			// all variant-1 rows, then all variant-2 rows, then the SOUP rows.
			pw.print("OVO ROS 1");
			pw.print(DELIMETER);
			pw.print(ovoros1.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(ovoros1));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(ovoros1));
			pw.print(NEW_LINE);
			
			
			
			pw.print("OVO RUS 1");
			pw.print(DELIMETER);
			pw.print(ovorus1.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(ovorus1));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(ovorus1));
			pw.print(NEW_LINE);
			
			pw.print("OVO NCR 1");
			pw.print(DELIMETER);
			pw.print(ovoncr1.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(ovoncr1));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(ovoncr1));
			pw.print(NEW_LINE);
			
			pw.print("OVO SO 1");
			pw.print(DELIMETER);
			pw.print(ovoso1.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(ovoso1));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(ovoso1));
			pw.print(NEW_LINE);
			
			pw.print("OVO SU 1");
			pw.print(DELIMETER);
			pw.print(ovosu1.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(ovosu1));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(ovosu1));
			pw.print(NEW_LINE);
			
			pw.print("OVA ROS 1");
			pw.print(DELIMETER);
			pw.print(ovaros1.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(ovaros1));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(ovaros1));
			pw.print(NEW_LINE);
			
			pw.print("OVA RUS 1");
			pw.print(DELIMETER);
			pw.print(ovarus1.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(ovarus1));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(ovarus1));
			pw.print(NEW_LINE);
			
			pw.print("OVA NCR 1");
			pw.print(DELIMETER);
			pw.print(ovancr1.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(ovancr1));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(ovancr1));
			pw.print(NEW_LINE);
			
			pw.print("OVA SO 1");
			pw.print(DELIMETER);
			pw.print(ovaso1.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(ovaso1));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(ovaso1));
			pw.print(NEW_LINE);
			
			pw.print("OVA SU 1");
			pw.print(DELIMETER);
			pw.print(ovasu1.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(ovasu1));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(ovasu1));
			pw.print(NEW_LINE);
			
			
			
			pw.print("OVO ROS 2");
			pw.print(DELIMETER);
			pw.print(ovoros2.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(ovoros2));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(ovoros2));
			pw.print(NEW_LINE);
			
			
			
			pw.print("OVO RUS 2");
			pw.print(DELIMETER);
			pw.print(ovorus2.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(ovorus2));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(ovorus2));
			pw.print(NEW_LINE);
			
			pw.print("OVO NCR 2");
			pw.print(DELIMETER);
			pw.print(ovoncr2.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(ovoncr2));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(ovoncr2));
			pw.print(NEW_LINE);
			
			pw.print("OVO SO 2");
			pw.print(DELIMETER);
			pw.print(ovoso2.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(ovoso2));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(ovoso2));
			pw.print(NEW_LINE);
			
			pw.print("OVO SU 2");
			pw.print(DELIMETER);
			pw.print(ovosu2.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(ovosu2));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(ovosu2));
			pw.print(NEW_LINE);
			
			pw.print("OVA ROS 2");
			pw.print(DELIMETER);
			pw.print(ovaros2.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(ovaros2));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(ovaros2));
			pw.print(NEW_LINE);
			
			pw.print("OVA RUS 2");
			pw.print(DELIMETER);
			pw.print(ovarus2.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(ovarus2));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(ovarus2));
			pw.print(NEW_LINE);
			
			pw.print("OVA NCR 2");
			pw.print(DELIMETER);
			pw.print(ovancr2.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(ovancr2));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(ovancr2));
			pw.print(NEW_LINE);
			
			pw.print("OVA SO 2");
			pw.print(DELIMETER);
			pw.print(ovaso2.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(ovaso2));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(ovaso2));
			pw.print(NEW_LINE);
			
			pw.print("OVA SU 2");
			pw.print(DELIMETER);
			pw.print(ovasu2.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(ovasu2));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(ovasu2));
			pw.print(NEW_LINE);
			
			// The output order is soup1 to soup3 as SAFE SIM1 to SIM3, soup4 to soup6 as C.ORDER
			// UNSAFE SIM1 to SIM3, and soup7 to soup12 as C.ORDER SAFE SIM1 to SIM6.
			pw.print("SOUP SAFE SIM1");
			pw.print(DELIMETER);
			pw.print(soup1.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(soup1));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(soup1));
			pw.print(NEW_LINE);
			
			pw.print("SOUP SAFE SIM2");
			pw.print(DELIMETER);
			pw.print(soup2.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(soup2));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(soup2));
			pw.print(NEW_LINE);
			
			pw.print("SOUP SAFE SIM3");
			pw.print(DELIMETER);
			pw.print(soup3.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(soup3));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(soup3));
			pw.print(NEW_LINE);
			
			
			pw.print("SOUP C.ORDER UNSAFE SIM1");
			pw.print(DELIMETER);
			pw.print(soup4.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(soup4));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(soup4));
			pw.print(NEW_LINE);
			
			pw.print("SOUP C.ORDER UNSAFE SIM2");
			pw.print(DELIMETER);
			pw.print(soup5.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(soup5));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(soup5));
			pw.print(NEW_LINE);
			
			pw.print("SOUP C.ORDER UNSAFE SIM3");
			pw.print(DELIMETER);
			pw.print(soup6.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(soup6));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(soup6));
			pw.print(NEW_LINE);
			
			pw.print("SOUP C.ORDER SAFE SIM1");
			pw.print(DELIMETER);
			pw.print(soup7.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(soup7));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(soup7));
			pw.print(NEW_LINE);
			
			pw.print("SOUP C.ORDER SAFE SIM2");
			pw.print(DELIMETER);
			pw.print(soup8.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(soup8));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(soup8));
			pw.print(NEW_LINE);
			
			pw.print("SOUP C.ORDER SAFE SIM3");
			pw.print(DELIMETER);
			pw.print(soup9.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(soup9));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(soup9));
			pw.print(NEW_LINE);
			
			pw.print("SOUP C.ORDER SAFE SIM4");
			pw.print(DELIMETER);
			pw.print(soup10.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(soup10));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(soup10));
			pw.print(NEW_LINE);
			
			pw.print("SOUP C.ORDER SAFE SIM5");
			pw.print(DELIMETER);
			pw.print(soup11.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(soup11));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(soup11));
			pw.print(NEW_LINE);
			
			pw.print("SOUP C.ORDER SAFE SIM6");
			pw.print(DELIMETER);
			pw.print(soup12.size());
			pw.print(DELIMETER);
			pw.format("%.5f", mean(soup12));
			pw.print(DELIMETER);
			pw.format("%.5f", sum(soup12));
			pw.print(NEW_LINE);
			
			// Closing flushes the buffered rows to the file. PrintWriter methods do not throw
			// IOException on write errors; they only set a flag readable through checkError.
			pw.close();
		} catch (IOException ex) {
			// Only opening the FileWriter can reach this handler. The error is printed, but the
			// program still ends with a normal exit status.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Adds every value and divides by the list size. For example, [3.0, 5.0, 10.0] gives 18.0 / 3
	 * = 6.0.
	 */
	private static double mean(List<Double> list) {
		double sum = 0.0;
		
		for (Double e : list) {
			sum += e.doubleValue();
		}
		
		// Floating-point division by an empty list's size of 0 yields NaN (0.0 / 0) rather than
		// throwing.
		return sum/list.size();
	}
	
	/**
	 * Same loop as mean without the division, so an empty list returns 0.0. For example, [3.0,
	 * 5.0, 10.0] gives 18.0.
	 */
	private static double sum(List<Double> list) {
		double s = 0.0;
		
		for (Double e : list) {
			s += e.doubleValue();
		}
		
		return s;
	}
}
