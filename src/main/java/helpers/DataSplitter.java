/*
 * Groups and counts Weka instances by the string value of their class attribute. splitDataSet and
 * splitDatasetPerClass divide a dataset into per-label groups. The counting methods tally labels,
 * and the ranking methods order labels by those tallies; rankClassesByExamplesNo reuses
 * splitDataSet to get its counts. Every method is static and keeps no state, and results held in
 * HashMaps have no fixed key order, so ties in the sorted outputs come out in no guaranteed order.
 */
package helpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.util.Pair;

import weka.core.Instance;
import weka.core.Instances;

public class DataSplitter {
	
	/**
	 * Each group is a new Instances built from the input's header with zero initial capacity, so
	 * it keeps the same attributes and class index. A label that no instance carries gets no
	 * entry.
	 */
	public static Map<String, Instances> splitDataSet(Instances data) {		
		Map<String, Instances> datasets = new HashMap<String, Instances>();
		for( Instance instance : data ) {	
			String classLabel = instance.stringValue( data.classAttribute() );
			if( datasets.containsKey( classLabel ) ) 
				datasets.get( classLabel ).add( instance );
			else{
				Instances tmp_instances = new Instances( data , 0 );
				tmp_instances.add( instance );
				datasets.put( classLabel, tmp_instances  );
			}
		}		
		return datasets;
	}
	
	
	/**
	 * The inner map keys are the instances' positions in the input, so for labels a, b, a the
	 * result is a -> {0, 2} and b -> {1}.
	 */
	public static Map<String,Map<Integer,Instance>> splitDatasetPerClass( Instances instances ){		 
		Map<String,Map<Integer,Instance>> result = new HashMap<String,Map<Integer,Instance>>();
		for( int i = 0 ; i < instances.size(); i++ ){
			String classLabel = instances.get(i).stringValue( instances.classAttribute() );
			if( result.containsKey( classLabel ) )
				result.get( classLabel ).put( i , instances.get( i ) );
			else{
				Map<Integer,Instance> instance = new HashMap<Integer,Instance>();
				instance.put( i , instances.get( i )  );
				result.put( classLabel , instance	 );
			}
		}//end for
		return result;
	}
	
	
	/**
	 * A label replaces the current best only when its size is strictly larger, so among equal
	 * sizes the one met first in map iteration wins. An empty map, or one whose groups are all
	 * empty, yields the pair ("", 0).
	 */
	public static Pair<String,Integer> getMajorityClasses(  Map<String, Instances> instances  ){
		int max = 0;
		String name = "";
		for(  Map.Entry<String, Instances> entry : instances.entrySet() ){
			int size = entry.getValue().size();
			if( size > max ){
				max = size;
				name = entry.getKey();
			}
		}
		return new Pair<>( name , max );
	}
	
	
	/**
	 * Lists all the class labels that are not minority class labels.
	 * @param allClassesNames All the class labels of the dataset
	 * @param minorityClassesNames The class labels of the minority classes
	 * @return The class labels of the majority classes
	 */
	public static List<String> getMajorityClassesNames( List<String> allClassesNames , List<String> minorityClassesNames ){
		// The output keeps the order of allClassesNames, and a name repeated there is repeated in
		// the result.
		List<String> majorityClassesNames = new ArrayList<String>();
		//check for the minority classes. The rest are majority.
		for( String className : allClassesNames )
			if( !minorityClassesNames.contains( className) )
				majorityClassesNames.add( className );
		return majorityClassesNames;		
	}
	
	/**
	 * Lists all the class labels in the dataset.
	 * @param instances The instances of the dataset
	 * @return The unique class labels of the given instances
	 */
	public static List<String> getClassesNames( Instances instances ){
		// Names appear in the order in which each label first occurs in the data.
		List<String> classesNames = new ArrayList<String>();
		for( Instance instance : instances ){
			String className = instances.classAttribute().value( (int)instance.classValue() ) ;
			if( !classesNames.contains( className) )
				classesNames.add( className );
		}
		return classesNames;
	}
	
	
	/**
	 * Result index i holds the count for classesNames index i; for names [a, b] and labels a, b, a
	 * it returns [2, 1]. Labels not in the list are not counted.
	 */
	public static List<Integer> getClassesExamplesNo( Instances instances , List<String> classesNames ){
		List<Integer> classesExamplesNo = new ArrayList<Integer>();
		for (int i = 0; i < classesNames.size(); i++) {
			classesExamplesNo.add(0);
		}
		for (Instance instance : instances) {
			String className = instances.classAttribute().value( (int)instance.classValue() ) ;
			if( classesNames.contains( className ) )
				classesExamplesNo.set( classesNames.indexOf(className) , classesExamplesNo.get( classesNames.indexOf(className) ) + 1 );
		}
		return classesExamplesNo;
	}
	
	/**
	 * Ranks the given classes by their number of examples, descending if the method is "descending" and ascending otherwise.
	 */
	public static List<String> rankClassesByExamplesNo( Instances instances, List<String> classesNames , String method ) {
		// Each given name must label at least one instance, because its group size is read from
		// the map that splitDataSet returns. Any method value other than "descending", null
		// included, gives ascending order.
		List<String> sortedClasses = new ArrayList<String>();
		Map<String, Instances> classAndInstances = DataSplitter.splitDataSet(instances);		
		Map<String,Integer> classesAndExamplesNo = new HashMap<String,Integer>();
		for( String className : classesNames ){
			classesAndExamplesNo.put( className , classAndInstances.get( className ).size() );
		}
		if( "descending".equalsIgnoreCase( method ) )
			classesAndExamplesNo.entrySet().stream()
							    .sorted( Map.Entry.<String, Integer>comparingByValue().reversed() )
							    .forEachOrdered( e -> sortedClasses.add(e.getKey()) );
		else 
			classesAndExamplesNo.entrySet().stream()
		    					.sorted( Map.Entry.<String, Integer>comparingByValue() )
		    					.forEachOrdered( e -> sortedClasses.add(e.getKey()) );
		return sortedClasses;
	}
	
	
	/**
	 * Counts per label are built in one pass, then sorted from largest to smallest; for labels a,
	 * b, b the result is [b, a].
	 */
	public static List<String> getClassesNamesSortedByExamplesNo( Instances instances ){
		Map<String,Integer> data = new HashMap<String,Integer>();
		for( Instance instance : instances ){
			String classLabel = instance.stringValue( instances.classAttribute() );
			if( data.containsKey( classLabel ) ){
				int examplesNo = data.get( classLabel );
				data.put( classLabel , ++examplesNo );
			}
			else{			
				data.put( classLabel , 1 );	
			}
		}//end for
		List<String> classesNames = new ArrayList<String>();
		data.entrySet().stream()
	 				   .sorted( Map.Entry.<String, Integer>comparingByValue().reversed() )
	 				   .forEachOrdered( e -> classesNames.add(e.getKey()) );
		return classesNames;
	}
	
}//end class
