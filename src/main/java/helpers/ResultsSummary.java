/*
 * Collects per-dataset evaluation scores and writes them as semicolon-separated tables. Each call
 * to addResultToSummary turns every confusion matrix of one dataset into three measures using
 * Measure. It stores each measure in a cell picked by the result's classifier and by its method,
 * approach and preprocessing option. writeToCSV then writes one file per measure and classifier,
 * with rows in the order the datasets were added. The column order of ColumnNo,
 * getAppropriateColumn and createHeader must stay the same, since the cells are written by
 * position under the header.
 */
package helpers;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResultsSummary
{

	// indexed as [classifier][dataset][method column]
	private double gmean[][][];
	/**
	 * Uses the same [classifier][dataset][method column] layout as gmean; cells that no result
	 * fills keep their default 0.0.
	 */
	private double averageMinority[][][];
	private double F1ScorePerMinorityClasses[][][];
	/**
	 * Its size is the number of dataset rows filled so far, which gives both the next row index
	 * and the number of rows written to each CSV file.
	 */
	private List<String> datasetNames;

	/**
	 * First-dimension indices of the three score arrays; getClassifierName maps them back to the
	 * names used in file names.
	 */
	private static final int J48_CLASSIFIER_MATRIX = 0;
	private static final int KNN_CLASSIFIER_MATRIX = 1;
	private static final int PART_CLASSIFIER_MATRIX = 2;

	/**
	 * Only the ordinals are used, as column indices; reordering constants moves data under the
	 * wrong header labels unless createHeader is reordered the same way.
	 */
	private enum ColumnNo
	{
		BASE_COLUMN,
		GLOBAL_CS_COLUMN,
		OVO_ROS_1_COLUMN,
		OVO_RUS_1_COLUMN,
		OVO_NCR_1_COLUMN,
		OVO_SO_1_COLUMN,
		OVO_SU_1_COLUMN,
		OVA_ROS_1_COLUMN,
		OVA_RUS_1_COLUMN,
		OVA_NCR_1_COLUMN,
		OVA_SO_1_COLUMN,
		OVA_SU_1_COLUMN,
		OVO_ROS_2_COLUMN,
		OVO_RUS_2_COLUMN,
		OVO_NCR_2_COLUMN,
		OVO_SO_2_COLUMN,
		OVO_SU_2_COLUMN,
		OVA_ROS_2_COLUMN,
		OVA_RUS_2_COLUMN,
		OVA_NCR_2_COLUMN,
		OVA_SO_2_COLUMN,
		OVA_SU_2_COLUMN,
		SOUP1_COLUMN,
		SOUP2_COLUMN,
		SOUP3_COLUMN,
		SOUP4_COLUMN,
		SOUP5_COLUMN,
		SOUP6_COLUMN,
		SOUP7_COLUMN,
		SOUP8_COLUMN,
		SOUP9_COLUMN,
		SOUP10_COLUMN,
		SOUP11_COLUMN,
		SOUP12_COLUMN
	}

	public ResultsSummary(int configFilesNo)
	{
		// The column count is SOUP12's ordinal plus one, which is 34 with the current constants
		// (33 + 1), so adding a constant after SOUP12 requires updating this bound.
		gmean = new double[3][configFilesNo][ColumnNo.SOUP12_COLUMN.ordinal() + 1];
		averageMinority = new double[3][configFilesNo][ColumnNo.SOUP12_COLUMN.ordinal() + 1];
		setF1ScorePerMinorityClasses(new double[3][configFilesNo][ColumnNo.SOUP12_COLUMN.ordinal() + 1]);
		datasetNames = new ArrayList<String>();
	}

	/**
	 * Each call adds exactly one dataset row, so at most configFilesNo calls fit before the row
	 * index runs past the allocated arrays; the same dataset name added twice gets two rows.
	 */
	public void addResultToSummary(String datasetName, List<Object> classesNames, List<String> minorityClasses, Map<ResultID, int[][]> confusionMatrix)
	{
		datasetNames.add(datasetName);
		for (Map.Entry<ResultID, int[][]> entry : confusionMatrix.entrySet())
		{
			// Measure gets the full confusion matrix plus the class names and minority classes,
			// and every value stored below comes from this one object.
			Measure measure = new Measure(entry.getValue(), classesNames, minorityClasses);
			int classifierMatrix = getClassifierMatrix(entry.getKey());
			int methodColumn = getAppropriateColumn(entry.getKey());
			// The name was appended just before the loop, so size minus one is this dataset's row,
			// and every entry in the map writes into that same row.
			int datasetRow = datasetNames.size() - 1;
			// Two entries that map to the same classifier and column overwrite each other, and the
			// later map entry wins.
			gmean[classifierMatrix][datasetRow][methodColumn] = measure.getGmean();
			averageMinority[classifierMatrix][datasetRow][methodColumn] = measure.getAverageMinority();
			F1ScorePerMinorityClasses[classifierMatrix][datasetRow][methodColumn] = measure.getF1ScorePerMinorityClasses();
		}
	}

	/**
	 * An unknown classifier name makes the whole call fail part-way, after the dataset name has
	 * already been added and earlier entries stored.
	 */
	private int getClassifierMatrix(ResultID resultID)
	{
		if(resultID.getClassifier().equals("J48"))
		{
			return J48_CLASSIFIER_MATRIX;
		}
		else if(resultID.getClassifier().equals("kNN"))
		{
			return KNN_CLASSIFIER_MATRIX;
		}
		else if(resultID.getClassifier().equals("PART"))
		{
			return PART_CLASSIFIER_MATRIX;
		}
		else
		{
			throw new NullPointerException("Classifier undefined!");
		}
	}

	/**
	 * Reverse of getClassifierMatrix, used only to build per-classifier CSV file names; any index
	 * outside 0..2 throws.
	 */
	private String getClassifierName(int i)
	{
		if(i == J48_CLASSIFIER_MATRIX)
		{
			return "J48";
		}
		else if(i == KNN_CLASSIFIER_MATRIX)
		{
			return "kNN";
		}
		else if(i == PART_CLASSIFIER_MATRIX)
		{
			return "PART";
		}
		else
		{
			throw new NullPointerException("Classifier undefined!");
		}
	}

	/**
	 * Checks run in order, and the first match wins: BASE, GlobalCS and the SOUP methods match on
	 * the method name alone, whatever their approach or option. ROS, RUS, NCR, SO and SU need
	 * approach OVO or OVA together with one of the two preprocessing options.
	 */
	private int getAppropriateColumn(ResultID resultID)
	{
		if(resultID.getMethod().equals("BASE"))
		{
			// Because this check comes first, a result whose method is BASE lands in column 0 even
			// if it also carries an approach and option.
			return ColumnNo.BASE_COLUMN.ordinal();
		}
		else if(resultID.getMethod().equals("GlobalCS"))
		{
			return ColumnNo.GLOBAL_CS_COLUMN.ordinal();
		}
		else if(resultID.getApproach().equals("OVO") && resultID.getMethod().equals("ROS") && resultID.getPreprocessingOption().equals("minority_classes_parameter"))
		{
			// The "_1" columns are the ones with option minority_classes_parameter.
			return ColumnNo.OVO_ROS_1_COLUMN.ordinal();
		}
		else if(resultID.getApproach().equals("OVO") && resultID.getMethod().equals("RUS") && resultID.getPreprocessingOption().equals("minority_classes_parameter"))
		{
			return ColumnNo.OVO_RUS_1_COLUMN.ordinal();
		}
		else if(resultID.getApproach().equals("OVO") && resultID.getMethod().equals("NCR") && resultID.getPreprocessingOption().equals("minority_classes_parameter"))
		{
			return ColumnNo.OVO_NCR_1_COLUMN.ordinal();
		}
		else if(resultID.getApproach().equals("OVO") && resultID.getMethod().equals("SO") && resultID.getPreprocessingOption().equals("minority_classes_parameter"))
		{
			return ColumnNo.OVO_SO_1_COLUMN.ordinal();
		}
		else if(resultID.getApproach().equals("OVO") && resultID.getMethod().equals("SU") && resultID.getPreprocessingOption().equals("minority_classes_parameter"))
		{
			return ColumnNo.OVO_SU_1_COLUMN.ordinal();
		}
		else if(resultID.getApproach().equals("OVA") && resultID.getMethod().equals("ROS") && resultID.getPreprocessingOption().equals("minority_classes_parameter"))
		{
			return ColumnNo.OVA_ROS_1_COLUMN.ordinal();
		}
		else if(resultID.getApproach().equals("OVA") && resultID.getMethod().equals("RUS") && resultID.getPreprocessingOption().equals("minority_classes_parameter"))
		{
			return ColumnNo.OVA_RUS_1_COLUMN.ordinal();
		}
		else if(resultID.getApproach().equals("OVA") && resultID.getMethod().equals("NCR") && resultID.getPreprocessingOption().equals("minority_classes_parameter"))
		{
			return ColumnNo.OVA_NCR_1_COLUMN.ordinal();
		}
		else if(resultID.getApproach().equals("OVA") && resultID.getMethod().equals("SO") && resultID.getPreprocessingOption().equals("minority_classes_parameter"))
		{
			return ColumnNo.OVA_SO_1_COLUMN.ordinal();
		}
		else if(resultID.getApproach().equals("OVA") && resultID.getMethod().equals("SU") && resultID.getPreprocessingOption().equals("minority_classes_parameter"))
		{
			return ColumnNo.OVA_SU_1_COLUMN.ordinal();
		}
		else if(resultID.getApproach().equals("OVO") && resultID.getMethod().equals("ROS") && resultID.getPreprocessingOption().equals("minority_class_by_examples_no"))
		{
			// The "_2" columns are the ones with option minority_class_by_examples_no. For
			// example, approach OVA, method NCR and this option fail every earlier test and return
			// OVA_NCR_2_COLUMN, ordinal 19.
			return ColumnNo.OVO_ROS_2_COLUMN.ordinal();
		}
		else if(resultID.getApproach().equals("OVO") && resultID.getMethod().equals("RUS") && resultID.getPreprocessingOption().equals("minority_class_by_examples_no"))
		{
			return ColumnNo.OVO_RUS_2_COLUMN.ordinal();
		}
		else if(resultID.getApproach().equals("OVO") && resultID.getMethod().equals("NCR") && resultID.getPreprocessingOption().equals("minority_class_by_examples_no"))
		{
			return ColumnNo.OVO_NCR_2_COLUMN.ordinal();
		}
		else if(resultID.getApproach().equals("OVO") && resultID.getMethod().equals("SO") && resultID.getPreprocessingOption().equals("minority_class_by_examples_no"))
		{
			return ColumnNo.OVO_SO_2_COLUMN.ordinal();
		}
		else if(resultID.getApproach().equals("OVO") && resultID.getMethod().equals("SU") && resultID.getPreprocessingOption().equals("minority_class_by_examples_no"))
		{
			return ColumnNo.OVO_SU_2_COLUMN.ordinal();
		}
		else if(resultID.getApproach().equals("OVA") && resultID.getMethod().equals("ROS") && resultID.getPreprocessingOption().equals("minority_class_by_examples_no"))
		{
			return ColumnNo.OVA_ROS_2_COLUMN.ordinal();
		}
		else if(resultID.getApproach().equals("OVA") && resultID.getMethod().equals("RUS") && resultID.getPreprocessingOption().equals("minority_class_by_examples_no"))
		{
			return ColumnNo.OVA_RUS_2_COLUMN.ordinal();
		}
		else if(resultID.getApproach().equals("OVA") && resultID.getMethod().equals("NCR") && resultID.getPreprocessingOption().equals("minority_class_by_examples_no"))
		{
			return ColumnNo.OVA_NCR_2_COLUMN.ordinal();
		}
		else if(resultID.getApproach().equals("OVA") && resultID.getMethod().equals("SO") && resultID.getPreprocessingOption().equals("minority_class_by_examples_no"))
		{
			return ColumnNo.OVA_SO_2_COLUMN.ordinal();
		}
		else if(resultID.getApproach().equals("OVA") && resultID.getMethod().equals("SU") && resultID.getPreprocessingOption().equals("minority_class_by_examples_no"))
		{
			return ColumnNo.OVA_SU_2_COLUMN.ordinal();
		}
		else if(resultID.getMethod().equals("SOUP1"))
		{
			// SOUP1 through SOUP12 map in sequence to ordinals 22 through 33.
			return ColumnNo.SOUP1_COLUMN.ordinal();
		}
		else if(resultID.getMethod().equals("SOUP2"))
		{
			return ColumnNo.SOUP2_COLUMN.ordinal();
		}
		else if(resultID.getMethod().equals("SOUP3"))
		{
			return ColumnNo.SOUP3_COLUMN.ordinal();
		}
		else if(resultID.getMethod().equals("SOUP4"))
		{
			return ColumnNo.SOUP4_COLUMN.ordinal();
		}
		else if(resultID.getMethod().equals("SOUP5"))
		{
			return ColumnNo.SOUP5_COLUMN.ordinal();
		}
		else if(resultID.getMethod().equals("SOUP6"))
		{
			return ColumnNo.SOUP6_COLUMN.ordinal();
		}
		else if(resultID.getMethod().equals("SOUP7"))
		{
			return ColumnNo.SOUP7_COLUMN.ordinal();
		}
		else if(resultID.getMethod().equals("SOUP8"))
		{
			return ColumnNo.SOUP8_COLUMN.ordinal();
		}
		else if(resultID.getMethod().equals("SOUP9"))
		{
			return ColumnNo.SOUP9_COLUMN.ordinal();
		}
		else if(resultID.getMethod().equals("SOUP10"))
		{
			return ColumnNo.SOUP10_COLUMN.ordinal();
		}
		else if(resultID.getMethod().equals("SOUP11"))
		{
			return ColumnNo.SOUP11_COLUMN.ordinal();
		}
		else if(resultID.getMethod().equals("SOUP12"))
		{
			return ColumnNo.SOUP12_COLUMN.ordinal();
		}
		else
		{
			// A method, approach and option combination not listed above ends here, for example
			// ROS with an option other than the two checked.
			throw new NullPointerException("Column undefined");
		}
	}

	/**
	 * Writes one file per first-dimension index, for example "gmean_J48.csv", "gmean_kNN.csv" and
	 * "gmean_PART.csv" for the gmean array.
	 */
	private void writeFileToCSV(String fileName, double[][][] data)
	{
		try
		{
			for(int k = 0; k < data.length; k++)
			{
				// FileWriter truncates any existing file of that name, so each run replaces the
				// previous output.
				FileWriter fileWriter = new FileWriter(fileName + "_" + getClassifierName(k) + ".csv");
				PrintWriter printWriter = new PrintWriter(fileWriter);
				printWriter.print(createHeader());
				// One row per dataset added; rows allocated for datasets never added are left out.
				for(int i = 0; i < datasetNames.size(); i++)
				{
					printWriter.print(datasetNames.get(i));
					printWriter.print(";");
					// Every row has all 34 method columns, whether or not a result was added for
					// them, so missing results appear as 0.00000.
					for(int j = 0; j < data[k][i].length; j++)
					{
						// Without an explicit locale, format uses the default locale, so the
						// decimal separator may be a comma on some systems.
						printWriter.format("%.5f", data[k][i][j]);
						if(j < data[k][i].length - 1)
						{
							printWriter.print(";");
						}
						else
						{
							printWriter.print("\n");
						}
					}
				}
				printWriter.close();
			}
		}
		catch(IOException e)
		{
			// The try covers the whole loop, so a file that cannot be opened stops the remaining
			// classifiers' files for this measure. PrintWriter does not throw on write errors, so
			// only opening the file reaches this catch.
			e.printStackTrace();
		}
	}

	/**
	 * One label per ColumnNo constant in ordinal order, after a leading "Dataset" label, giving 35
	 * fields to match the 35 fields of each data row.
	 */
	private String createHeader()
	{
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("Dataset");
		stringBuilder.append(";");
		stringBuilder.append("BASE");
		stringBuilder.append(";");
		stringBuilder.append("GLOBAL CS");
		stringBuilder.append(";");
		stringBuilder.append("OVO ROS 1");
		stringBuilder.append(";");
		stringBuilder.append("OVO RUS 1");
		stringBuilder.append(";");
		stringBuilder.append("OVO NCR 1");
		stringBuilder.append(";");
		stringBuilder.append("OVO SO 1");
		stringBuilder.append(";");
		stringBuilder.append("OVO SU 1");
		stringBuilder.append(";");
		stringBuilder.append("OVA ROS 1");
		stringBuilder.append(";");
		stringBuilder.append("OVA RUS 1");
		stringBuilder.append(";");
		stringBuilder.append("OVA NCR 1");
		stringBuilder.append(";");
		stringBuilder.append("OVA SO 1");
		stringBuilder.append(";");
		stringBuilder.append("OVA SU 1");
		stringBuilder.append(";");
		stringBuilder.append("OVO ROS 2");
		stringBuilder.append(";");
		stringBuilder.append("OVO RUS 2");
		stringBuilder.append(";");
		stringBuilder.append("OVO NCR 2");
		stringBuilder.append(";");
		stringBuilder.append("OVO SO 2");
		stringBuilder.append(";");
		stringBuilder.append("OVO SU 2");
		stringBuilder.append(";");
		stringBuilder.append("OVA ROS 2");
		stringBuilder.append(";");
		stringBuilder.append("OVA RUS 2");
		stringBuilder.append(";");
		stringBuilder.append("OVA NCR 2");
		stringBuilder.append(";");
		stringBuilder.append("OVA SO 2");
		stringBuilder.append(";");
		stringBuilder.append("OVA SU 2");
		stringBuilder.append(";");
		// The twelve SOUP labels follow SOUP1 to SOUP12 by position; only their order ties them to
		// the columns, not their wording.
		stringBuilder.append("SOUP SAFE SIM1");
		stringBuilder.append(";");
		stringBuilder.append("SOUP SAFE SIM2");
		stringBuilder.append(";");
		stringBuilder.append("SOUP SAFE SIM3");
		stringBuilder.append(";");
		stringBuilder.append("SOUP CH.MIN.ORDER UNSAFE SIM1");
		stringBuilder.append(";");
		stringBuilder.append("SOUP CH.MIN.ORDER UNSAFE SIM2");
		stringBuilder.append(";");
		stringBuilder.append("SOUP CH.MIN.ORDER UNSAFE SIM3");
		stringBuilder.append(";");
		stringBuilder.append("SOUP CH.MIN.ORDER SAFE SIM1");
		stringBuilder.append(";");
		stringBuilder.append("SOUP CH.MIN.ORDER SAFE SIM2");
		stringBuilder.append(";");
		stringBuilder.append("SOUP CH.MIN.ORDER SAFE SIM3");
		stringBuilder.append(";");
		stringBuilder.append("SOUP CH.MIN.ORDER SAFE SIM4");
		stringBuilder.append(";");
		stringBuilder.append("SOUP CH.MIN.ORDER SAFE SIM5");
		stringBuilder.append(";");
		stringBuilder.append("SOUP CH.MIN.ORDER SAFE SIM6");
		stringBuilder.append("\n");
		return stringBuilder.toString();
	}

	/**
	 * Produces nine files in the working directory: three measures times three classifiers. It
	 * should run after all datasets have been added.
	 */
	public void writeToCSV()
	{
		writeFileToCSV("gmean", gmean);
		writeFileToCSV("average_minority", averageMinority);
		writeFileToCSV("F1_score_minority", F1ScorePerMinorityClasses);
	}

	/**
	 * Returns the live array rather than a copy, so changes by callers show up in later CSV
	 * output.
	 */
	public double[][][] getGmean()
	{
		return gmean;
	}

	public void setGmean(double[][][] gmean)
	{
		this.gmean = gmean;
	}

	public double[][][] getAverageMinority()
	{
		return averageMinority;
	}

	public void setAverageMinority(double[][][] averageMinority)
	{
		this.averageMinority = averageMinority;
	}

	public List<String> getDatasetNames()
	{
		return datasetNames;
	}

	/**
	 * Replacing the list also changes which row the next addResultToSummary call writes to and how
	 * many rows are written.
	 */
	public void setDatasetNames(List<String> datasetNames)
	{
		this.datasetNames = datasetNames;
	}

	public double[][][] getF1ScorePerMinorityClasses()
	{
		return F1ScorePerMinorityClasses;
	}

	public void setF1ScorePerMinorityClasses(double[][][] f1ScorePerMinorityClasses)
	{
		F1ScorePerMinorityClasses = f1ScorePerMinorityClasses;
	}
}
